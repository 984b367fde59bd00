/*
 * Shows patients in a list, one radio button per row, and allows a single selected position at a
 * time. The selection is kept in selectedItem, not in the views. Each bind sets the button from
 * that field, and a check change updates the field and calls notifyDataSetChanged, so every
 * visible row redraws with at most one button checked. Tapping anywhere on a row toggles its
 * button, which runs the same listener.
 */
package com.obvetix.catchme.catchme_common.af_patients;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;

import java.util.List;

public class EditPatientAdapter extends ArrayAdapter<Patient> {

    /**
     * -1 means no patient is selected. Any other value is a position in the list, and
     * setSelectedItem can restore it.
     */
    private int selectedItem = -1;
    private LayoutInflater inflater;

    public EditPatientAdapter(Context context, List<Patient> list) {
        super(context, R.layout.layout_edit_patient_list, list);
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, ViewGroup parent) {
        EditPatientViewHolder holder;

        // Rows are recycled, and each view's holder is kept in its tag so the child views are
        // looked up only once.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_edit_patient_list, parent, false);
            holder = new EditPatientViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (EditPatientViewHolder) convertView.getTag();
        }

        Patient patient = getItem(position);
        // Shown as last name, comma, first name.
        holder.textView.setText(patient.lastName + ", " + patient.firstName);
        // The old listener is removed before setChecked. On a recycled row it still holds the
        // previous position, and setting the state in code would otherwise fire it.
        holder.radioButton.setOnCheckedChangeListener(null);
        holder.radioButton.setChecked(selectedItem == position);
        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking never clears selectedItem. For example, tapping the selected row 2
                // unchecks its button, selectedItem stays 2, and the redraw checks it again, so a
                // selection can be moved but not removed by tapping.
                if (isChecked) {
                    selectedItem = position;
                }
                notifyDataSetChanged();
            }
        });

        final EditPatientViewHolder finalHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalHolder.radioButton.setChecked(!finalHolder.radioButton.isChecked());
            }
        });
        return convertView;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Extends RecyclerView.ViewHolder only to hold the row's two views; this adapter keeps it in
     * the view tag rather than using RecyclerView.
     */
    class EditPatientViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        TextView textView;

        public EditPatientViewHolder(View batchItemView) {
            super(batchItemView);
            radioButton = (RadioButton) batchItemView.findViewById(R.id.radioBtn);
            textView = (TextView) batchItemView.findViewById(R.id.textViewPatientName);
        }
    }
}
