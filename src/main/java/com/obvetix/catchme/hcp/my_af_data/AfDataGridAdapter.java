/*
 * Turns the parsed section list into RecyclerView rows and routes a tap back to the host as a
 * view-load request. The constructor stores everything binding needs, and the status profile and
 * dependent flag decide per row which badge, if any, is drawn. The event interface is set
 * separately through setEventInterface and must be in place before the first tap, because the
 * click listener calls it without a check.
 */
package com.obvetix.catchme.hcp.my_af_data;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.my_af_data.DataStatusProfile;
import com.obvetix.catchme.hcp.R;

import java.util.ArrayList;

/**
 * Rows of the patient screen, one per data section, each with the section's status badge. A tap
 * opens the section's view with the user mode as its extra.
 */
public class AfDataGridAdapter extends RecyclerView.Adapter<AfDataGridAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<MyAfDataBehavior.AfDataItem> items;
    private int userMode;
    private DataStatusProfile dataStatusProfile;
    /**
     * When true no badge is drawn, whatever the profile holds.
     */
    private boolean isDependent;
    private TabletViewEventInterface eventInterface;

    public AfDataGridAdapter(Activity activity, ArrayList<MyAfDataBehavior.AfDataItem> items, int userMode,
                             DataStatusProfile dataStatusProfile, boolean isDependent, int uniqueId) {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.userMode = userMode;
        this.dataStatusProfile = dataStatusProfile;
        this.isDependent = isDependent;
    }

    public void setEventInterface(TabletViewEventInterface eventInterface) {
        this.eventInterface = eventInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        return new ViewHolder(inflater.inflate(R.layout.layout_af_data_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MyAfDataBehavior.AfDataItem item = items.get(position);

        item.label.apply(holder.textViewLabel);

        // As on the patient strip, badges show only for a patient with an own account and a
        // stored status. Sections without a status get none.
        holder.imgDataStatus.setImageDrawable(null);
        // The badge was cleared just above, so a recycled holder never keeps the badge of the row
        // it showed before; both checks must pass before a new badge is set.
        if (!isDependent && dataStatusProfile != null) {
            // The status is looked up by the row's target id; any status other than new or
            // approved, such as none, leaves the row without a badge.
            int status = dataStatusProfile.calculateStatusOf(item.target.getId());
            if (status == DataStatusProfile.DATA_STATUS_NEW) {
                holder.imgDataStatus.setImageResource(R.mipmap.new_data);
            } else if (status == DataStatusProfile.DATA_STATUS_APPROVED) {
                holder.imgDataStatus.setImageResource(R.mipmap.hcp_approved_data);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user mode travels as text, so a mode of 8 becomes the target extra "8"; the
                // row's item is captured as final for the listener.
                eventInterface.onViewLoad(new Target(item.target.getId(), String.valueOf(userMode)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewLabel;
        ImageView imgDataStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewLabel = (TextView) itemView.findViewById(R.id.textViewLabel);
            imgDataStatus = (ImageView) itemView.findViewById(R.id.imgDataStatus);
        }
    }
}
