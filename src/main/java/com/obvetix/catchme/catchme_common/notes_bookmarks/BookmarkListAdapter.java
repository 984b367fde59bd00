/*
 * Binds a list of bookmark rows to RecyclerView items, and each item shows the row's name tree.
 * Tapping an item asks the event interface to load a view, and the content type given at
 * construction decides which view. In edit mode, each item shows a delete icon in place of the
 * navigator icon. Tapping that icon deletes the bookmark through the presenter and removes it from
 * the shared list. The adapter then refreshes and reports through an optional callback whether any
 * rows are left. The event interface must be set before the first tap, and edit mode must be set
 * before the items are bound.
 */
package com.obvetix.catchme.catchme_common.notes_bookmarks;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;

import java.util.ArrayList;

public class BookmarkListAdapter extends RecyclerView.Adapter<BookmarkListAdapter.ViewHolder>{

    /**
     * The adapter keeps a reference to this list rather than a copy, so a delete also removes the
     * entry from the list the caller passed in.
     */
    private ArrayList<NotesBookmarksDbHandler.BookmarkProfile> list;
    private LayoutInflater inflater;
    private Context context;
    private TabletViewEventInterface eventInterface;
    /**
     * Any value other than 1 or 2 makes a tap on an item do nothing.
     */
    private int contentType; // 1 = content, 2 = interactive tool
    /**
     * This callback is optional. After each delete it receives true if the list is now empty and
     * false otherwise.
     */
    private Callback<Void,Boolean> onListEmpty;
    /**
     * This flag is read only while binding, so a change shows on items only once they are bound
     * again.
     */
    private boolean editMode;
    public BookmarkListAdapter(Context context, ArrayList<NotesBookmarksDbHandler.BookmarkProfile> list, int contentType) {

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = list;
        this.contentType = contentType;
    }

    @Override
    public BookmarkListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_bookmark_list_item, parent, false);
        return new BookmarkListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ViewHolder vh = holder;
        // The listeners below capture both node and position and use them when they fire, not when
        // the item is bound.
        final NotesBookmarksDbHandler.BookmarkProfile node = list.get(position);
        vh.textLabel.setText(node.nameTree);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens the content view keyed by the row's number tree. Type 2 opens the
                // interactive browser keyed by the row's page.
                if (contentType==1)
                    eventInterface.onViewLoad(new Target("CONTENT_VIEW", new String[]{node.numTree, "false"}));
                else if (contentType==2)
                    eventInterface.onViewLoad(new Target("INTERACTIVE_BROWSER", new String[]{node.htmlPage, "false"}));
            }
        });

        // Edit mode swaps the navigator icon for the delete icon, so only one of the two is ever
        // visible on an item.
        if (editMode) {
            vh.imgDeleteBookmark.setVisibility(View.VISIBLE);
            vh.imgNavigator.setVisibility(View.GONE);
        } else {
            vh.imgDeleteBookmark.setVisibility(View.GONE);
            vh.imgNavigator.setVisibility(View.VISIBLE);
        }
        vh.imgDeleteBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is deleted from storage first, then from the list, then the view is
                // refreshed. The empty check runs last, so the callback sees the new size.
                new NotesBookmarksPresenter().deleteBookmark(context, node.htmlPage, node.guidelineId);
                list.remove(position);
                BookmarkListAdapter.this.notifyDataSetChanged();
                if (onListEmpty != null)
                    onListEmpty.callback(list.size() < 1);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }




    /**
     * Looks up the label and both icons once for each inflated item, so binding does not search
     * the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textLabel;
        private ImageView imgNavigator;
        public ImageView imgDeleteBookmark;


        public ViewHolder(View itemView) {
            super(itemView);
            textLabel = (TextView)itemView.findViewById(R.id.textBookmarkLabel);
            imgDeleteBookmark = (ImageView) itemView.findViewById(R.id.imgDeleteBookmark);
            imgNavigator = (ImageView) itemView.findViewById(R.id.imgNavigator);

        }

    }

    public void setEventInterface(TabletViewEventInterface eventInterface){
        this.eventInterface = eventInterface;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOnListEmpty(Callback<Void, Boolean> onListEmpty) {
        this.onListEmpty = onListEmpty;
    }
}
