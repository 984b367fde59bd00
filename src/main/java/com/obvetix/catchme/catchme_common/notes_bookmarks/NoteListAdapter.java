/*
 * Binds a list of note rows to RecyclerView items, and each item shows the row's name tree and its
 * note text. Tapping an item asks the event interface to load either the content view or the
 * interactive browser, depending on the content type given at construction. In edit mode, a delete
 * icon replaces the navigator icon. Tapping it deletes the note through the presenter and removes
 * it from the shared list. The adapter then refreshes and tells an optional callback whether the
 * list is now empty. The event interface must be set before the first tap.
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

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.ViewHolder> {

    /**
     * The adapter holds the caller's list by reference, so deletes made here also change that
     * list.
     */
    private ArrayList<NotesBookmarksDbHandler.NotesProfile> list;
    private LayoutInflater inflater;
    private Context context;
    private TabletViewEventInterface eventInterface;
    /**
     * A value of 1 selects content navigation and 2 selects the interactive browser. Any other
     * value makes a tap do nothing.
     */
    private int contentType;
    private Callback<Void,Boolean> onListEmpty;
    /**
     * This flag is read only in onBindViewHolder, so items must be bound again after it changes.
     */
    private boolean editMode;

    public NoteListAdapter(Context context, ArrayList<NotesBookmarksDbHandler.NotesProfile> list, int contentType) {

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = list;
        this.contentType = contentType;
    }

    @Override
    public NoteListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_note_list_item, parent, false);
        return new NoteListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ViewHolder vh = holder;
        // The listeners created below keep this node and position and use them later, when they
        // are tapped.
        final NotesBookmarksDbHandler.NotesProfile node = list.get(position);
        vh.textLabel.setText(node.nameTree);
        vh.textNoteText.setText(node.noteText);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content rows are opened by their number tree with the arguments "true" and an
                // empty string. Tool rows are opened by their page with "true" only.
                if (contentType==1)
                    eventInterface.onViewLoad(new Target("CONTENT_VIEW", new String[]{node.numTree, "true",""}));
                else if (contentType==2)
                    eventInterface.onViewLoad(new Target("INTERACTIVE_BROWSER", new String[]{node.htmlPage, "true"}));
            }
        });
        // Exactly one of the delete and navigator icons is visible, chosen by edit mode.
        if (editMode) {
            vh.imgDeleteNode.setVisibility(View.VISIBLE);
            vh.imgNavigator.setVisibility(View.GONE);
        } else {
            vh.imgDeleteNode.setVisibility(View.GONE);
            vh.imgNavigator.setVisibility(View.VISIBLE);
        }
        vh.imgDeleteNode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage is updated before the list. The empty callback runs after the refresh,
                // so it sees the size after removal.
                new NotesBookmarksPresenter().deleteNote(context, node.htmlPage, node.guidelineId);
                list.remove(position);
                NoteListAdapter.this.notifyDataSetChanged();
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
     * The label is found through the same id that bookmark items use, so the note layout must
     * contain a view with that id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textLabel;
        public TextView textNoteText;
        public ImageView imgDeleteNode;
        public ImageView imgNavigator;


        public ViewHolder(View itemView) {
            super(itemView);
            textLabel = (TextView)itemView.findViewById(R.id.textBookmarkLabel);
            textNoteText = (TextView)itemView.findViewById(R.id.textNoteText);
            imgDeleteNode = (ImageView)itemView.findViewById(R.id.imgDeleteNote);
            imgNavigator = (ImageView)itemView.findViewById(R.id.imgNavigator);
        }

    }

    /**
     * This returns whatever was last given to setEventInterface, or null if it was never set.
     */
    public TabletViewEventInterface getEventInterface() {
        return eventInterface;
    }

    public void setEventInterface(TabletViewEventInterface eventInterface) {
        this.eventInterface = eventInterface;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOnListEmpty(Callback<Void, Boolean> onListEmpty) {
        this.onListEmpty = onListEmpty;
    }
}
