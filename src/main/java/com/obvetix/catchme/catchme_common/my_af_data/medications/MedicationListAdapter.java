/*
 * Lists medications by name in card views, and a tap on a card passes that card's Medication to
 * the MedListClickListener given to the constructor.
 */
package com.obvetix.catchme.catchme_common.my_af_data.medications;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.R;

import java.util.ArrayList;

/**
 * This class is adapter for medication's list
 */
public class MedicationListAdapter extends RecyclerView.Adapter<MedicationListAdapter.MedicationViewHolder> {

    ArrayList<Medication> medicationList;
    MedListClickListener scoreClickListener;
    public MedicationListAdapter(ArrayList<Medication> medicationList, MedListClickListener scoreClickListener) {
        // The list is kept by reference, so changes made to it by the caller show after a notify
        // call.
        this.medicationList = medicationList;
        this.scoreClickListener = scoreClickListener;
    }

    @Override
    public void onBindViewHolder(MedicationViewHolder holder, int position) {

        // Each row shows the drug name, and bind replaces the card's click listener so a reused
        // holder reports its current item.
        holder.medText.setText(medicationList.get(position).medName);

        holder.bind(scoreClickListener, medicationList.get(position));
    }


    @Override
    public int getItemCount() {
        return medicationList.size();
    }



    @Override
    public MedicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_medication, parent, false);
        return new MedicationViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public static class MedicationViewHolder extends RecyclerView.ViewHolder {

        CardView medLayout;
        TextView medText;

        public MedicationViewHolder(View itemView) {
            super(itemView);
            medLayout = (CardView) itemView.findViewById(R.id.cardViewMed);

            medText=(TextView)itemView.findViewById(R.id.txtViewMedication);
        }
        /**
         * The listener and medication are captured when the row is bound, so a tap always reports
         * the item bound last.
         */
        public void bind(final MedListClickListener listener, final Medication medication) {
            medLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(medication);
                }
            });
        }
    }

}
