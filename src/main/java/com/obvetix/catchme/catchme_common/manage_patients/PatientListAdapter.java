/*
 * Renders patients as name rows for the two lists on the manage-patients screen, with listType
 * choosing the mode. The invite mode hides checkboxes and reports one extra row, so position 0
 * shows a placeholder and row n shows item n-1. The delete mode shows a checkbox on each row and
 * keeps checked patients in selectedItems, which the screen reads through getSelectedItems.
 */
package com.obvetix.catchme.catchme_common.manage_patients;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * patient list adapter to be used in manage patient screen for the invite and delete lists
 */
public class PatientListAdapter extends ArrayAdapter<Patient>
{
	/**
	 * One list shared by all rows that persists across row recycling; the contains check keeps
	 * duplicates out.
	 */
	private ArrayList<Patient> selectedItems;
	private LayoutInflater inflater;
	/**
	 * Either LIST_TYPE_INVITE or LIST_TYPE_DELETE; any other value renders like the delete list.
	 */
	int listType=-1;

	public final static int LIST_TYPE_DELETE = 1;
	public final static int LIST_TYPE_INVITE = 2;

	public PatientListAdapter(Context context, List<Patient> objects, int listType)
	{
		super(context, R.layout.layout_manage_patient_list, objects);

		this.inflater = LayoutInflater.from(context);
		this.listType = listType;
		this.selectedItems = new ArrayList<>();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder rowViewHolder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.layout_manage_patient_list, parent, false);
			rowViewHolder = new ViewHolder(convertView);
			convertView.setTag(rowViewHolder);
		} else
		{
			rowViewHolder = (ViewHolder) convertView.getTag();
		}
		if (listType == LIST_TYPE_INVITE)
		{
			rowViewHolder.checkBox.setVisibility(View.GONE);
		}
		else
		{
			rowViewHolder.checkBox.setVisibility(View.VISIBLE);
			// Removing the old listener first stops setChecked from firing a recycled row's
			// listener for its previous position.
			rowViewHolder.checkBox.setOnCheckedChangeListener(null);
			// contains relies on Patient equality to restore each row's checked state.
			rowViewHolder.checkBox.setChecked(selectedItems.contains(getItem(position)));

			rowViewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						if (!selectedItems.contains(getItem(position)))
						{
							selectedItems.add(getItem(position));
						}
					}
					else
					{
						selectedItems.remove(getItem(position));
					}

				}
			});

		}

		String patientName = null;
		if (listType==LIST_TYPE_INVITE)
		{
			// the invite list shows a placeholder row first, so items are shifted by one
			if (position==0)
			{
				patientName ="Select a patient";
			}
			else
			{
				// Shifted by one to skip the placeholder; for example, row 1 shows item 0.
				patientName=getItem(position-1).lastName+", "+getItem(position-1).firstName;

			}
		}
		else
		{
			patientName =getItem(position).lastName+", "+getItem(position).firstName;

		}

		rowViewHolder.textViewPatientName.setText(patientName);

		return convertView;
	}


	@Override
	public int getCount()
	{
		int count=super.getCount();
		if (listType==LIST_TYPE_INVITE)
		{
			// For example, three dependent patients give a count of 4: the placeholder plus three
			// names.
			count=super.getCount()+1;
		}
		return count;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// The spinner's drop-down reuses the same rows, placeholder included.
		return getView(position, convertView, parent);
	}

	/**
	 * Holds the row's checkbox and name view; it is stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {

		TextView textViewPatientName;
		CheckBox checkBox;

		public ViewHolder(View itemView) {
			super(itemView);

			checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
			textViewPatientName = (TextView) itemView.findViewById(R.id.textViewPatientName);
		}
	}

	/**
	 * @return the set of selected items in case of list view item selection is enabled
	 */
	public ArrayList<Patient> getSelectedItems()
	{
		// Returns the live list, so callers see any later checkbox changes.
		return selectedItems;
	}

}
