/*
 * Row holder for one patient medication whose edits go straight to a MedicationClickListener,
 * keyed by the medication's section and id. The constructor finds the row's views once, and bind
 * wires three inputs. Tapping the "since" field opens a month-and-year picker dialog, tapping the
 * "when" field opens a list of dose frequencies, and typing in the dose field reports the whole
 * text on every change. Each choice both updates the tapped TextView and calls the listener, so
 * display and stored data change together. Because holders are reused, bind first removes the
 * previous bind's dose watcher before adding its own.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications.medication_view_holders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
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
import com.obvetix.catchme.catchme_common.my_af_data.medications.MedicationClickListener;
import com.obvetix.catchme.catchme_common.my_af_data.medications.PatientMedication;

import java.lang.reflect.Field;
import java.util.Calendar;

public class MedicationItemHolder extends MainMedicationViewHolder {
    /**
     * Today's year, zero-based month and day. They are rewritten each time the picker opens and
     * serve only as the picker's starting date.
     */
    int mMonth, mDay, mYear;

    public LinearLayout medLayout;
    public TextView txtMedName;
    public TextView txtMedSince;
    public EditText editTextDose;
    public TextView txtMedWhen;
    public Button undoButton;
    /**
     * The one watcher currently attached to editTextDose, kept so unbindDose can remove exactly
     * it.
     */
    private TextWatcher doseWatcher;

    public MedicationItemHolder(View itemView) {
        super(itemView);

        medLayout = (LinearLayout)itemView.findViewById(R.id.medLayout);
        txtMedName = (TextView) itemView.findViewById(R.id.txtMedName);
        editTextDose = (EditText) itemView.findViewById(R.id.editTextMedDose);
        txtMedWhen = (TextView)itemView.findViewById(R.id.textMedWhen);
        txtMedSince = (TextView)itemView.findViewById(R.id.textMedSince);
        undoButton = (Button)itemView.findViewById(R.id.undo_button);

    }

    /**
     * Both click listeners are replaced on each call, so they need no removal. The dose watcher
     * must be detached by hand because TextWatchers accumulate on an EditText.
     */
    public void bind(final MedicationClickListener listener, final  PatientMedication medication){

        txtMedSince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiateDatePicker((TextView) view, listener, medication);
            }
        });

        txtMedWhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setWhenChoice((TextView) view, listener, medication);

            }
        });

        // Must come before adding the new watcher. Otherwise a recycled row would keep the old
        // watcher, and each keystroke would also update the previously bound medication.
        unbindDose();
        doseWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Fires on every change, including text set in code, and passes the full current text.
            // The listener therefore gets the latest dose, which may be empty, not just the typed
            // characters.
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

                // set num
                listener.setMedDose(medication.getSection(), medication.getMedId(), text.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editTextDose.addTextChangedListener(doseWatcher);

    }

    /**
     * Detaches the last bind's dose watcher, so that the adapter's setText for another medication
     * does not reach it.
     */
    public void unbindDose() {
        if (doseWatcher != null) {
            editTextDose.removeTextChangedListener(doseWatcher);
            doseWatcher = null;
        }
    }


    /**
     * Opens a dialog with a DatePicker limited to month and year and starting at today. On Ok it
     * writes MM/yyyy into the tapped field and sends day/MM/yyyy to the listener; closing the
     * dialog any other way changes nothing.
     */
    public void initiateDatePicker(final TextView myDateField,final MedicationClickListener listener,
                                   final PatientMedication medication) {

        LayoutInflater inflater = (LayoutInflater) myDateField.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the dialog, not the row, hosts this view.
        final View view = inflater.inflate(R.layout.dialog_date_picker, null, false);

        final DatePicker myDatePicker = createDialogWithoutDateField(view, myDateField, listener, medication);

        // Turns off the calendar pane so only the spinner fields remain.
        myDatePicker.setCalendarViewShown(false);

        final AlertDialog.Builder builder = new AlertDialog.Builder(myDateField.getContext());
        builder.setView(view);
        builder.setTitle("Since");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int month = myDatePicker.getMonth();
                int day = myDatePicker.getDayOfMonth();
                int year = myDatePicker.getYear();
                String currentDate = "";

                // DatePicker months are zero-based, so one is added, and single digits get a
                // leading zero. For example, month index 2 gives "03", and the field then shows
                // "03/" followed by the year.
                String date  = String.valueOf(month+1);
                if (month+1 < 10)
                    date = "0" + date;

                myDateField.setText(date + "/" + year);
                // The day part is not padded, so day 7 yields "7/03/" plus the year. The listener
                // receives this three-part form, while the field shows only month and year.
                currentDate = day + "/" + date + "/" + year;
                listener.setMedDate(medication.getSection(), medication.getMedId(), currentDate);

                dialog.cancel();
            }
        });
        builder.show();

    }




    /**
     * Shows a list of fixed frequency labels, and the tapped index picks the label that is shown
     * and sent to the listener, so the listener gets the label text rather than the index. Cancel
     * closes the dialog without any update.
     */
    private void setWhenChoice(final TextView myWhenField, final MedicationClickListener listener, final PatientMedication medication){
        AlertDialog.Builder builder = new AlertDialog.Builder(myWhenField.getContext());
        builder.setTitle("When");
        final String[] when =new String[]{"1/day", "2/day", "3/day", "4/day", "Others"};
        builder.setItems(when, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                myWhenField.setText(when[which]);

                listener.setMedWhen(medication.getSection(), medication.getMedId(), when[which]);

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Seeds the picker with today and hides its day field, leaving month and year visible. From
     * API 21 it looks up the platform's view ids by name; on older levels it reads the
     * DatePicker's fields by name through reflection.
     */
    private DatePicker createDialogWithoutDateField(View view, TextView myDateField, MedicationClickListener listener, PatientMedication medication) {

        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);


        DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // No date-changed callback is needed, because the Ok handler reads the picker's values
        // directly.
        datePicker.init(mYear, mMonth, mDay, null);
        if (Build.VERSION.SDK_INT >= 21) {
            // getIdentifier returns 0 when no such id exists, hence the check before each lookup;
            // a view that is not found is skipped as well.
            int day_resource = Resources.getSystem().getIdentifier("day", "id", "android");
            if (day_resource != 0) {
                View dayPicker = datePicker.findViewById(day_resource);
                if (dayPicker != null) {
                    dayPicker.setVisibility(View.GONE);
                }
            }
            int month_resource = Resources.getSystem().getIdentifier("month", "id", "android");
            if (month_resource != 0) {
                View monthPicker = datePicker.findViewById(month_resource);
                if (monthPicker != null) {
                    monthPicker.setVisibility(View.VISIBLE);
                }
            }

            int year_resource = Resources.getSystem().getIdentifier("year", "id", "android");
            if (year_resource != 0) {
                View yearPicker = datePicker.findViewById(year_resource);
                if (yearPicker != null) {
                    yearPicker.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // getDeclaredFields covers only the picker's own class. Either of two names is
            // accepted for each spinner, and setAccessible lets the reflective read bypass access
            // checks.
            Field[] datePickerFields = datePicker.getClass().getDeclaredFields();
            for (Field datePickerField : datePickerFields) {
                if (datePickerField.getName().equals("mDayPicker")
                        || datePickerField.getName().equals("mDaySpinner")) {
                    datePickerField.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = datePickerField.get(datePicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) dayPicker).setVisibility(View.GONE);
                }
                if (datePickerField.getName().equals("mMonthPicker")
                        || datePickerField.getName().equals("mMonthSpinner")) {
                    datePickerField.setAccessible(true);
                    Object monthPicker = null;
                    try {
                        monthPicker = datePickerField.get(datePicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) monthPicker).setVisibility(View.VISIBLE);
                }

                if (datePickerField.getName().equals("mYearPicker")
                        || datePickerField.getName().equals("mYearSpinner")) {
                    datePickerField.setAccessible(true);
                    Object yearPicker = null;
                    try {
                        yearPicker = datePickerField.get(datePicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) yearPicker).setVisibility(View.VISIBLE);
                }
            }
        }

        return datePicker;
    }



}
