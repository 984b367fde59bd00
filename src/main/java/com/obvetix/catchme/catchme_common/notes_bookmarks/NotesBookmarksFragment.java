/*
 * Shows the saved notes or the saved bookmarks as a list, choosing which from the view type the
 * factory methods put in the fragment arguments. The MVPFragment hooks find the views, get the
 * behaviors and the DB handler, build the header bar, and start an AsyncTask that reads content or
 * tool entries from NotesBookmarksDbHandler off the main thread. The task's result becomes a new
 * list adapter or the empty-state image. Tab clicks and fetch tasks share contentType, which
 * decides which entries load. The header bar and the adapters share editMode, which decides
 * whether rows show their edit state.
 */
package com.obvetix.catchme.catchme_common.notes_bookmarks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.graphics.ResourceManager;
import com.brimemex.utility.utils.history.HistoryManager;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.behavior.HtmlPageIndexBehavior;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.interactive_tools_browser.InteractiveBrowserBehavior;

import java.util.ArrayList;

@RequiresPresenter(presenter = NotesBookmarksPresenter.class, viewId = "")
public class NotesBookmarksFragment extends MVPFragment<NotesBookmarksPresenter>
{
    /**
     * Values held in contentType and handed to the adapters: 1 makes the fetch tasks run the
     * content-page queries, and 2 makes them run the interactive-tool queries.
     */
    public static final int CONTENT_TYPE_CONTENT = 1;
    public static final int CONTENT_TYPE_TOOL = 2;

    /**
     * Bundle keys written by the factory methods and read back in onCreate.
     */
    private static final String ARG_VIEW_TYPE = "viewType";
    private static final String ARG_FIRST_VISIBLE_ITEM = "firstVisibleItem";

    /**
     * Private view kinds. Any value other than VIEW_TYPE_BOOKMARK, including 0 when no arguments
     * were set, takes the notes branch in initializeData, setDrawConfig and setInitConfig.
     */
    private static final int VIEW_TYPE_NOTE = 101;
    private static final int VIEW_TYPE_BOOKMARK = 102;
    /**
     * Host activity, cast in onAttach. It receives header-bar targets other than edit/done and is
     * passed on to each adapter.
     */
    private TabletViewEventInterface eventInterface;
    private int viewType;
    /**
     * Starts on the content tab (CONTENT_TYPE_CONTENT). The tab listeners change it, and the fetch
     * tasks capture it when they are created.
     */
    private int contentType = 1;
    private int firstVisibleItem;
    private Toolbar toolbar;
    /**
     * initializeData creates only the one of these two that matches viewType, and the other stays
     * null; later viewType branches read the same one.
     */
    private BookmarksBehavior bookmarksBehavior;
    private NotesBehavior notesBehavior;
    private HtmlPageIndexBehavior htmlPageIndexBehavior;

    private Button contentTab, toolTab;
    private RecyclerView listNoteBookmark;
    private NotesBookmarksDbHandler notesBookmarksDbHandler;
    private NoteListAdapter notesAdapter;
    private BookmarkListAdapter bookmarkAdapter;
    private ImageView imageViewEmptyView;
    /**
     * Toggled by the header bar's edit/done item and copied into every new adapter, so a list
     * reloaded by a tab switch keeps the current mode.
     */
    private boolean editMode = false;
    /**
     * Header-bar view for the OPE_EDIT_DONE target, looked up at the end of setDrawConfig;
     * setEmptyView skips it while it is null.
     */
    private TextView btnEdit;

    private View tabsContainer;

