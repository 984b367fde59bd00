/*
 * Shows a list of date strings as clickable cards in a RecyclerView and reports the tapped date to
 * a ScoreClickListener. The adapter keeps the list reference it is given, so a caller can assign a
 * new dateList and call notifyDataSetChanged to redraw.
 */
package com.obvetix.catchme.catchme_common.my_af_data.scores;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.R;

import java.util.ArrayList;

public class ScoreListAdapter extends RecyclerView.Adapter<ScoreListAdapter.DateViewHolder>
{

    ArrayList<String> dateList;
    ScoreClickListener scoreClickListener;


    public ScoreListAdapter(ArrayList<String> dateList,ScoreClickListener scoreClickListener)
    {
        this.dateList=dateList;
        this.scoreClickListener=scoreClickListener;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_date,parent,false);
        return new DateViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position) {
        // The same position indexes both the text and the click binding, so the reported date
        // matches the shown one.
        holder.dateText.setText(dateList.get(position));
        holder.bind(scoreClickListener,dateList.get(position));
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

        CardView dateLayout;
        TextView dateText;
        public DateViewHolder(View itemView) {
            super(itemView);
            dateLayout =itemView.findViewById(R.id.cardViewDate);
            dateText=itemView.findViewById(R.id.txtViewEpisodeDate);
        }

        public void bind(final ScoreClickListener listener,final String date)
        {
            // Each bind replaces the card's click listener, so a recycled holder reports the date
            // of its current row rather than an earlier one.
            dateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(date);
                }
            });
        }

    }

}
