/*
 * Builds a toolbar's contents from a list of header items, turning each into either a 40dp image
 * or a wrap-content text view that is tagged with its target id and sends clicks to one shared
 * listener. initHeaderBar has to run before findViewByTargetId, because lookups only search the
 * views that call collected. setUpNestedScroll either turns on the framework's nested scrolling
 * or, below Lollipop, installs touch listeners on a view and its parent plus an offset listener on
 * an AppBarLayout. Those three listeners share the startY, currentY and toolbarOffset fields. The
 * constructor writes a static pixel height that the touch code compares against.
 */
package com.obvetix.catchme.catchme_common.headerbar;

import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.utility.utils.behavior.Behavior;
import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.brimemex.utility.utils.viewBehavior.ImageViewBehavior;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.brimemex.utility.utils.viewBehavior.TextViewBehavior;
import com.obvetix.catchme.catchme_common.R;

import java.util.ArrayList;

public class TopHeaderBar {
    private static final boolean enableToolBarCollapse = true;
    /**
     * Static, so every new instance overwrites it for all others; getDimension returns pixels,
     * matching the pixel offsets reported by AppBarLayout.
     */
    public static float topHeaderBarHeight;
    private AppCompatActivity activity;
    private ArrayList<TopHeaderBehavior.TopHeaderBarItem> topHeaderBarItemList;
    /**
     * Holds the generated views in the same order as the item list and is rebuilt by each
     * initHeaderBar call.
     */
    ArrayList<View> topNavigationButtons = new ArrayList<>();

    public TopHeaderBar(AppCompatActivity activity, ArrayList<TopHeaderBehavior.TopHeaderBarItem> topHeaderBarItemList){
        this.activity = activity;
        this.topHeaderBarItemList = topHeaderBarItemList;
        topHeaderBarHeight = activity.getResources().getDimension(R.dimen.topHeaderBarHeight);
    }

    public void initHeaderBar(Toolbar toolbar, TopHeaderBarItemClickListener listener) {
        // A null title leaves centered text items showing the text their behavior already carries.
        initHeaderBar(toolbar,null,listener);
    }

