/*
 * Shows consultation profiles as RecyclerView rows, each with the date joined to the HCP email by
 * a hyphen and an arrow icon. At most one row is expanded at a time: expandedItem holds that row's
 * position or -1, a tap on a row flips the value, and notifyDataSetChanged rebinds every row.
 * After the rebind the expanded row shows its note and the previous arrow, while every other row
 * hides its note.
 */
package com.obvetix.catchme.catchme_common.my_af_data.consultations;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.R;

import java.util.ArrayList;

public class ConsultationAdapter extends RecyclerView.Adapter<ConsultationAdapter.ViewHolder> {

	private Context context;
	private ArrayList<ConsultationProfile> mailList;
	private LayoutInflater inflater;
	private ArrayList<ConsultationProfile> list;

	/**
	 * Position of the row whose note is shown; -1 means no row is expanded, and that is the
	 * starting state.
	 */
	private int expandedItem = -1;

	public ConsultationAdapter(Context context, ArrayList<ConsultationProfile> mailList) {
		this.context = context;
		this.mailList = mailList;

		list = mailList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public ConsultationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ConsultationAdapter.ViewHolder(inflater.inflate(R.layout.layout_consultatino_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final ConsultationProfile item = list.get(position);
		// The row text is the date, a hyphen, then the HCP email, so a null field shows as the
		// text null.
		holder.textviewDateText.setText(item.getDate() + "-" + item.getHcpEmailAdderss());
		holder.imageViewNavigator.setImageResource(R.mipmap.next_arrow);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle the expanded state of the tapped item
				if (expandedItem == position) {
					expandedItem = -1;
				} else {
					expandedItem = position;
				}
				notifyDataSetChanged();
			}
		});
		// Both branches set the icon and the note visibility because a recycled holder keeps
		// whatever state it showed for its previous row.
		if (expandedItem == position) {
			holder.imageViewNavigator.setImageResource(R.mipmap.previous_arrow);
			holder.textviewNote.setText(item.getConsultationNoteText());
			holder.textviewNote.setVisibility(View.VISIBLE);
		} else {
			holder.imageViewNavigator.setImageResource(R.mipmap.next_arrow);
			holder.textviewNote.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		// list is the same ArrayList passed to the constructor, so items added to it later are
		// shown once the adapter is notified.
		return list.size();
	}


	private void setDisplayList(int currentState2) {}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public TextView textviewDateText;
		public ImageView imageViewNavigator;
		public TextView textviewNote;

		public ViewHolder(View itemView) {
			super(itemView);
			textviewDateText = (TextView) itemView.findViewById(R.id.textViewDateName);
			imageViewNavigator = (ImageView) itemView.findViewById(R.id.imageNavigator);
			textviewNote = (TextView) itemView.findViewById(R.id.textViewNote);
		}
	}
}
