package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;

import com.obvetix.catchme.catchme_common.R;

/**
 * Sets up left-swipe deletion for one section's list: a red background with an X while swiping,
 * plus a decoration that paints the gap while neighbours animate.
 */
public class AFTMRecyclerDeleteHandler {

    Context mContext;
    AFTMRecyclerInterface recyclerInterface;
    /**
     * Passed with every interface call so a host with several lists can route to the right
     * adapter.
     */
    int afSection;

    public AFTMRecyclerDeleteHandler(Context mContext, AFTMRecyclerInterface recyclerInterface, int afSection) {
        this.mContext = mContext;
        this.recyclerInterface = recyclerInterface;
        this.afSection = afSection;
    }

    public ItemTouchHelper setUpItemTouchHelper() {

        // Drag flags are 0 and only LEFT swipes are allowed.
        ItemTouchHelper.SimpleCallback swipeToDismissTouchHelper = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT) {

            // we want to cache these and not allocate anything repeatedly in the onChildDraw method
            Drawable background;
            Drawable xMark;

            int xMarkMargin;
            boolean initiated;
            // Runs once on the first draw; SRC_ATOP keeps the icon's shape and makes it white.
            private void init() {
                background = new ColorDrawable(Color.RED);
                xMark = ContextCompat.getDrawable(mContext, R.drawable.ic_clear_24dp);
                xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                xMarkMargin = (int) mContext.getResources().getDimension(R.dimen.ic_clear_margin);
                initiated = true;
            }

            // not important, we don't want drag & drop
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                // When the host returns 0, swiping is disabled for this row; any other value keeps
                // the LEFT direction.
                int undoOn = recyclerInterface.checkIfUndoOn(recyclerView.getAdapter(), position, afSection);
                if (undoOn == 0)
                    return 0;
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
                Log.i("viewHolder", viewHolder.getItemViewType() + "");
                int swipedPosition = viewHolder.getAdapterPosition();
                // The row is not removed here; the host decides what pendingRemoval does for this
                // section.
                recyclerInterface.pendingRemoval(swipedPosition, afSection);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;

                // skip view holders that are already swiped away
                if (viewHolder.getAdapterPosition() == -1) {
                    return;
                }

                if (!initiated) {
                    init();
                }

                // draw red background
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                // dX is negative on a left swipe, so the red area runs from right + dX to the
                // right edge; for example, right 1080 and dX -300 give 780 to 1080.
                background.draw(c);

                // draw x mark
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight = xMark.getIntrinsicWidth();

                // The X sits xMarkMargin in from the right edge and is centred vertically; for
                // example, row height 120 and icon 48 put its top 36 below the row top.
                int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - xMarkMargin;
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight)/2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                xMark.draw(c);

                // super translates the row by dX; the background drawn above stays behind the
                // moving row.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
                        isCurrentlyActive);
            }
        };
        return new ItemTouchHelper(swipeToDismissTouchHelper);
    }

    /**
     * Fills the gap left by a removed row with red while the item animator moves its neighbours.
     */
    public void setUpAnimationDecoratorHelper(RecyclerView recyclerView) {

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // we want to cache this and not allocate anything repeatedly in the onDraw method
            Drawable background;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(Color.RED);
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                if (!initiated) {
                    init();
                }

                // only if animation is in progress
                if (parent.getItemAnimator().isRunning()) {

                    // some items might be animating down and some items might be animating up to close the gap left by the removed item
                    // this is not exclusive, both movement can be happening at the same time

                    // find first child with translationY > 0
                    // and last one with translationY < 0
                    // we're after a rect that is not covered in recycler-view views at this point in time
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // this is fixed
                    int left = 0;
                    // The strip always spans the full width; only top and bottom vary.
                    int right = parent.getWidth();

                    // this we need to find out
                    int top = 0;
                    int bottom = 0;

                    // find relevant translating views
                    int childCount = parent.getLayoutManager().getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        // The loop keeps the last child with negative translation and the first
                        // with positive translation.
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }

                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }

                    // If no child is translating, top and bottom stay 0 and the rect is empty.
                    background.setBounds(left, top, right, bottom);
                    background.draw(c);

                }
                super.onDraw(c, parent, state);
            }

        });
    }
}
