/*
 * Shows one interactive tool as a local HTML page in a WebView, with a second WebView for a PDF
 * variant that the view flips to, plus a header bar, a bookmark toggle and a note editor. The page
 * key comes from the arguments, set by newInstance or by a saved history piece, and selects both
 * the tool profile and the bookmark and note rows. Flipping happens in two steps: a click toggles
 * isPdfFlipped and starts a page load, and the shared WebViewClient runs the flip animation when
 * that load finishes.
 */
package com.obvetix.catchme.catchme_common.interactive_tools_browser;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.brimemex.utility.utils.animations.AnimationFactory;
import com.brimemex.utility.utils.history.HistoryDataObject;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.toclib.Node;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.behavior.HtmlPageIndexBehavior;
import com.obvetix.catchme.catchme_common.bottombar.BottomBarFragment;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.notes_bookmarks.NotesBookmarksDbHandler;

@RequiresPresenter(presenter = InteractiveBrowserPresenter.class, viewId = "INTERACTIVE_BROWSER")
public class InteractiveBrowserFragment extends MVPFragment<InteractiveBrowserPresenter> {

    private static final String ARG_HTML_PAGE = "htlmPage";
    private static final String ARG_FROM_NOTE = "fromNote";
    private TabletViewEventInterface eventInterface;
    private String htmlPage;
    private InteractiveToolProfile currentToolProfile;
    private InteractiveBrowserBehavior behavior;
    private TopHeaderBar headerBar;
    private Toolbar toolBar;
    private WebView webviewInteractive, webviewInteractivePdf;
    private TextView textViewTitle;
    private LinearLayout notesBookmarksContainer;
    private ImageView imgFlipPdf, imgBookmark, imgNote;
    private EditText edittextNote;
    private ImageView imgSaveNote, imgHideKeyboard, imgDeleteNote;
    private ViewAnimator viewAnimator;
    private View noteFrame;
    private View noteView;
    /**
     * True while the PDF side is the one meant to be shown; the flip click toggles it before
     * doFlipPdf, and onPageFinished reads it to pick the icon.
     */
    boolean isPdfFlipped = false;
    private NotesBookmarksDbHandler notesBookmarksDbHandler;
    private boolean isNoteFrameVisible, fromNote;
    /**
     * Fixed second key passed with htmlPage to every bookmark and note call here.
     */
    private String vGuidelineId = "AF";
    /**
     * Note text as it was when the note frame was last opened; saveNote compares against it to
     * skip unchanged writes.
     */
    private String noteText = "";


    public static void loadReferencePage(Context context, String webUrlHref, TabletViewEventInterface eventInterface) {
        String htmlPage = webUrlHref.substring(webUrlHref.indexOf("ref_") + 4);
        Node node = HtmlPageIndexBehavior.getInstance(context).getHtmlToNameContentHashMap().get(htmlPage);
        if (node != null)
            eventInterface.onViewLoad(new Target("CONTENT_VIEW", new String[]{node.getNumTree()}));
    }

    /**
     * True from onCreate until the first page finishes loading, so the initial load of the main
     * page does not run the flip animation.
     */
    private boolean onStart;


    public InteractiveBrowserFragment() {
        // Required empty public constructor
    }

