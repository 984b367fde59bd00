/*
 * Shows the user guide as a swipeable image pager with a row of dot indicators beneath it, plus a
 * top toolbar whose item clicks are passed to the hosting activity. init looks up the layout
 * views, and initializeData creates the behavior object that supplies the image names.
 * setDrawConfig and setInitConfig both read that behavior, so it must be set before either runs. A
 * page-change listener keeps the highlighted dot in step with the selected page. The host activity
 * must implement TabletViewEventInterface, because onAttach casts it to that type.
 */
package com.obvetix.catchme.catchme_common.user_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brimemex.utility.utils.behavior.Behavior;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;

@RequiresPresenter(presenter = UserGuidePresenter.class, viewId = "USER_GUIDE")
public class UserGuideFragment extends MVPFragment<UserGuidePresenter>
{
    private Toolbar toolBar;
    private UserGuideBehavior behavior;
    private ViewPager pagerUserGuide;
    private UserGuideAdapter adapter;
    private LinearLayout linearPagerIndicatorContainer;

    private ImageView[] pagerIndicators;

    private TabletViewEventInterface eventInterface;

    public static UserGuideFragment newInstance()
    {
        UserGuideFragment fragment = new UserGuideFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The history piece itself is not read; the only difference from newInstance is that
     * loadedFromHistory is set.
     */
    public static UserGuideFragment getInstance(HistoryPiece historyPiece)
    {
        UserGuideFragment fragment = new UserGuideFragment();
        fragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_user_guide, container, false);

        return super.onCreateView(view);
    }

    @Override
    public void init(View layout)
    {
        toolBar = (Toolbar) layout.findViewById(R.id.main_toolbar);
        pagerUserGuide = (ViewPager) layout.findViewById(R.id.pagerUserGuide);
        linearPagerIndicatorContainer = (LinearLayout) layout.findViewById(R.id.linearPagerIndicatorContainer);
    }

    @Override
    public void initializeData()
    {
        behavior = UserGuideBehavior.getInstance(getContext());
    }

    @Override
    public void setDrawConfig()
    {
        new TopHeaderBar(((AppCompatActivity) getActivity()),
                behavior.getTopHeaderBarItemList()).initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener()
                {
                    @Override
                    public void onHeaderBarItemClick(View view, Target target)
                    {
                        // Toolbar targets go to the host activity, which decides which slot or
                        // screen loads them.
                        eventInterface.onViewLoad(target);
                    }
                });

        // The indicator array must be rebuilt before highlighting, because resetPagerIndicator
        // loops over the array that preparePagerUi creates; index 0 starts selected to match the
        // pager's first page.
        preparePagerUi();
        resetPagerIndicator(0);
    }

    private void preparePagerUi()
    {
        // Dots left from an earlier run are cleared first, so calling this again does not double
        // the row.
        linearPagerIndicatorContainer.removeAllViews();
        // One dot per guide image, taken from the same array the adapter pages through, so the dot
        // count matches the page count.
        int images = behavior.getImages().length;
        pagerIndicators = new ImageView[images];
        for (int i = 0; i < images; i++)
        {
            pagerIndicators[i] = new ImageView(getContext());

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // 5 dp converted to pixels for the left and right margins, giving 10 dp between
            // neighbouring dots.
            int margins = Behavior.dpToPx(getContext(), 5);

            pagerIndicators[i].setBackgroundResource(R.drawable.shape_pager_dot);

            lParams.setMargins(margins, 0, margins, 0);
            pagerIndicators[i].setLayoutParams(lParams);
            linearPagerIndicatorContainer.addView(pagerIndicators[i]);
        }
    }

    /**
     * Highlights only the dot at selectedPosition and resets the others. For example, with 3
     * images and position 1, dots 0 and 2 get the plain shape and dot 1 the selected shape. A
     * position outside the range leaves every dot plain.
     */
    private void resetPagerIndicator(int selectedPosition)
    {
        for (int i = 0; i < pagerIndicators.length; i++)
        {
            if (selectedPosition == i)
            {
                pagerIndicators[i].setBackgroundResource(R.drawable.shape_selected_pager_dot);
            }
            else
            {
                pagerIndicators[i].setBackgroundResource(R.drawable.shape_pager_dot);
            }
        }
    }

    @Override
    public void setInitConfig()
    {
        adapter = new UserGuideAdapter(getContext(), behavior.getImages());
        pagerUserGuide.setAdapter(adapter);
    }

    @Override
    public void setEvents()
    {
        pagerUserGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Only selection changes matter; the scroll callbacks are left empty on purpose.
                resetPagerIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // TabletViewEventInterface.
        eventInterface = ((TabletViewEventInterface) context);
    }
}