    public void initHeaderBar(Toolbar toolbar, String title, TopHeaderBarItemClickListener listener) {
        // Clearing both the toolbar and the lookup list lets this method run repeatedly without
        // duplicating views or leaving stale entries for findViewByTargetId.
        toolbar.removeAllViews();
        topNavigationButtons.clear();
        // The toolbar must be set as the support action bar first, so the next line gets that
        // action bar and can hide its built-in title, leaving only the generated views.
        activity.setSupportActionBar(toolbar);

        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        for (TopHeaderBehavior.TopHeaderBarItem item : topHeaderBarItemList) {
            View view;
            // An image behavior takes precedence, and the text behavior is used only when an item
            // has none.
            if (item.getImageViewBehavior() != null)
                view = generateImage(item.getImageViewBehavior(), listener, item.getTarget());
            else {
                // The title is applied to a new behavior built from the item's, rather than to the
                // item's own behavior object.
                TextViewBehavior textViewBehavior = new TextViewBehavior(item.getTextViewBehavior());
                // Equality is exact, so only items whose gravity is exactly Gravity.CENTER receive
                // the title; a combined value such as CENTER with TOP does not match.
                if (textViewBehavior.getGravity() == Gravity.CENTER && title !=null)
                    textViewBehavior.setText(title);
                view = generateTextView(textViewBehavior, listener, item.getTarget());
            }

            toolbar.addView(view);
            topNavigationButtons.add(view);
        }

        // Resources.getColor taking a Theme exists only from API 23, so older versions go through
        // ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            toolbar.setBackgroundColor(activity.getResources().getColor(R.color.topNavigationBarColor, activity.getTheme()));
        else
            toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.topNavigationBarColor));

        // Removes the toolbar's default start and end insets so generated items can sit at the
        // very edges.
        toolbar.setContentInsetsAbsolute(0,0);
    }

    /**
     * Written by all three listeners in setUpNestedScroll; each read sees the latest value from
     * whichever listener ran last.
     */
    private int startY;
    private int currentY;
    private int toolbarOffset;

    public void setUpNestedScroll(View view, AppBarLayout appBarLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setNestedScrollingEnabled(true);
        }

        /*
        Without nested scrolling, touch positions and the AppBarLayout offset are tracked manually so the view can keep the touch events once the header is fully unfolded or fully collapsed.
         */
        else {
            // listener that detects up or down touch movement on the view
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            currentY = (int) event.getY();
                            // The header reports offset 0 when it is fully expanded, and startY <
                            // currentY means the finger is moving down the screen.
                            if (toolbarOffset == 0 && startY < currentY) {
                                // if we trying to scroll down and header is already unfolded (offset == 0)
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                view.requestFocus();
                            } else if (startY > currentY && toolbarOffset <= -topHeaderBarHeight) {
                                // if we trying to scroll up and header is already collapsed (offste == -height)
                                view.getParent().requestDisallowInterceptTouchEvent(true);
                                view.requestFocus();
                            }
                            break;
                    }

                    // The view always processes the event itself, and returning true marks every
                    // event as consumed by this listener.
                    view.onTouchEvent(event);
                    return true;
                }
            });

            // tracking touch positions on the parent of the view
            ((View) view.getParent()).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The parent updates the same startY and currentY fields, so the
                            // values are in whichever view's coordinates received the latest
                            // event.
                            startY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            currentY = (int) event.getY();
                            break;
                    }
                    v.onTouchEvent(event);
                    return true;
                }
            });

            //Here we discover the state of the TopHeader, if is fully collapsed or fully opens up
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                    // The offset runs from 0 when expanded down to minus the header height when
                    // collapsed; with a 56px height, a collapsed offset of -56 satisfies the -56
                    // <= -56 check in the view's touch listener.
                    toolbarOffset = i;

                    if (toolbarOffset == 0 && startY < currentY) {
                        // hide
                    } else if (startY > currentY) {
                        if (Math.abs(toolbarOffset) >= topHeaderBarHeight) {
                            // expand
                        }
                    }
                }
            });
        }
    }

    private ImageView generateImage(ImageViewBehavior behavior, final TopHeaderBarItemClickListener listener, final Target target) {
        ImageView iv = new ImageView(activity);
        // Converts 40dp to pixels for the current screen density, giving a fixed square slot for
        // each icon.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Behavior.dpToPx(activity, 40), Behavior.dpToPx(activity, 40));
        params.gravity = behavior.getGravity();
        iv.setLayoutParams(params);
        behavior.apply(iv);
        iv.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, in which case clicks are ignored.
                if (listener != null)
                    listener.onHeaderBarItemClick(v, target);
            }
        });
        // The target id stored as the tag is what findViewByTargetId matches on.
        iv.setTag(target.getId());
        return iv;
    }

    private TextView generateTextView(TextViewBehavior behavior, final TopHeaderBarItemClickListener listener, final Target target) {
        TextView tv = new TextView(activity);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        params.gravity = behavior.getGravity();
        tv.setLayoutParams(params);
        behavior.apply(tv);
        tv.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onHeaderBarItemClick(v, target);
            }
        });
        tv.setTag(target.getId());
        return tv;
    }

    /**
     * Returns the first view whose tag equals id, so duplicate ids resolve to the earliest item;
     * returns null when nothing matches or initHeaderBar has not run yet.
     */
    public View findViewByTargetId(String id) {
        View iv = null;
        for (View view: topNavigationButtons) {
            if (view.getTag().equals(id)) {
                iv = view;
                break;
            }
        }

        return iv;
    }

    public interface TopHeaderBarItemClickListener {
        void onHeaderBarItemClick(View view, Target target);
    }
}