    public static InteractiveBrowserFragment newInstance(String htmlPage, boolean fromNote) {
        InteractiveBrowserFragment fragment = new InteractiveBrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HTML_PAGE, htmlPage);
        args.putBoolean(ARG_FROM_NOTE, fromNote);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the fragment from a history piece whose data is the page key saved by saveHistory;
     * the cast fails if data is not a String, and fromNote is not stored, so the note frame stays
     * closed.
     */
    public static InteractiveBrowserFragment getInstance(HistoryPiece historyPiece) {
        InteractiveBrowserFragment interactiveBrowserFragment = new InteractiveBrowserFragment();
        interactiveBrowserFragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        args.putString(ARG_HTML_PAGE, (String) historyPiece.dataObject.data);
        interactiveBrowserFragment.setArguments(args);
        return interactiveBrowserFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            htmlPage = getArguments().getString(ARG_HTML_PAGE);
            fromNote = getArguments().getBoolean(ARG_FROM_NOTE);
        }
        onStart = true;
        BottomBarFragment.tocType = 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater.inflate(R.layout.fragment_interactive_browser, container, false));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TabletViewEventInterface or this cast throws
        // ClassCastException; header clicks and reference links go through it.
        eventInterface = (TabletViewEventInterface) context;
    }

    @Override
    public void init(View view) {
        this.toolBar = (Toolbar) view.findViewById(R.id.main_toolbar);
        this.webviewInteractive = (WebView) view.findViewById(R.id.webViewInteractive);
        this.webviewInteractivePdf = (WebView) view.findViewById(R.id.webViewInteractivePdf);
        this.textViewTitle = (TextView) view.findViewById(R.id.textViewPageTitle);
        this.notesBookmarksContainer = (LinearLayout) view.findViewById(R.id.notesBookmarkContainer);
        this.viewAnimator = (ViewAnimator) view.findViewById(R.id.viewAnimatorInteractive);
        this.imgBookmark = (ImageView) view.findViewById(R.id.imgBookmark);
        this.imgNote = (ImageView) view.findViewById(R.id.imgNote);
        this.edittextNote = (EditText) view.findViewById(R.id.edittextNotes);

        this.imgSaveNote = (ImageView) view.findViewById(R.id.btnSaveNote);
        this.imgHideKeyboard = (ImageView) view.findViewById(R.id.btnHideKeybord);
        this.imgDeleteNote = (ImageView) view.findViewById(R.id.btnDeleteNote);

        this.noteFrame = view.findViewById(R.id.llNoteFrameContentView);
        this.noteView = view.findViewById(R.id.llNoteFrame1);
    }

    @Override
    public void initializeData() {
        // setDrawConfig and setInitConfig dereference behavior and currentToolProfile, so they
        // rely on this having run first with a page key present in the tools map.
        behavior = InteractiveBrowserBehavior.getInstance(getContext());
        currentToolProfile = behavior.getToolsMap().get(htmlPage);
        notesBookmarksDbHandler = NotesBookmarksDbHandler.getInstance(getContext());
    }

    @Override
    public void setDrawConfig() {
        // Header items come from the behavior's parsed header file, and each item click is passed
        // on to the host as a view target.
        headerBar = new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList());
        headerBar.initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View v, Target target) {
                eventInterface.onViewLoad(target);
            }
        });
        // The flip icon is found by its target id and may be absent from the header, hence the
        // null checks; it is shown, with the PDF icon, only for tools that have a PDF.
        if (currentToolProfile.hasPdf) {
            imgFlipPdf = (ImageView) headerBar.findViewByTargetId("OPE_FLIP_PDF");
            if(imgFlipPdf != null) {
                imgFlipPdf.setVisibility(View.VISIBLE);
                imgFlipPdf.setImageResource(R.mipmap.algo_pdf);
            }

        } else {
            imgFlipPdf = (ImageView) headerBar.findViewByTargetId("OPE_FLIP_PDF");
            if(imgFlipPdf != null)
                imgFlipPdf.setVisibility(View.GONE);
        }

        updateNotesBookmarkImage();
    }

    @Override
    public void setInitConfig() {
        setUpWebview();
        textViewTitle.setText(currentToolProfile.name);
        if(fromNote)
            showNoteFrame();
    }

    @Override
    public void setEvents() {
        // The listener exists only if the header has the flip icon; it toggles the side and loads
        // the matching page, and the animation follows in onPageFinished.
        if(imgFlipPdf != null) {
            imgFlipPdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentToolProfile.hasPdf) {
                        isPdfFlipped = !isPdfFlipped;
                        doFlipPdf();
                    }
                }
            });
        }

        imgBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notesBookmarksDbHandler.isBookmarked(htmlPage,vGuidelineId)) {
                    notesBookmarksDbHandler.deleteBookmark(htmlPage, vGuidelineId);
                } else {
                    notesBookmarksDbHandler.makeBookmark(htmlPage, vGuidelineId, true);
                }
                updateNotesBookmarkImage();
            }
        });

        imgNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoteFrame();
            }
        });

        imgSaveNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
            }
        });
        imgDeleteNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the stored note at once and closes the editor.
                notesBookmarksDbHandler.deleteNote(htmlPage, vGuidelineId);
                hideNoteFrame();
                updateNotesBookmarkImage();

            }
        });

        imgHideKeyboard.setOnClickListener(new View.OnClickListener() {
            // Tracks keyboard state only within this listener; it starts false, so the first tap
            // shows the keyboard and later taps alternate.
            boolean opened;

            @Override
            public void onClick(View v) {
                if (opened)
                    ConstantsMethods.hideKeyboard(getActivity());
                else
                    ConstantsMethods.showKeyboard(getActivity());
                opened = !opened;
            }
        });
    }
    /**
     * Reads bookmark and note state from the database each time, so the icons follow the stored
     * rows after every toggle, save or delete.
     */
    public void updateNotesBookmarkImage() {
        if (notesBookmarksDbHandler.isBookmarked(htmlPage, vGuidelineId))
            imgBookmark.setImageResource(R.mipmap.book_filled1);
        else
            imgBookmark.setImageResource(R.mipmap.book_empty1);

        if (notesBookmarksDbHandler.isNoted(htmlPage, vGuidelineId))
            imgNote.setImageResource(R.mipmap.note_filled1);
        else
            imgNote.setImageResource(R.mipmap.note_empty1);
    }

    private void saveNote() {
        // Blank or whitespace-only text shows a dialog and leaves the editor open without saving.
        if(edittextNote.getText().toString().trim().equals("")){
            ConstantsMethods.showOkButtonDialog(getContext(),getString(R.string.emptyNoteTitle),getString(R.string.emptyNoteMsg),null);
            return;
        }
        // Writes only when the text changed since the frame opened, replacing the old note by
        // deleting it before making the new one.
        if(!noteText.equals(edittextNote.getText().toString())){
            notesBookmarksDbHandler.deleteNote(htmlPage, vGuidelineId);
            notesBookmarksDbHandler.makeNotes(htmlPage, vGuidelineId, edittextNote.getText().toString(), true);

        }
        hideNoteFrame();
        ConstantsMethods.hideKeyboard(getActivity());
        updateNotesBookmarkImage();

    }

    private void showNoteFrame(){
        // Loads the stored note, records it in noteText as the baseline for saveNote, and puts the
        // caret at its end.
        edittextNote.setText(notesBookmarksDbHandler.getNoteText(htmlPage, vGuidelineId));
        edittextNote.requestFocus();
        ConstantsMethods.showKeyboard(getActivity());
        noteFrame.setVisibility(View.VISIBLE);
        isNoteFrameVisible = true;
        noteText = edittextNote.getText().toString();
        edittextNote.setSelection(noteText.length());
    }
    private void hideNoteFrame(){
        noteFrame.setVisibility(View.GONE);
        isNoteFrameVisible = false;
        ConstantsMethods.hideKeyboard(getActivity());

    }

    /**
     * Shared by both WebViews, so its callbacks run for the main page and the PDF variant alike.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links containing "flipView" act like a click on the flip icon and links containing
            // "ref_" open a reference; returning true keeps the WebView from navigating.
            // "flipView" is tested first, so a link with both only flips.
            if(url.contains("flipView")){
                if(imgFlipPdf != null)
                    imgFlipPdf.performClick();
                return true;
            } else if(url.contains("ref_")){
                loadReferencePage(getContext(), url, eventInterface);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Calls the page's loadDataFile script function with an empty string after every load,
            // which needs the JavaScript enabled in setUpWebview.
            view.loadUrl("javascript:loadDataFile('')");
            if(currentToolProfile.hasPdf) {
                // After the first load, each finished load on a PDF tool flips the animator in the
                // same direction; only the icon depends on isPdfFlipped: algo while the PDF side
                // is meant to show, algo_pdf otherwise.
                if(!onStart) {
                    if (isPdfFlipped) {
                        AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
                        imgFlipPdf.setImageResource(R.mipmap.algo);
                    } else {
                        AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
                        imgFlipPdf.setImageResource(R.mipmap.algo_pdf);
                    }
                }
            }
            onStart = false;
            super.onPageFinished(view, url);
        }
    };

    /**
     * Loads the side just chosen: for page "abc" the flipped side is
     * .../InteractiveBrowser/Html/abc-old.html in the PDF view, the other abc.html in the main
     * view.
     */
    private void doFlipPdf() {
        if (isPdfFlipped)
            webviewInteractivePdf.loadUrl(ConstantsPaths.getAssetHtmlPath(getContext())+"/InteractiveBrowser/Html/" + htmlPage + "-old.html");
        else
            webviewInteractive.loadUrl(ConstantsPaths.getAssetHtmlPath(getContext())+"/InteractiveBrowser/Html/" + htmlPage +".html");
    }

    /**
     * Both views get the shared client and JavaScript, but only the main page is loaded here; the
     * PDF view stays empty until the first flip.
     */
    private void setUpWebview() {
        webviewInteractive.setWebViewClient(webViewClient);
        webviewInteractivePdf.setWebViewClient(webViewClient);
        webviewInteractive.getSettings().setJavaScriptEnabled(true);
        webviewInteractivePdf.getSettings().setJavaScriptEnabled(true);
        webviewInteractive.loadUrl(ConstantsPaths.getAssetHtmlPath(getContext())+"/InteractiveBrowser/Html/" + htmlPage +".html");
    }

    @Override
    public HistoryPiece saveHistory() {
        HistoryPiece historyPiece = super.saveHistory();
        historyPiece.dataObject = new HistoryDataObject(null, null);
        historyPiece.dataObject.data = htmlPage;
        return historyPiece;
    }


}
