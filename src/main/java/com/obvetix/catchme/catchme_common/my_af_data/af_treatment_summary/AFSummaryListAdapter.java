/*
 * Shows a list of summary date strings as cards and reports a tapped card's date to an
 * AfSummaryClickListener. The list is held by reference, so changes the caller makes appear after
 * a notify call. Each bind sets the card's click listener again with that position's date, so a
 * recycled card reports its current date.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.R;

import java.util.ArrayList;

public class AFSummaryListAdapter extends RecyclerView.Adapter<AFSummaryListAdapter.DateViewHolder>
{
    ArrayList<String> dateList;
    AfSummaryClickListener afEpisodeClickListener;

    public AFSummaryListAdapter(ArrayList<String> episodeList, AfSummaryClickListener afEpisodeClickListener)
    {
        this.dateList=episodeList;
        this.afEpisodeClickListener=afEpisodeClickListener;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_date,parent,false);
        DateViewHolder dateViewHolder=new DateViewHolder(v);
        return dateViewHolder;
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position)
    {
        holder.dateText.setText(dateList.get(position));
        holder.bind(afEpisodeClickListener,dateList.get(position));
    }

    @Override
    public int getItemCount() {
        return dateList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder
    {
        TextView dateText;
        CardView dateLayout;
        /**
         * Both views are looked up once per holder and reused on every bind.
         */
        public DateViewHolder(View itemView) {
            super(itemView);
            dateLayout=(CardView)itemView.findViewById(R.id.cardViewDate);
            dateText=(TextView)itemView.findViewById(R.id.txtViewEpisodeDate);
        }

        public void bind(final AfSummaryClickListener afSummaryListener,final String date)
        {
            // The listener is replaced on every bind, and the date is captured as a final value
            // for the click handler.
            dateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    afSummaryListener.onItemClick(date);
                }
            });
        }
    }
}
