/*
 * Draws a vertical breadcrumb of the content tree: one row per level from the top level down to
 * the current node, or only the current node's row in full-screen mode. setCurrentNode and reset
 * clear the rows and call populateLayouts, which recurses to the parent first and inserts each row
 * at its node's level index. Rows are cached per level and reused, each holding its node so the
 * arrow, bookmark and note buttons report it to the registered NavBarEventsInterface. The
 * per-level styles must be set before the first rebuild, since every row reads one by level.
 */
package com.obvetix.catchme.catchme_common.content_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimemex.utility.utils.toclib.ContentNavigator;
import com.brimemex.utility.utils.toclib.TreeViewNode;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.notes_bookmarks.NotesBookmarksDbHandler;

import java.util.ArrayList;

/**
 * Custom View for drawing the Navigation bar
 *
 */
public class NavigationBar<E extends TreeViewNode> extends LinearLayout {
    private static final String TAG = "NavigationBar/report";
    /**
     * Indexed by node level, one entry per level that can appear in the bar.
     */
    private ArrayList<ContentViewBehavior.NavBarItemColorConfig> navBarItemColorConfigs;
    /**
     * Toggled by a double tap on a content page through ContentWebviewPager.
     */
    private boolean fullScreen;
    private int totalHeight;
    private ContentNavigator<E> navigator;
    private NavBarEventsInterface<E> navBarEventsInterface;
    private E currentNode;
    /**
     * Row views cached by level and reused across rebuilds instead of inflating new ones.
     */
    private ArrayList<View> navBarViewsList;
    /**
     * Label of each row added in the latest rebuild, in the order rows were built, top level
     * first.
     */
    private ArrayList<View> textViews;

    public NavigationBar(Context context) {
        super(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private int reArrangeViews(int l, int top, int r, int b) {
        int bottom;
        top += getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            bottom = top + child.getMeasuredHeight();
            child.layout(l, top, r, bottom);
            top = bottom;
        }
        return top;
    }

    public E getCurrentNode() {
        return currentNode;
    }

    /**
     * A fresh ContentNavigator takes the node and the field reads it back from it; the rows are
     * then rebuilt for that node.
     */
    public void setCurrentNode(E currentNode) {
        this.navigator = new ContentNavigator<E>();
        this.navigator.setCurrentNode(currentNode);
        this.currentNode = navigator.getCurrentNode();
        removeAllViews();
        if (textViews != null) {
            textViews.clear();
        } else {
            textViews = new ArrayList<View>();
        }
        populateLayouts(currentNode);
        requestLayout();
    }

    /**
     * Rebuilds rows for the same node, picking up a changed fullScreen flag or bookmark and note
     * state.
     */
    public void reset() {
        removeAllViews();
        if (textViews != null) {
            textViews.clear();
        } else {
            textViews = new ArrayList<View>();
        }
        populateLayouts(currentNode);
        requestLayout();
    }

    public ArrayList<View> getTextViews() {
        return textViews;
    }

    /**
     * Populate layouts with each layout having individual views
     */

    private void populateLayouts(E currentNode) {

        //setting orientation as VERTICAL
        setOrientation(LinearLayout.VERTICAL);

        // Ancestors are drawn first: for a node whose grandparent sits under Root, rows are added
        // grandparent, then parent, then the node; recursion stops at a parent named "Root", which
        // gets no row.
        if (!fullScreen && currentNode != null) {
            if (!currentNode.getParent().getNameTree().equals("Root")) {
                populateLayouts((E) currentNode.getParent());
            }
        }

        View view = null;
        if (navBarViewsList == null) {
            navBarViewsList = new ArrayList<>();
        }
        //generating the view to be added, we will generate single view for same level noodes and reuse single view
        try {
            // A missing cached row makes get throw, and the catch inflates a new one and appends
            // it to the cache.
            view = navBarViewsList.get(currentNode.getLevel());
            view = getView(view, currentNode, navBarItemColorConfigs.get(currentNode.getLevel()));
        } catch (IndexOutOfBoundsException e) {
            view = getView(null, currentNode, navBarItemColorConfigs.get(currentNode.getLevel()));
            navBarViewsList.add(view);
        }

        // Full screen puts the lone row first; otherwise the node's level is the child index, so
        // rows sit in level order.
        if (fullScreen) {
            addAndMeasureChild(view, 0);
        } else {
            addAndMeasureChild(view, currentNode.getLevel());
        }
    }

    /**
     * Fills a row, reusing the holder stored in its tag or inflating a new row and holder when
     * none is passed. Every call adds the label to textViews, so textViews must exist first, as
     * setCurrentNode and reset ensure.
     */
    private View getView(View view, E currentNode, ContentViewBehavior.NavBarItemColorConfig navBarItemColorConfig) {

        NavBarHolder<E> navBarHolder = null;

        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.layout_navigation_bar, this, false);
            navBarHolder = new NavBarHolder<>(view);
            view.setTag(navBarHolder);
        } else {
            navBarHolder = (NavBarHolder<E>) view.getTag();
        }

        navBarHolder.currentNode = currentNode;

        textViews.add(navBarHolder.textView);

        navBarItemColorConfig.labelBehavior.apply(navBarHolder.textView);

        navBarHolder.textView.setText(currentNode.getNameTree());

