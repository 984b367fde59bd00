/*
 * Binds a list of date strings to card rows, and a tap on a card reports that row's date to the
 * click listener. The fragment may swap in a new list through the package-visible dateList field
 * and then call notifyDataSetChanged, so the item count and the bound text always follow whichever
 * list is current.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.R;

import java.util.ArrayList;

public class AfEpisodesAdapter extends RecyclerView.Adapter<AfEpisodesAdapter.DateViewHolder> {


    /**
     * Must be non-null, since getItemCount and onBindViewHolder read it directly.
     */
    ArrayList<String> dateList;
    AfEpisodeClickListener afEpisodeClickListener;

    public AfEpisodesAdapter(ArrayList<String> dateList, AfEpisodeClickListener listener){

        this.dateList = dateList;
        afEpisodeClickListener = listener;
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_date, parent, false);
        DateViewHolder viewHolder = new DateViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position) {
        holder.dateText.setText(dateList.get(position));
        // The click listener is set again on every bind, so a recycled holder reports the date of
        // its current position and not the date it first showed.
        holder.bind(afEpisodeClickListener, dateList.get(position));
    }

    @Override
    public int getItemCount() {
        return dateList.size();
    }


    /**
     * Looks up the card and its text view once, when the holder is created.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder{

        CardView dateLayout;
        TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);

            dateLayout = (CardView) itemView.findViewById(R.id.cardViewDate);
            dateText = (TextView) itemView.findViewById(R.id.txtViewEpisodeDate);
        }

        public void bind(final AfEpisodeClickListener listener, final String date){
            dateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(date);
                }
            });
        }
    }
}
