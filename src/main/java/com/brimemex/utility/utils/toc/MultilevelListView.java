/*
 * ListView that drives a MultilevelListAdaptor as a table of contents: clicking a non-leaf row
 * toggles its children, refreshes the list and scrolls, before any caller's listener runs. The
 * adapter is kept only through the typed setAdapter overload; any other adapter clears it, and the
 * tree operations then do nothing.
 */
package com.brimemex.utility.utils.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brimemex.utility.utils.toclib.NumberedNode;

public class MultilevelListView extends ListView {

    private MultilevelListAdaptor<TocListNode> adapter;
    private boolean smoothAnimation = true;


    public MultilevelListView(Context context) {
        super(context);
    }

    public MultilevelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultilevelListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(final ListAdapter resource) {
        super.setAdapter(resource);
        adapter = null;
    }

    public <E extends TocListNode> void setAdapter(final MultilevelListAdaptor<E> resource) {
        super.setAdapter(resource);
        adapter = (MultilevelListAdaptor<TocListNode>) resource;

        // Installs the wrapping click listener when none is set, so rows toggle even if the caller
        // never sets one.
        if (this.getOnItemClickListener() == null)
            setOnItemClickListener(null);
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                if (adapter != null) {

                    if (adapter instanceof MultilevelListAdaptor) {
                        if(!adapter.isLeafNode(position)) {
                            adapter.populateListAtLocation(position);

                            // Posted 100 ms ahead, the scroll runs after notifyDataSetChanged
                            // below has refreshed the rows.
                            if(smoothAnimation) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        smoothScrollToPositionFromTop(position, 1);
                                    }
                                }, 100);
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();

                    // Collapsed or leaf rows are scrolled into view at once; the clicked row keeps
                    // its index because rows change only after it.
                    if(!adapter.getItem(position).isExpanded()) {
                        smoothScrollToPosition(position);
                    }
                }

                // The caller's listener runs last and sees the rows after the toggle.
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    public boolean isSmoothAnimation() {
        return smoothAnimation;
    }

    public void setSmoothAnimation(boolean smoothScroll) {
        smoothAnimation = smoothScroll;
    }

    public void expandAll() {
        if (adapter != null) {
            if(adapter instanceof MultilevelListAdaptor) {
                adapter.expandAll();
            }

            adapter.notifyDataSetChanged();

            smoothScrollToPosition(0);
        }
    }

    /**
     * Toggles rather than only expands: on an expanded row it collapses the children.
     */
    public void expandAt(int position) {
        if (adapter != null) {
            adapter.populateListAtLocation(position);
            adapter.notifyDataSetChanged();
        }
    }

    public int navigateTo(String number) {
        int location = -1;

        if (adapter != null) {
            // Starting all collapsed makes each row index a plain sum of 1-based level values: for
            // 2.3.x, -1+2=1 is row "2", which is expanded, then 1+3=4 is row "2.3".
            adapter.collapseAll();
            NumberedNode numberedNode = new NumberedNode(number);

            for(int level=0; level <= numberedNode.getParentNode().getLevel(); level++) {
                location += numberedNode.getLevelVlaue(level);
                expandAt(location);
            }

            // getIndex is then added as the offset below the deepest expanded parent.
            location += numberedNode.getIndex();

            // Scrolls past the target by its distance from the last visible row plus a margin,
            // e.g. last visible 10 and target 14 scrolls to 21, while target 6 scrolls to 6-4-2=0.
            if (getLastVisiblePosition() <= location)
                smoothScrollToPosition(location - getLastVisiblePosition() + location + 3);
            else
                smoothScrollToPosition(location - (getLastVisiblePosition() - location) - 2);
        }
        // Returns -1 when no tree adapter is set.
        return location;
    }

    public void collapseAll() {
        if (adapter != null) {
            if(adapter instanceof MultilevelListAdaptor) {
                adapter.collapseAll();
            }

            adapter.notifyDataSetChanged();

            smoothScrollToPosition(0);
        }
    }

    public boolean isAllExpanded() {
        boolean status = false;

        if (adapter != null) {
            status = adapter.isAllExpanded();
        }

        return status;
    }
}
