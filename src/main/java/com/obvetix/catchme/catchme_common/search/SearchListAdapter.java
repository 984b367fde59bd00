/*
 * Displays search results as a list of labels, each showing an item's nameTree, and turns a tap
 * into a navigation request. The tap picks the target by looking the item's page up in the
 * interactive tool map. Tools open in the interactive browser by page; other items open the
 * content view by numTree, with the highlight word passed along. The adapter keeps the list it was
 * given and reads it at bind and click time.
 */
package com.obvetix.catchme.catchme_common.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.interactive_tools_browser.InteractiveBrowserBehavior;
import com.obvetix.catchme.catchme_common.interactive_tools_browser.InteractiveToolProfile;

import java.util.ArrayList;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference: the adapter works on the caller's list, not a copy.
     */
    private ArrayList<SearchBehavior.GTSSearchItem> list;

    private TabletViewEventInterface eventInterface;
    private String wordToHightLight;

    public SearchListAdapter(Context ctx, ArrayList<SearchBehavior.GTSSearchItem> list){
        this.context = ctx;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_search_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.textSearchLabel.setText(list.get(position).nameTree);
        // position is captured at bind time, so the click reads whatever item sits at that index
        // when tapped.
        holder.textSearchLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no event interface set, taps do nothing.
                if(eventInterface!=null){

                    InteractiveToolProfile tool = InteractiveBrowserBehavior.getInstance(context)
                            .getToolsMap().get(list.get(position).page);

                    if(tool==null) {
                        // wordToHightLight is null here unless setWordToHightLight was called
                        // before the tap.
                        eventInterface.onViewLoad(new Target("CONTENT_VIEW", new
                                String[]{list.get(position).numTree, "false", wordToHightLight}));
                    }else{
                        eventInterface.onViewLoad(new Target("INTERACTIVE_BROWSER", new String[]{list.get(position).page, "false"}));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView textSearchLabel;

        public ViewHolder(View v) {
            super(v);
            textSearchLabel = (TextView) v.findViewById(R.id.textSearchLabel);
        }
    }

    public TabletViewEventInterface getEventInterface() {
        return eventInterface;
    }

    public void setEventInterface(TabletViewEventInterface eventInterface) {
        this.eventInterface = eventInterface;
    }

    /**
     * SearchFragment sets this to the search field text before attaching the adapter.
     */
    public void setWordToHightLight(String wordToHightLight) {
        this.wordToHightLight = wordToHightLight;
    }
}
