/*
 * Shows one row per invited profile, with its email address, a view-access check box and an
 * edit-access radio button, and reports toggles back to the owner. Binding sets the two buttons
 * from the profile's access level. It then attaches listeners that send the profile's email with
 * access type 2 for the check box or 1 for the radio button through the constructor callback. Long
 * clicks report the row position through an optional callback set later.
 */
package com.obvetix.catchme.catchme_common.request_management;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.obvetix.catchme.catchme_common.R;

import java.util.ArrayList;

public class HcpManagerListAdapter extends RecyclerView.Adapter<HcpManagerListAdapter.ViewHolder> {

    private LayoutInflater inflater;

    /**
     * Held by reference, not copied, so the item count and bound rows follow whatever this list
     * contains when the view asks.
     */
    ArrayList<InviteProfile> associatedHcps;

    private Callback<Void,Pair<String,Integer>> changeAccessTypeListener;
    /**
     * Null until setOnItemLongClickListener is called, and the long-click handler checks for that.
     */
    private Callback<Void,Integer> onItemLongClickListener;

    public HcpManagerListAdapter(Context context, ArrayList<InviteProfile> associatedHcps, Callback<Void,Pair<String,Integer>> changeAccessTypeListener){
        inflater = LayoutInflater.from(context);
        this.associatedHcps = associatedHcps;
        this.changeAccessTypeListener = changeAccessTypeListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.layout_hcp_management_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final InviteProfile profile = associatedHcps.get(position);
        holder.textViewHcpEmail.setText(profile.emailAddress);
        // Listeners are removed before setChecked because a recycled holder still carries the
        // previous row's listeners, and setChecked would fire them and report a change for the
        // wrong profile.
        holder.checkBoxViewAccess.setOnCheckedChangeListener(null);
        holder.radioButtonEditAccess.setOnCheckedChangeListener(null);
        // Levels 2 and 3 both show view-only access (view checked, edit unchecked), while level 1
        // checks both. For any other level the buttons keep the recycled row's checked state and
        // stay without listeners.
        if(profile.accessLevel == 2 || profile.accessLevel == 3){
            holder.checkBoxViewAccess.setChecked(true);
            holder.radioButtonEditAccess.setChecked(false);
            setOnCheckChangeListener(holder.checkBoxViewAccess,profile,2);
            setOnCheckChangeListener(holder.radioButtonEditAccess,profile,1);
        } else if(profile.accessLevel == 1){
            holder.checkBoxViewAccess.setChecked(true);
            holder.radioButtonEditAccess.setChecked(true);
            setOnCheckChangeListener(holder.checkBoxViewAccess,profile,2);
            setOnCheckChangeListener(holder.radioButtonEditAccess,profile,1);
        }
        // The position is captured at bind time, and returning false leaves the long click
        // unconsumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null)
                    onItemLongClickListener.callback(position);
                return false;
            }
        });
    }

    private void setOnCheckChangeListener(CompoundButton button, final InviteProfile profile, final int accessType){
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sends the same access type whether the button became checked or unchecked. For
                // example, toggling the radio button on a level-2 row sends (email, 1).
                changeAccessTypeListener.callback(new Pair<>(profile.emailAddress,accessType));
            }
        });
    }

    public void setOnItemLongClickListener(Callback<Void,Integer> onItemLongClickListener){
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return associatedHcps.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView textViewHcpEmail;
        RadioButton radioButtonEditAccess;
        CheckBox checkBoxViewAccess;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewHcpEmail = (TextView)itemView.findViewById(R.id.textViewHcpEmail);
            radioButtonEditAccess = (RadioButton)itemView.findViewById(R.id.radioBtnEditAccess);
            checkBoxViewAccess = (CheckBox)itemView.findViewById(R.id.checkViewAccess);
        }
    }
}