        setUpNavigationIcon(navBarHolder);

        setUpNavigationEvents(navBarHolder);

        // Only leaf nodes get bookmark and note buttons; their icons show filled or empty from the
        // database lookup by html page and guideline id.
        if (!currentNode.isLeaf()) {
            navBarHolder.containerNotesBookmark.setVisibility(GONE);
        } else {

            if (NotesBookmarksDbHandler.getInstance(getContext()).isBookmarked(currentNode.getHtmlPage(), currentNode.getGuidelineId())) {
                navBarHolder.imageBookmark.setImageResource(R.mipmap.book_filled1);
            } else {
                navBarHolder.imageBookmark.setImageResource(R.mipmap.book_empty1);
            }

            if (NotesBookmarksDbHandler.getInstance(getContext()).isNoted(currentNode.getHtmlPage(), currentNode.getGuidelineId())) {
                navBarHolder.imageNote.setImageResource(R.mipmap.note_filled1);
            } else {
                navBarHolder.imageNote.setImageResource(R.mipmap.note_empty1);
            }

            navBarHolder.containerNotesBookmark.setVisibility(VISIBLE);
        }

        navBarItemColorConfig.background.apply(view);

        return view;
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space, so the title does not shift between
     * first, middle and last siblings.
     */
    private void setUpNavigationIcon(NavBarHolder<E> navBarHolder) {
        if (navBarHolder.currentNode.hasNextSibling()) {
            navBarHolder.imageNext.setVisibility(View.VISIBLE);
        } else {
            navBarHolder.imageNext.setVisibility(View.INVISIBLE);
        }
        if (navBarHolder.currentNode.hasPreviousSibling()) {
            navBarHolder.imageBack.setVisibility(View.VISIBLE);

        } else {
            navBarHolder.imageBack.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Listeners read navBarHolder.currentNode when clicked, not when set, so a reused row reports
     * the node it shows now; with no event interface set, clicks do nothing.
     */
    private void setUpNavigationEvents(final NavBarHolder<E> navBarHolder) {
        navBarHolder.imageNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (navBarEventsInterface != null) {
                    navBarEventsInterface.onNextButtonclick(v, navBarHolder.currentNode);
                }
            }
        });

        navBarHolder.imageBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (navBarEventsInterface != null) {
                    navBarEventsInterface.onBackButtonClick(v, navBarHolder.currentNode);
                }
            }
        });

        navBarHolder.imageBookmark.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (navBarEventsInterface != null) {
                    navBarEventsInterface.onBookmarkButtonClick(v, navBarHolder.currentNode);
                }
            }
        });

        navBarHolder.imageNote.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (navBarEventsInterface != null) {
                    navBarEventsInterface.onNotesButtonClick(v, navBarHolder.currentNode);
                }
            }
        });
    }

    /**
     * addViewInLayout attaches the child without the requestLayout that addView triggers, so
     * callers request one layout after all rows are in. Missing params default to match parent
     * both ways.
     */
    private void addAndMeasureChild(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, false);

        // width unspecified, height exactly the bar's current height
        child.measure(0, View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
    }

    public ArrayList<ContentViewBehavior.NavBarItemColorConfig> getNavBarItemColorConfigs() {

        return navBarItemColorConfigs;
    }

    public void setNavBarItemColorConfigs(ArrayList<ContentViewBehavior.NavBarItemColorConfig> navBarItemColorConfigs) {
        this.navBarItemColorConfigs = navBarItemColorConfigs;
    }

    /**
     * Callbacks receive the clicked control and the node of the row it sits in.
     */
    public interface NavBarEventsInterface<E> {
        public void onNextButtonclick(View view, E currentNode);

        public void onBackButtonClick(View view, E currentNode);

        public void onBookmarkButtonClick(View view, E currentNode);

        public void onNotesButtonClick(View view, E currentNode);

        public void onLabelClick(View view, E currentNode);
    }

    public NavBarEventsInterface<E> getNavBarEventsInterface() {
        return navBarEventsInterface;
    }

    public void setNavBarEventsInterface(NavBarEventsInterface<E> navBarEventsInterface) {
        this.navBarEventsInterface = navBarEventsInterface;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Only stores the flag; rows change at the next setCurrentNode or reset, while
     * toggleFullScreen rebuilds at once.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void toggleFullScreen() {
        fullScreen = !fullScreen;
        reset();
    }

    /**
     * Caches a row's child views, found once at inflation, plus the node the row currently shows.
     */
    public static class NavBarHolder<E> {

        public View view;
        public TextView textView;
        public ImageView imageNext;
        public ImageView imageBack;
        public ImageView imageNote;
        public ImageView imageBookmark;
        public View containerNotesBookmark;
        public E currentNode;

        public NavBarHolder(View currentView) {
            view = currentView;
            textView = (TextView) currentView.findViewById(R.id.textNavTitle);
            imageNext = (ImageView) currentView.findViewById(R.id.imgNext);
            imageBack = (ImageView) currentView.findViewById(R.id.imgBack);
            imageNote = (ImageView) currentView.findViewById(R.id.imgNotes);
            imageBookmark = (ImageView) currentView.findViewById(R.id.imgBookmark);
            containerNotesBookmark = currentView.findViewById(R.id.containerNotesBookmark);
        }
    }
}