    public NotesBookmarksFragment() {
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @return A new instance of fragment NotesBookmarksFragment.
     */
    public static NotesBookmarksFragment newInstanceForBookmark(int firstVisibleItem)
    {
        NotesBookmarksFragment fragment = new NotesBookmarksFragment();
        Bundle args = new Bundle();
        // Both values travel in the arguments Bundle, which Android keeps when it recreates the
        // fragment, so onCreate can read them back.
        args.putInt(ARG_VIEW_TYPE, VIEW_TYPE_BOOKMARK);
        args.putInt(ARG_FIRST_VISIBLE_ITEM, firstVisibleItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same arguments as newInstanceForBookmark, but it also sets the inherited loadedFromHistory
     * flag to mark the instance as restored from history.
     */
    public static NotesBookmarksFragment getInstanceForBookmark(int firstVisibleItem)
    {
        NotesBookmarksFragment fragment = new NotesBookmarksFragment();
        fragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_TYPE, VIEW_TYPE_BOOKMARK);
        args.putInt(ARG_FIRST_VISIBLE_ITEM, firstVisibleItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @return A new instance of fragment NotesBookmarksFragment.
     */
    public static NotesBookmarksFragment newInstanceForNote(int firstVisibleItem)
    {
        NotesBookmarksFragment fragment = new NotesBookmarksFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_TYPE, VIEW_TYPE_NOTE);
        args.putInt(ARG_FIRST_VISIBLE_ITEM, firstVisibleItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Note counterpart of getInstanceForBookmark: note arguments, plus the inherited
     * loadedFromHistory flag set to true.
     */
    public static NotesBookmarksFragment getInstanceForNote(int firstVisibleItem)
    {
        NotesBookmarksFragment fragment = new NotesBookmarksFragment();
        fragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_TYPE, VIEW_TYPE_NOTE);
        args.putInt(ARG_FIRST_VISIBLE_ITEM, firstVisibleItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay 0, and later code then treats the fragment as the
        // notes view.
        if (getArguments() != null)
        {
            viewType = getArguments().getInt(ARG_VIEW_TYPE);
            firstVisibleItem = getArguments().getInt(ARG_FIRST_VISIBLE_ITEM);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_notes_bookmarks, container, false);
        super.onCreateView(rootView);
        return rootView;
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // TabletViewEventInterface.
        eventInterface = (TabletViewEventInterface) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void init(final View rootView)
    {
        toolbar = (Toolbar) rootView.findViewById(R.id.main_toolbar);
        contentTab = (Button) rootView.findViewById(R.id.btnContentTab);
        toolTab = (Button) rootView.findViewById(R.id.btnToolTab);
        listNoteBookmark = (RecyclerView) rootView.findViewById(R.id.listNoteBookmark);
        imageViewEmptyView = (ImageView) rootView.findViewById(R.id.imgEmptyView);
        tabsContainer = rootView.findViewById(R.id.tabsContainerNotesBookmark);
    }

    @Override
    public void initializeData()
    {
        // Only the behavior that matches viewType is fetched; the HTML page index and the DB
        // handler are needed by both fetch tasks.
        if (viewType == VIEW_TYPE_BOOKMARK)
            bookmarksBehavior = BookmarksBehavior.getInstance(getActivity());
        else
            notesBehavior = NotesBehavior.getInstance(getActivity());

        htmlPageIndexBehavior = HtmlPageIndexBehavior.getInstance(getActivity());

        notesBookmarksDbHandler = NotesBookmarksDbHandler.getInstance(getActivity());
    }

    @Override
    public void setDrawConfig()
    {
        // Action bar initialization
        TopHeaderBar topHeaderBar;
        if (viewType == VIEW_TYPE_BOOKMARK)
            topHeaderBar = new TopHeaderBar((AppCompatActivity) getActivity(), bookmarksBehavior.getTopHeaderBarItemList());
        else
            topHeaderBar = new TopHeaderBar((AppCompatActivity) getActivity(), notesBehavior.getTopHeaderBarItemList());

        // Clicks on the edit/done target are handled here, and every other header target is
        // forwarded to the host through onViewLoad.
        topHeaderBar.initHeaderBar(toolbar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View view, Target target) {
                if(target.getId().equals("OPE_EDIT_DONE")){
                    // Example: in bookmark view with editMode false, a click sets it true, pushes
                    // it to bookmarkAdapter, rebinds every row with notifyDataSetChanged and
                    // relabels the button Done. A second click reverses each of these steps.
                    editMode = !editMode;
                    if (viewType == VIEW_TYPE_BOOKMARK){
                        bookmarkAdapter.setEditMode(editMode);
                        bookmarkAdapter.notifyDataSetChanged();
                    }
                    else if (viewType == VIEW_TYPE_NOTE){
                        notesAdapter.setEditMode(editMode);
                        notesAdapter.notifyDataSetChanged();
                    }
                    if(editMode)
                        btnEdit.setText("Done");
                    else
                        btnEdit.setText("Edit");
                }else{
                    eventInterface.onViewLoad(target);
                }
            }
        });

        // The content/tool tab row is hidden when the active behavior's showToolTab is false,
        // which leaves the list on whatever contentType holds, content by default.
        if (viewType == VIEW_TYPE_BOOKMARK)
        {
            if (!bookmarksBehavior.showToolTab)
                tabsContainer.setVisibility(View.GONE);
        }
        else if (viewType == VIEW_TYPE_NOTE)
        {
            if (!notesBehavior.showToolTab)
                tabsContainer.setVisibility(View.GONE);
        }
        btnEdit = (TextView) topHeaderBar.findViewByTargetId("OPE_EDIT_DONE");
    }

    @Override
    public void setInitConfig()
    {
        // This method runs again on each tab click, so every click sets a new LinearLayoutManager
        // and starts a new fetch task, and each task reads contentType when it is created.
        listNoteBookmark.setLayoutManager(new LinearLayoutManager(getActivity()));
        listNoteBookmark.setNestedScrollingEnabled(false);
        if (viewType == VIEW_TYPE_BOOKMARK)
            new FetchBookmarks().execute();
        else
            new FetchNotes().execute();
    }

    @Override
    public void setEvents()
    {
        contentTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The clicked tab gets the selected background and text colours and the other tab
                // the deselected ones, before contentType changes and the list reloads.
                ResourceManager.setDrawable(contentTab, new int[]{ContextCompat.getColor(getActivity(), R.color.notesBookmarkSelectedTab)});
                contentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.notesBookmarkSelectedTabText));

                ResourceManager.setDrawable(toolTab, new int[]{ContextCompat.getColor(getActivity(), R.color.notesBookmarkDeSelectedTab)});
                toolTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.notesBookmarkDeSelectedTabText));
                contentType = CONTENT_TYPE_CONTENT;
                setInitConfig();
            }
        });

        toolTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Mirror of the content-tab handler: tool tab selected, content tab deselected,
                // then a reload of the tool entries.
                ResourceManager.setDrawable(toolTab, new int[]{ContextCompat.getColor(getActivity(), R.color.notesBookmarkSelectedTab)});
                toolTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.notesBookmarkSelectedTabText));

                ResourceManager.setDrawable(contentTab, new int[]{ContextCompat.getColor(getActivity(), R.color.notesBookmarkDeSelectedTab)});
                contentTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.notesBookmarkDeSelectedTabText));
                contentType = CONTENT_TYPE_TOOL;
                setInitConfig();
            }
        });

    }

    /**
     * Switches between the list and the empty-state image, and hides the edit button while there
     * is nothing to edit. It runs after each fetch and from the adapters' onListEmpty callback.
     */
    private void setEmptyView(boolean isListEmpty)
    {
        if (isListEmpty)
        {
            imageViewEmptyView.setVisibility(View.VISIBLE);
            // The image depends on viewType; a viewType that matches neither constant keeps the
            // image already set.
            if (viewType == VIEW_TYPE_BOOKMARK)
                imageViewEmptyView.setImageResource(R.mipmap.empty_bookmarks);
            else if (viewType == VIEW_TYPE_NOTE)
                imageViewEmptyView.setImageResource(R.mipmap.empty_notes);
            listNoteBookmark.setVisibility(View.GONE);
            if(btnEdit != null)
                btnEdit.setVisibility(View.GONE);
        }
        else
        {
            imageViewEmptyView.setVisibility(View.GONE);
            listNoteBookmark.setVisibility(View.VISIBLE);
            if(btnEdit != null)
                btnEdit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public HistoryPiece saveHistory()
    {
        // Records which view was showing with a HistoryPiece keyed BOOKMARK_VIEW or NOTE_VIEW,
        // saves it in the shared HistoryManager and returns the same piece.
        HistoryManager historyManager = HistoryManager.getInstance();
        HistoryPiece historyPiece;
        if (viewType == VIEW_TYPE_BOOKMARK)
        {
            historyPiece = new HistoryPiece<>("BOOKMARK_VIEW");
        }
        else
        {
            historyPiece = new HistoryPiece<>("NOTE_VIEW");
        }

        historyManager.save(historyPiece);

        return historyPiece;
    }

    /**
     * Loads notes on a background thread and builds the adapter on the main thread; any strings
     * passed to execute are ignored.
     */
    private class FetchNotes extends AsyncTask<String, Void, ArrayList<NotesBookmarksDbHandler.NotesProfile>>
    {
        /**
         * Captured at construction on the main thread, so a tab click during a running query does
         * not change which query or adapter type this task uses.
         */
        private final int fetchContentType = contentType;

        @Override
        protected ArrayList<NotesBookmarksDbHandler.NotesProfile> doInBackground(final String... strings)
        {
            // Content notes are resolved with the HTML-to-name map from htmlPageIndexBehavior, and
            // tool notes with the tools map of InteractiveBrowserBehavior.
            return fetchContentType == CONTENT_TYPE_CONTENT ?
                    notesBookmarksDbHandler.getAllContentNotes(htmlPageIndexBehavior.getHtmlToNameContentHashMap()) :
                    notesBookmarksDbHandler.getAllToolNotes(InteractiveBrowserBehavior.getInstance(getContext()).getToolsMap());
        }

        @Override
        protected void onPostExecute(final ArrayList<NotesBookmarksDbHandler.NotesProfile> notesProfileList)
        {
            // A new adapter is built only for a non-empty result. For an empty one the previous
            // adapter stays attached, but setEmptyView hides the list.
            if (notesProfileList.size() > 0)
            {
                notesAdapter = new NoteListAdapter(getActivity(), notesProfileList, fetchContentType);
                notesAdapter.setEditMode(editMode);
                // Lets the adapter switch the screen to the empty view later without another
                // fetch.
                notesAdapter.setOnListEmpty(new Callback<Void, Boolean>()
                {
                    @Override
                    public Void callback(final Boolean param)
                    {
                        setEmptyView(param);
                        return null;
                    }
                });
                notesAdapter.setEventInterface(eventInterface);
                listNoteBookmark.setAdapter(notesAdapter);
            }
            // A size below 1 means the result is empty; passing false brings back the list and the
            // edit button.
            setEmptyView(notesProfileList.size() < 1);
        }
    }

    /**
     * Same flow as FetchNotes, but it runs the bookmark queries and writes to bookmarkAdapter.
     */
    private class FetchBookmarks extends AsyncTask<String, Void, ArrayList<NotesBookmarksDbHandler.BookmarkProfile>>
    {
        private final int fetchContentType = contentType;

        @Override
        protected ArrayList<NotesBookmarksDbHandler.BookmarkProfile> doInBackground(final String... strings)
        {
            return fetchContentType == CONTENT_TYPE_CONTENT ?
                    notesBookmarksDbHandler.getAllContentBookmarks(htmlPageIndexBehavior.getHtmlToNameContentHashMap()) :
                    notesBookmarksDbHandler.getAllToolBookmarks(InteractiveBrowserBehavior.getInstance(getContext()).getToolsMap());
        }

        @Override
        protected void onPostExecute(final ArrayList<NotesBookmarksDbHandler.BookmarkProfile> bookmarkProfileList)
        {
            // As in FetchNotes, an empty result keeps the old adapter and only switches the screen
            // to the empty view.
            if (bookmarkProfileList.size() > 0)
            {
                bookmarkAdapter = new BookmarkListAdapter(getActivity(), bookmarkProfileList, fetchContentType);
                bookmarkAdapter.setEditMode(editMode);
                bookmarkAdapter.setOnListEmpty(new Callback<Void, Boolean>()
                {
                    @Override
                    public Void callback(final Boolean param)
                    {
                        setEmptyView(param);
                        return null;
                    }
                });
                bookmarkAdapter.setEventInterface(eventInterface);
                listNoteBookmark.setAdapter(bookmarkAdapter);
            }
            setEmptyView(bookmarkProfileList.size() < 1);
        }
    }

}
