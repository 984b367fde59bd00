/*
 * Binds one patient medication row: a name, an editable dose, and clickable since and when fields
 * that open dialogs. Each of these reports edits back through AFMedicationClickListener, keyed by
 * the medication's section and id. The adapter fills the views, then calls bind, which installs
 * click handlers and a fresh dose watcher. unbindDose must run before the adapter writes dose
 * text, so a recycled holder does not forward that text for the medication it showed before. The
 * since dialog hides the day spinner so the user picks only a month and year, and the when dialog
 * offers a fixed list of frequencies.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager.aftm_holders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.AFMedicationClickListener;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;

import java.lang.reflect.Field;
import java.util.Calendar;

/* THIS CLASS DEFINES THE MEDICATION ITEMS THAT WILL BE SEEN IN EACH LISTS IN THE MAIN PAGE WITHIN FRAGMENTS  */

public class AFSectionMedicationItemHolder extends RecyclerView.ViewHolder{

    /**
     * Wraps the editable fields; the adapter hides it and shows undoButton while a row is pending
     * removal.
     */
    public LinearLayout medLayout;
    public TextView txtAfMedName;
    public TextView txtAfMedSince;
    public TextView txtAfMedWhen;
    public EditText editAfTextDose;
    public Button undoButton;
    /**
     * Watcher installed by the latest bind, or null after unbindDose, so one holder keeps at most
     * one dose watcher added by these methods.
     */
    private TextWatcher doseWatcher;

    public AFSectionMedicationItemHolder(View itemView) {
        super(itemView);

        medLayout = (LinearLayout) itemView.findViewById(R.id.medLayout);
        txtAfMedName = (TextView) itemView.findViewById(R.id.txtMedName);
        editAfTextDose = (EditText) itemView.findViewById(R.id.editTextMedDose);
        txtAfMedWhen = (TextView) itemView.findViewById(R.id.textMedWhen);
        txtAfMedSince = (TextView) itemView.findViewById(R.id.textMedSince);
        undoButton = (Button) itemView.findViewById(R.id.undo_button);
    }

    /**
     * Replaces the since and when click handlers on every call, so each callback captures the
     * medication of the current bind; the listener is called only after a user action, not during
     * binding.
     */
    public void bind(final AFMedicationClickListener listener, final PatientMedication medication){

        txtAfMedSince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateDatePicker((TextView) v, listener, medication);
            }
        });

        txtAfMedWhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWhenChoice((TextView) v,listener, medication);
            }
        });

        // Drops the previous watcher before adding a new one; without this, a recycled holder
        // would report typed doses for both the old and the new medication.
        unbindDose();
        doseWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is not forwarded, so clearing the field leaves the last non-empty
                // dose with the listener; each keystroke otherwise sends the full current text.
                if(!s.toString().equals("")) {
                    listener.setMedDose(medication.getSection(), medication.getMedId(), s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editAfTextDose.addTextChangedListener(doseWatcher);

    }

    /**
     * Detaches the last bind's dose watcher, so that the adapter's setText for another medication
     * does not reach it.
     */
    public void unbindDose() {
        if (doseWatcher != null) {
            editAfTextDose.removeTextChangedListener(doseWatcher);
            doseWatcher = null;
        }
    }

    /**
     * Builds the month/year dialog on the field's context; nothing is stored unless Ok is pressed,
     * since only that button writes the field and calls setMedDate.
     */
    public void initiateDatePicker(final TextView myDateField, final AFMedicationClickListener listener, final PatientMedication medication){

        View viewForDialog = ((LayoutInflater) myDateField.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_date_picker,null,false);
        final DatePicker myDatePicker = createDialogWithoutDateField(viewForDialog,myDateField,listener,medication);
        myDatePicker.setCalendarViewShown(false);

        new AlertDialog.Builder(myDateField.getContext())
                .setView(viewForDialog)
                .setTitle("Since")
                .setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months are zero-based, so one is added and single digits are
                        // padded: index 8 gives "09", index 10 gives "11". The field then shows
                        // "09/" plus the year, while the listener gets the unpadded day, the
                        // padded month and the year joined by slashes; the day stays at the
                        // picker's starting day because its spinner is hidden.
                        int month = myDatePicker.getMonth();
                        int day = myDatePicker.getDayOfMonth();
                        int year = myDatePicker.getYear();
                        String monthText = String.valueOf(month+1);
                        if (month+1<10){monthText = "0"+monthText;}

                        myDateField.setText(monthText + "/" + year);
                        String sinceStr = day + "/" + monthText + "/" + year;
                        listener.setMedDate(medication.getSection(),medication.getMedId(),sinceStr);
                        dialog.cancel();
                    }
                }).show();

    }

    /**
     * Offers five fixed frequency labels; picking one shows that exact label and passes the same
     * string to setMedWhen, while cancel only closes the dialog.
     */
    private void setWhenChoice(final TextView myWhenField, final AFMedicationClickListener listener, final PatientMedication medication){
        AlertDialog.Builder builder = new AlertDialog.Builder(myWhenField.getContext());
        builder.setTitle("When");
        final String when[] = {"1/day","2/day","3/day","4/day","Others"};
        builder.setItems(when, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                myWhenField.setText(when[which]);
                listener.setMedWhen(medication.getSection(),medication.getMedId(), when[which]);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Today's date, refreshed each time the date dialog is built and used as the picker's starting
     * value.
     */
    int mYear;
    int mMonth;
    int mDay;

    /**
     * Returns the picker found in vw after starting it at today and hiding its day column. From
     * Lollipop on, the platform's day, month and year view ids are looked up by name, and each
     * step is skipped when the id is 0 or the view is absent. Older versions instead scan the
     * picker's declared fields for the day, month and year widget names and set their visibility
     * through reflection.
     */
    private DatePicker createDialogWithoutDateField(View vw, final TextView myDateField, final AFMedicationClickListener listener,
                                                    final PatientMedication medication) {
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePicker pickerView = (DatePicker) vw.findViewById(R.id.date_picker);
        pickerView.init(mYear,mMonth,mDay,null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = pickerView.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(View.GONE);
                }
            }

            int monthSpinnerId = Resources.getSystem().getIdentifier("month", "id", "android");
            if (monthSpinnerId != 0) {
                View monthSpinner = pickerView.findViewById(monthSpinnerId);
                if (monthSpinner != null) {
                    monthSpinner.setVisibility(View.VISIBLE);
                }
            }

            int yearSpinnerId = Resources.getSystem().getIdentifier("year", "id", "android");
            if (yearSpinnerId != 0) {
                View yearSpinner = pickerView.findViewById(yearSpinnerId);
                if (yearSpinner != null) {
                    yearSpinner.setVisibility(View.VISIBLE);
                }
            }
        } else { //Older SDK versions

            Field f[] = pickerView.getClass().getDeclaredFields();
            for (Field field : f) {
                if (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner")) {
                    field.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = field.get(pickerView);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) dayPicker).setVisibility(View.GONE);
                }

                if (field.getName().equals("mMonthPicker") || field.getName().equals("mMonthSpinner")) {
                    field.setAccessible(true);
                    Object monthPicker = null;
                    try {
                        monthPicker = field.get(pickerView);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) monthPicker).setVisibility(View.VISIBLE);
                }

                if (field.getName().equals("mYearPicker") || field.getName().equals("mYearSpinner")) {
                    field.setAccessible(true);
                    Object yearPicker = null;
                    try {
                        yearPicker = field.get(pickerView);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) yearPicker).setVisibility(View.VISIBLE);
                }
            }

        }

        return pickerView;

    }

}
