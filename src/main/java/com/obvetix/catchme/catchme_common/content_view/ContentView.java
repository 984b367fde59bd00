/*
 * Shows a guideline's content as a swipeable ViewPager of web views, one page per leaf of a
 * table-of-contents tree, with a navigation bar, a note editor, bookmark toggling and abbreviation
 * popups. The static factories pack arguments into a Bundle, and onCreate copies them into the
 * v-prefixed fields. onCreateView then runs init to find views, initializeData to load the tree
 * and draw the header, and setEvents to wire the buttons. setInitConfig builds the leaf list and
 * pager adapter and selects the page for vNumTree, and it runs again whenever a reference link or
 * loadContentPage changes vNumTree. Page changes pass through onPageSelected, which keeps
 * currentNode, the navigation bar and the host activity in step, while taps on links inside pages
 * are routed by CustomWebviewClient.
 */
package com.obvetix.catchme.catchme_common.content_view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brimemex.utility.utils.generalisedClasses.InitMethodsInterface;
import com.brimemex.utility.utils.io.JSONReader;
import com.brimemex.utility.utils.toclib.ContentNavigator;
import com.brimemex.utility.utils.toclib.FirstChildReached;
import com.brimemex.utility.utils.toclib.LastChildReached;
import com.brimemex.utility.utils.toclib.NoNodeFoundException;
import com.brimemex.utility.utils.toclib.Node;
import com.brimemex.utility.utils.toclib.TreeView;
import com.brimemex.utility.utils.toclib.TreeViewNode;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.brimemex.utility.utils.views.FlavouredToast;
import com.obvetix.catchme.catchme_common.MessageAlertDialog;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.behavior.HtmlPageIndexBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.fragment.BaseFragment;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.interactive_tools_browser.InteractiveBrowserBehavior;
import com.obvetix.catchme.catchme_common.notes_bookmarks.NotesBookmarksDbHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentView extends BaseFragment implements InitMethodsInterface, NavigationBar.NavBarEventsInterface<ContentNode>, ViewPager.OnPageChangeListener {

    /**
     * Bundle keys written by the factory methods and read back in onCreate, so both sides must use
     * the same constant for a value to survive.
     */
    private static final String ARG_NUM_TREE = "numTree";
    private static final String ARG_GUIDELINE_ID = "guidelineId";
    private static final String ARG_VIEW_TYPE = "viewType";
    private static final String ARG_ID = "id";
    private static final String ARG_FROM_NOTE = "fromNote";
    private static final String ARG_WORD_TO_HIGHLIGHT = "wordToHighLight";

    /**
     * saveNote writes notes to the database only when vViewType is VIEW_TYPE_GUIDELINE. When the
     * key is absent, onCreate's getInt yields 0, which matches neither constant.
     */
    public static final int VIEW_TYPE_RAW = 1, VIEW_TYPE_GUIDELINE = 2;

    /**
     * Values copied from the arguments in onCreate. vNumTree is also replaced by reference links
     * and loadContentPage, and vWordToHighlight is cleared after its first use.
     */
    private String vNumTree, vGuidelineId, vWordToHighlight;
    private String vId;
    private int vViewType;
    private boolean vFromNote;

    /**
     * noteFrame is the container toggled by showNoteFrame and hideNoteFrame, and
     * isNoteFrameVisible mirrors its visibility so that onPageSelected and onBackPress can test it
     * without querying the view.
     */
    private View noteFrame, noteView;

    private boolean isNoteFrameVisible;
    /**
     * abbrHashList is filled on the first abbreviation link tap and then reused. abbrPopupState is
     * true only while abbrTost shows a value, so resetAbbreviationState dismisses the toast only
     * in that state.
     */
    private HashMap<String, String> abbrHashList;
    private FlavouredToast abbrTost;
    private boolean abbrPopupState;
    private FontFeatureManager fontFeature;
    /**
     * Supplies the table-of-contents tree for setInitConfig and initializeData. The key and extra
     * parameters are ignored, and the tree comes from ContentViewBehavior.loadToc for the
     * guideline id alone.
     */
    PopulateTreeView<ContentNode> populateTreeViewew = new PopulateTreeView<ContentNode>() {
        @Override
        public TreeView<ContentNode> populateTreeView(int treeViewKey, String guidelineId, Object... moreParams) {
            return ContentViewBehavior.getInstance(getActivity()).loadToc(guidelineId);
        }
    };
    String prevUrl = "";

    private ViewPager pagerWebview;
    private Toolbar toolbar;

    /**
     * Index of the previously selected pager page, compared with the new index in onPageSelected
     * to choose the slide direction of the navigation bar labels.
     */
    int lastPosition = 0;

    private EditText edittextNote;
    private ImageView imgSaveNote, imgHideKeyboard, imgDeleteNote;
    private NavigationBar<ContentNode> navigationBar;
    private TreeView<ContentNode> treeView;
    private NotesBookmarksDbHandler notesBookmarksDbHandler;
    private boolean firstPageOpen;
    private LoadHtmlDataListener<ContentNode> loadHtmlDataListener;
    private String noteText;
    private boolean saveHistory;
    private ContentViewPageChangeListener pageChangeListener;
    /**
     * The tree's leaves in order, where a pager position is an index into this list. The adapter
     * is built over the same list, so both are recreated together in every setInitConfig call.
     */
    private ArrayList<ContentNode> nodeList;
    private ContentWebviewPager adapter;
    private ContentNavigator<ContentNode> navigator;
    private ContentNode vCurrentNode;
    /**
     * The -1 remains only when the fragment has no arguments. Otherwise onCreate overwrites it,
     * with 0 when the key is missing.
     */
    private int vSubType = -1;
    private int tocType = TOC_TYPE_CONTENT;
    private String vTitle;
    private boolean vLoadHtmlData;
    private String vSpecificHtmlPage;
    private String vId_2;
    private TabletViewEventInterface eventInterface;
    private ContentViewBehavior behavior;

    private static final String ARG_VIEW_MODE = "viewMode";
    private static final String ARG_WEB_SERVICE_URL = "webserviceUrl";
    private static final String ARG_EMAIL_VISIBLE = "emailVisible";
    private static final String ARG_SPECIFIC_HTML_PAGE = "specificHtmlPage";
    private static final String ARG_TITLE = "title";
    private static final String ARG_LOAD_HTML_DATA = "loadHtmlData";
    private static final String ARG_SUB_TYPE = "subType";

    /**
     * Mode stored by both newInstanceForIlandHtmlPage factories and read into vViewMode by
     * onCreate.
     */
    private static final int VIEW_MODE_ILAND_VIEW = 3;
    private int vViewMode;
    private String vWebserviceUrl;
    private boolean vEmail;
    public static final int TOC_TYPE_CONTENT = 1, TOC_TYPE_TOOL = 2;

    public ContentView() {
    }

    /**
     * Guideline mode, in which numTree picks the start page inside the tree loaded for
     * guidelineId.
     */
    public static ContentView newInstanceForGuideline(String numTree, String guidelineId) {
        ContentView fragment = new ContentView();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_TYPE, VIEW_TYPE_GUIDELINE);
        args.putString(ARG_NUM_TREE, numTree);
        args.putString(ARG_GUIDELINE_ID, guidelineId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * General factory. fromNote makes setEvents open the note frame at once, and wordToHighlight
     * is searched for once when the start page finishes loading.
     */
    public static ContentView newInstance(String numTree, String guidelineId, int viewType, boolean fromNote, String wordToHighlight) {
        ContentView fragment = new ContentView();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_TYPE, viewType);
        args.putString(ARG_NUM_TREE, numTree);
        args.putString(ARG_GUIDELINE_ID, guidelineId);
        args.putBoolean(ARG_FROM_NOTE, fromNote);
        args.putString(ARG_WORD_TO_HIGHLIGHT, wordToHighlight);

        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Raw mode, in which numTree picks the start page inside the tree loaded for guidelineId.
     */
    public static ContentView newInstanceForRaw(String numTree, String guidelineId) {
        ContentView fragment = new ContentView();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_TYPE, VIEW_TYPE_RAW);
        args.putString(ARG_NUM_TREE, numTree);
        args.putString(ARG_GUIDELINE_ID, guidelineId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the id is given. initializeData finds the number of the page with that id.
     */
    public static ContentView newInstanceForRawWithId(String id, String guidelineId) {
        ContentView fragment = new ContentView();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_TYPE, VIEW_TYPE_RAW);
        args.putString(ARG_ID, id);
        args.putString(ARG_GUIDELINE_ID, guidelineId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Raw mode that also stores a title, a specific HTML page and a sub type, which onCreate
     * copies into vTitle, vSpecificHtmlPage and vSubType.
     */
    public static ContentView newInstanceForRaw(String numTree, String guidelineId, String title, String specificHtmlPage, int subType) {
        ContentView fragment = new ContentView();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_TYPE, VIEW_TYPE_RAW);
        args.putString(ARG_NUM_TREE, numTree);
        args.putString(ARG_GUIDELINE_ID, guidelineId);
        args.putString(ARG_SPECIFIC_HTML_PAGE, specificHtmlPage);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_SUB_TYPE, subType);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts no numTree or guideline id in the Bundle, so onCreate leaves vNumTree and vGuidelineId
     * null.
     */
    public static ContentView newInstanceForIlandHtmlPage(String title, String specificHtmlPage) {
        ContentView fragment = new ContentView();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_TYPE, VIEW_TYPE_RAW);
        args.putString(ARG_SPECIFIC_HTML_PAGE, specificHtmlPage);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_VIEW_MODE, VIEW_MODE_ILAND_VIEW);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument form, plus a web service URL and an email-visibility flag stored in
     * vWebserviceUrl and vEmail.
     */
    public static ContentView newInstanceForIlandHtmlPage(String title, String specificHtmlPage, String webserviceUrl, boolean emailVisible) {
        ContentView fragment = new ContentView();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_TYPE, VIEW_TYPE_RAW);
        args.putString(ARG_SPECIFIC_HTML_PAGE, specificHtmlPage);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_VIEW_MODE, VIEW_MODE_ILAND_VIEW);
        args.putString(ARG_WEB_SERVICE_URL, webserviceUrl);
        args.putBoolean(ARG_EMAIL_VISIBLE, emailVisible);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * tocPathId is stored under the numTree key and selects the start page the same way. With
     * loadHtmlData true, setLoadHtmlDataListener must be called before onCreate runs, or onCreate
     * throws.
     */
    public static ContentView newInstanceForRaw(String tocPathId, String guidelineId, String title, boolean loadHtmlData) {
        ContentView fragment = new ContentView();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_TYPE, VIEW_TYPE_RAW);
        args.putString(ARG_NUM_TREE, tocPathId);
        args.putString(ARG_GUIDELINE_ID, guidelineId);
        args.putBoolean(ARG_LOAD_HTML_DATA, loadHtmlData);
        args.putString(ARG_TITLE, title);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reopens the pager at another page after the views exist. Only the node lookup, adapter and
     * listeners are rebuilt, because the tree loaded by initializeData is reused, while the new
     * guideline id reaches the adapter and later note and bookmark calls.
     */
    public void loadContentPage(String numTree, String guidelineId) {
        vNumTree = numTree;
        vGuidelineId = guidelineId;
        setInitConfig();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every v-field keeps its declared default.
        if (getArguments() != null) {
            vNumTree = getArguments().getString(ARG_NUM_TREE);
            vGuidelineId = getArguments().getString(ARG_GUIDELINE_ID);
            vViewType = getArguments().getInt(ARG_VIEW_TYPE);
            vSpecificHtmlPage = getArguments().getString(ARG_SPECIFIC_HTML_PAGE);
            vTitle = getArguments().getString(ARG_TITLE);
            vLoadHtmlData = getArguments().getBoolean(ARG_LOAD_HTML_DATA);
            vSubType = getArguments().getInt(ARG_SUB_TYPE);
            vViewMode = getArguments().getInt(ARG_VIEW_MODE);
            vWebserviceUrl = getArguments().getString(ARG_WEB_SERVICE_URL);
            vEmail = getArguments().getBoolean(ARG_EMAIL_VISIBLE);
            vId = getArguments().getString(ARG_ID);
            vFromNote = getArguments().getBoolean(ARG_FROM_NOTE);
            vWordToHighlight = getArguments().getString(ARG_WORD_TO_HIGHLIGHT);
        }

        // The listener can only be set between construction and onCreate, so this check rejects a
        // fragment added with loadHtmlData true and no listener set.
        if (vLoadHtmlData && loadHtmlDataListener == null) {
            throw new RuntimeException("LoadHtmlData flag is true and LoadHtmlDataListener is not set. user setLoadHtmlDataListener() method to avaid this exception.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The order matters: initializeData needs the views found by init, and setEvents may call
        // showNoteFrame, which needs currentNode set by setInitConfig inside initializeData.
        View rootView = inflater.inflate(R.layout.fragment_content_view, container, false);
        init(rootView);
        initializeData();
        setEvents();
        return rootView;
    }

    @Override
    public void init(View view) {

        // Stays true until the first onPageSelected call clears it.
        firstPageOpen = true;
        toolbar = (Toolbar) view.findViewById(R.id.main_toolbar);

        fontFeature = new FontFeatureManager(getActivity());
        pagerWebview = (ViewPager) view.findViewById(R.id.viewpagerWebview);
        abbrTost = new FlavouredToast(getActivity());
        edittextNote = (EditText) view.findViewById(R.id.edittextNotes);
        imgSaveNote = (ImageView) view.findViewById(R.id.btnSaveNote);
        imgHideKeyboard = (ImageView) view.findViewById(R.id.btnHideKeybord);
        imgDeleteNote = (ImageView) view.findViewById(R.id.btnDeleteNote);
        navigationBar = (NavigationBar<ContentNode>) view.findViewById(R.id.navigationBarContentView);
        noteFrame = view.findViewById(R.id.llNoteFrameContentView);
        noteView = view.findViewById(R.id.llNoteFrame1);
    }


    @Override
    public void initializeData() {
        behavior = ContentViewBehavior.getInstance(getActivity());
        // The tree must be loaded before an id can be resolved to a page number and before
        // setInitConfig looks up vNumTree.
        treeView = populateTreeViewew.populateTreeView(-1, vGuidelineId);
        // A page opened by id takes the number of the page that carries that id.
        if (vNumTree == null && vId != null) {
            // The loop never breaks, so when several leaves share the id the last match wins. With
            // no match, vNumTree stays null.
            for (ContentNode node : ContentNavigator.<ContentNode>getAllLeafNode(treeView.getRootNode())) {
                if (vId.equals(node.getId())) vNumTree = node.getNumTree();
            }
        }


        notesBookmarksDbHandler = NotesBookmarksDbHandler.getInstance(getActivity());
        // The header is drawn before setInitConfig so that toolbar and touch handling exist when
        // the first page is selected.
        setDrawConfig();
        setInitConfig();

    }

    /**
     * Runs on every setInitConfig, so each reload reapplies the colour configuration and this
     * fragment as the event receiver.
     */
    private void initNavigationBar() {
        navigationBar.setNavBarItemColorConfigs(behavior.getNavBarItemColorConfigs());
        navigationBar.setNavBarEventsInterface(this);
    }

    @Override
    public void setInitConfig() {
        initNavigationBar();
        navigator = new ContentNavigator<>();
        try {
            // getNode throws NoNodeFoundException when vNumTree matches no node. The catch below
            // then skips every following step, so the previous adapter, page and currentNode
            // remain.
            navigator.setCurrentNode(treeView.getNode(vNumTree));
            currentNode = navigator.getCurrentNode();
            nodeList = ContentNavigator.getAllLeafNode(treeView.getRootNode());
            adapter = new ContentWebviewPager(getActivity(), nodeList, new CustomWebviewClient(), vGuidelineId, navigationBar);

            pagerWebview.setAdapter(adapter);
            // Removing before adding keeps exactly one registration of this fragment even after
            // repeated setInitConfig calls.
            pagerWebview.removeOnPageChangeListener(this);
            pagerWebview.addOnPageChangeListener(this);
            // Gives -1 when the current node is not a leaf, because nodeList holds only leaves,
            // and the posted block then selects no page and notifies no one.
            final int index = nodeList.indexOf(currentNode);
            navigationBar.setCurrentNode(currentNode);
            // The selection is queued on the pager's message queue so it runs after this method
            // returns and the new adapter is attached. The host is told about the page directly
            // here, in addition to any onPageSelected callback the pager fires.
            pagerWebview.post(new Runnable() {
                @Override
                public void run() {
                    if (index != -1) {
                        pagerWebview.setCurrentItem(index);
                        pageChangeListener.onContentViewPageChange(currentNode);
                    }
                }
            });
        } catch (NoNodeFoundException e) {
            e.printStackTrace();
        }
    }

    private void animateToLeft(ArrayList<View> viewArrayList) {
        for (View view : viewArrayList) {
            view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_right_to_left));
        }
    }

    private void animateToRight(ArrayList<View> viewArrayList) {
        for (View view : viewArrayList) {
            view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_left_to_right));
        }
    }

    @Override
    public void setDrawConfig() {
        // Header items come from the behavior, and a tap is forwarded as a Target to the host
        // through eventInterface, which onAttach sets.
        TopHeaderBar topHeaderBar = new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList());
        topHeaderBar.initHeaderBar(toolbar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View view, Target target) {
                eventInterface.onViewLoad(target);
            }
        });
        ViewGroup viewGroup = (ViewGroup) pagerWebview.getParent();
        // Hands each touch to the parent's own onTouchEvent and returns true, so the parent claims
        // every touch that reaches it and the event goes no further up the hierarchy.
        viewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);
                return true;
            }
        });

    }

    private void saveNote() {
        // Empty or whitespace-only text shows a dialog and returns early, leaving the note frame
        // open.
        if (edittextNote.getText().toString().trim().equals("")) {
            ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.emptyNoteTitle), getString(R.string.emptyNoteMsg), null);
            return;
        }
        // noteText is the snapshot taken in showNoteFrame, so unchanged text causes no database
        // write. For example, "abc" stored and still "abc" is skipped, while "abc" edited to "abd"
        // deletes the old note for the page and writes the new text.
        if (!noteText.equals(edittextNote.getText().toString()) && vViewType == VIEW_TYPE_GUIDELINE) {
            notesBookmarksDbHandler.deleteNote(currentNode.getHtmlPage(), vGuidelineId);
            notesBookmarksDbHandler.makeNotes(currentNode.getHtmlPage(), vGuidelineId, edittextNote.getText().toString(), false);
        }
        hideNoteFrame();
        ConstantsMethods.hideKeyboard(getActivity());
        navigationBar.reset();
    }

    private void addBookmark() {
        if (tocType != TOC_TYPE_CONTENT) {
            return;
        }
    }

    private void hideNoteFrame() {
        noteFrame.setVisibility(View.GONE);
        isNoteFrameVisible = false;
        ConstantsMethods.hideKeyboard(getActivity());
    }

    /**
     * The page shown now, set by setInitConfig and onPageSelected. Note loading, saving and
     * deleting, and word highlighting are keyed by its HTML page name.
     */
    private ContentNode currentNode;

    @Override
    public void setEvents() {
        imgSaveNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
            }
        });

        imgDeleteNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the stored note for the current page and guideline, then closes the
                // frame and redraws the navigation bar so its state reflects the deletion.
                notesBookmarksDbHandler.deleteNote(currentNode.getHtmlPage(), vGuidelineId);
                hideNoteFrame();
                navigationBar.reset();
            }
        });

        imgHideKeyboard.setOnClickListener(new View.OnClickListener() {

            // Toggled on each tap and starting false, so the first tap shows the keyboard. It
            // tracks only this button's taps, not a keyboard closed some other way.
            boolean opened;

            @Override
            public void onClick(View view) {

                if (opened) {
                    ConstantsMethods.hideKeyboard(getActivity());
                } else {
                    ConstantsMethods.showKeyboard(getActivity());
                }
                opened = !opened;
            }
        });


        abbrTost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAbbreviationState();
            }
        });

        // Runs after setInitConfig has set currentNode, which showNoteFrame needs to load the
        // page's note.
        if (vFromNote) {
            showNoteFrame();
        }
    }

    private void resetAbbreviationState() {
        // The toast is dismissed only while a value is showing. The flag is cleared in every case.
        if (abbrPopupState) {

            if (abbrTost != null) {
                abbrTost.dismiss();
            }
        }

        abbrPopupState = false;
    }

    @Override
    public void onNextButtonclick(View v, ContentNode node) {
        int currentItem = pagerWebview.getCurrentItem();
        try {
            int nodeIndex = currentItem + 1;
            if (!node.isLeaf()) {
                if (node.nextSibling().isLeaf()) {
                    nodeIndex = nodeList.indexOf(node.nextSibling());
                } else {
                    try {
                        nodeIndex = nodeList.indexOf(node.nextSibling().getFirstChild());
                    } catch (LastChildReached lastChildReached) {
                        lastChildReached.printStackTrace();
                    }
                }
            }

            if (nodeIndex <= nodeList.size()) {
                pagerWebview.setCurrentItem(nodeIndex, true);
            }

        } catch (LastChildReached lastChildReached) {
            lastChildReached.printStackTrace();
        }
    }

    @Override
    public void onBackButtonClick(View v, ContentNode node) {
        int currentItem = pagerWebview.getCurrentItem();
        try {
            int nodeIndex = currentItem - 1;
            if (!node.isLeaf()) {
                if (node.previousSibling().isLeaf()) {
                    nodeIndex = nodeList.indexOf(node.previousSibling());
                } else {
                    try {
                        nodeIndex = nodeList.indexOf(node.previousSibling().getLastChild());
                    } catch (FirstChildReached firstChildReached) {
                        firstChildReached.printStackTrace();
                    }
                }
            }
            if (nodeIndex >= 0) {
                pagerWebview.setCurrentItem(nodeIndex, true);
            }
        } catch (FirstChildReached firstChildReached) {
            firstChildReached.printStackTrace();
        }
    }

    @Override
    public void onBookmarkButtonClick(View v, ContentNode node) {
        if (notesBookmarksDbHandler.isBookmarked(node.getHtmlPage(), vGuidelineId)) {
            notesBookmarksDbHandler.deleteBookmark(node.getHtmlPage(), vGuidelineId);
        } else {
            notesBookmarksDbHandler.makeBookmark(node.getHtmlPage(), vGuidelineId, false);
        }
        navigationBar.reset();
    }

    @Override
    public void onNotesButtonClick(View v, ContentNode node) {
        showNoteFrame();
    }

    private void prepareNotesView() {
    }

    @Override
    public void onLabelClick(View v, ContentNode node) {
    }

    private void showNoteFrame() {
        // Loads the stored note for the current page, then keeps a copy in noteText so saveNote
        // can tell whether it was edited, places the cursor after the last character, and closes
        // any abbreviation popup.
        edittextNote.setText(notesBookmarksDbHandler.getNoteText(currentNode.getHtmlPage(), vGuidelineId));
        edittextNote.requestFocus();
        ConstantsMethods.showKeyboard(getActivity());
        noteFrame.setVisibility(View.VISIBLE);
        isNoteFrameVisible = true;
        noteText = edittextNote.getText().toString();
        edittextNote.setSelection(noteText.length());
        resetAbbreviationState();
    }

    public LoadHtmlDataListener<ContentNode> getLoadHtmlDataListener() {
        return loadHtmlDataListener;
    }

    /**
     * Must be called before the fragment's onCreate when the loadHtmlData argument is true.
     */
    public void setLoadHtmlDataListener(LoadHtmlDataListener<ContentNode> loadHtmlDataListener) {
        this.loadHtmlDataListener = loadHtmlDataListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The open note is saved before currentNode moves below, so the text is stored against the
        // page being left rather than the new one.
        if (isNoteFrameVisible) {
            saveNote();
        }

        ((NavigationBar) navigationBar).setCurrentNode(nodeList.get(position));
        // A higher position slides the labels left and a lower or equal one slides them right. For
        // example, 2 to 3 slides left and 3 to 2 slides right.
        if (lastPosition < position) {
            animateToLeft(navigationBar.getTextViews());
        } else {
            animateToRight(navigationBar.getTextViews());
        }
        lastPosition = position;
        currentNode = nodeList.get(position);

        firstPageOpen = false;
        resetAbbreviationState();

        pageChangeListener.onContentViewPageChange(nodeList.get(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Every branch of shouldOverrideUrlLoading returns true, so a WebView using this client never
     * navigates to a tapped link itself, and each link is handled in code instead.
     */
    class CustomWebviewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

            // Text after the last slash, so "a/b/c" gives "c". With no slash, lastIndexOf gives
            // -1, and -1 + 1 = 0 keeps the whole URL.
            String lastSegment = url.substring(url.lastIndexOf("/") + 1);

            //abre link
            if (url.contains("www.") || url.contains("http")) {
                // External links open only after confirmation, and the positive button launches an
                // ACTION_VIEW intent for the link.
                MessageAlertDialog messageDialog = new MessageAlertDialog(getActivity(), true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });

                messageDialog.setPositiveBtnClickListener(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        if (url.contains("www.")) {
                            final int startIndex = url.indexOf("www.");
                            intent.setData(Uri.parse("http://" + url.substring(startIndex)));
                        } else {
                            intent.setData(Uri.parse(url));
                        }
                        startActivity(intent);
                    }
                });
                messageDialog.setNegativeBtnClickListener(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                messageDialog.show();
                return true;
            } else {
                if (lastSegment.contains(getString(R.string.abbrPrefix))) {
                    String abbrPrefix = getString(R.string.abbrPrefix);
                    // The key is everything after the prefix in the last segment, URL-decoded as
                    // UTF-8, so a prefix followed by "A%20B" gives the key "A B". If decoding
                    // fails, the raw key is kept.
                    int startIndex = lastSegment.indexOf(abbrPrefix) + abbrPrefix.length();
                    String abbrKey = lastSegment.substring(startIndex);
                    try {
                        abbrKey = URLDecoder.decode(abbrKey, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (abbrHashList == null) {

                        abbrHashList = initAbbrList(vGuidelineId);
                    }

                    if (abbrHashList != null) {
                        // A key missing from the map shows nothing and leaves abbrPopupState
                        // unchanged.
                        String abbrValue = abbrHashList.get(abbrKey);

                        if (abbrValue != null) {
                            abbrTost.show(abbrValue);
                            abbrPopupState = true;
                        }
                    }
                } else if (url.contains(getString(R.string.flipPdfPrefix))) {
                    // flip PDF links are swallowed without action
                } else if (url.contains(getString(R.string.interactivePrefix))) {
                    // The tool id runs from the start of the prefix to the end of the URL, prefix
                    // included, and it must equal a key in the tools map to open the interactive
                    // browser.
                    int startIndex = url.indexOf(getString(R.string.interactivePrefix));
                    final String toolOrCalculator = url.substring(startIndex);

                    if (InteractiveBrowserBehavior.getInstance(getContext()).getToolsMap().get(toolOrCalculator) != null) {
                        eventInterface.onViewLoad(new Target("INTERACTIVE_BROWSER", new String[]{toolOrCalculator}));
                    } else {
                        Toast.makeText(getContext(), "Wrong link", Toast.LENGTH_SHORT).show();
                    }
                } else if (url.contains("ref_")) {
                    // Takes the text after the first "ref_", so "x/ref_3.2" gives "3.2", and looks
                    // it up in the HTML page index. A found node's page number replaces vNumTree
                    // and the pager is rebuilt there, while a miss does nothing.
                    String htmlTocNumPath = url.substring(url.indexOf("ref_") + 4);
                    Node refNode = (Node) HtmlPageIndexBehavior.getInstance(getContext()).getHtmlToNameContentHashMap().get(htmlTocNumPath);
                    if (refNode != null) {
                        vNumTree = refNode.getNumTree();
                        setInitConfig();
                    }
                }
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // ViewPager also loads pages next to the visible one, so the URL must end with the
            // current node's page file for the search to run only on the page being shown.
            if (vWordToHighlight != null && vWordToHighlight.length() > 0 && url.endsWith("/" + currentNode.getHtmlPage() + ".html")) {

                // escape the word so it stays a single JavaScript string literal
                String escapedWord = vWordToHighlight.replace("\\", "\\\\").replace("'", "\\'");
                view.loadUrl("javascript:letSearch('" + escapedWord + "')");
                // Highlighting runs once, on the page opened, so later pages are not searched.
                vWordToHighlight = null;

            }
        }
    }

    /**
     * Reads the abbreviation JSON object from assets at the path for vGuidelineId and copies each
     * key and string value into a new map. An IO, JSON or null-pointer error stops the copy and
     * returns what was collected so far, which may be empty but is never null.
     */
    public HashMap<String, String> initAbbrList(String guidelineType) {
        HashMap<String, String> list = new HashMap<>();
        try {
            JSONObject object = JSONReader.readJsonFileToObjectFromAssets(getActivity().getAssets(), ConstantsPaths.getAbbrFilePath(getContext(), vGuidelineId));
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                list.put(key, object.getString(key));
            }
        } catch (IOException | JSONException | NullPointerException e) {
        }

        return list;
    }

    /**
     * An open note frame is closed without saving. Otherwise only saveHistory is cleared.
     */
    public void onBackPress() {
        if (isNoteFrameVisible) {
            hideNoteFrame();
        } else {
            saveHistory = false;
        }
    }

    /**
     * Supplies the HTML to show for a node, and onCreate requires one when the loadHtmlData
     * argument is true.
     */
    public interface LoadHtmlDataListener<E extends TreeViewNode> {
        String getHtmlDataToLoadInWebView(E node);
    }

    public interface PopulateTreeView<E extends TreeViewNode> {
        TreeView<E> populateTreeView(int treeKey, String guidelineId, Object... moreParams);
    }

    /**
     * Implemented by the host activity, which is told the node on every page selection and on the
     * initial placement in setInitConfig.
     */
    public interface ContentViewPageChangeListener {
        void onContentViewPageChange(ContentNode node);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException at attach time unless the host activity implements
        // ContentViewPageChangeListener and TabletViewEventInterface.
        pageChangeListener = (ContentViewPageChangeListener) context;
        eventInterface = (TabletViewEventInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses a showing abbreviation popup so that it does not stay visible while the
        // fragment is paused.
        resetAbbreviationState();
    }

    private void jumpToInterative(String htmlTocNumPath) {
    }

    private void jumpToContentPage(String htmlTocNumPath) {
    }
}
