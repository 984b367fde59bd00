/*
 * Supplies ViewPager pages from an array of layout resources and wraps each page in a vertically
 * scrolling ScrollView. In modes 3 and 6 it shows one page that stacks every layout in order with
 * its top question hidden, and mode 6 also disables input. Each ScrollView is added to the
 * container and returned as the page key, which isViewFromObject matches by identity and
 * destroyItem removes.
 */
package com.obvetix.catchme.catchme_common.my_af_data.further_info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;

public class PagerAdapter extends android.support.v4.view.PagerAdapter {
    private Context context;
    private int[] layouts;
    private LayoutInflater inflater;

    /**
     * Only the values 3 and 6 change behaviour; any other value gives one page per layout.
     */
    private int userMode;

    public PagerAdapter(Context context, int[] layouts, int userMode) {
        this.context = context;
        this.layouts = layouts;
        this.inflater = LayoutInflater.from(context);
        this.userMode = userMode;
    }

    @Override
    public int getCount() {
        // Must agree with instantiateItem, which puts all layouts on this single page.
        if (userMode == 3 || userMode == 6)
            return 1;
        return layouts.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v;
        ScrollView rootLayout;

        // position is ignored here, since only position 0 exists in these modes.
        if (userMode == 3 || userMode == 6) {
            LinearLayout scrollViewGroup = new LinearLayout(context);
            scrollViewGroup.setOrientation(LinearLayout.VERTICAL);
            scrollViewGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // Inflated without a parent, so the XML root's layout attributes are not applied.
            for (int layoutId : layouts) {
                //inflate layout,
                View view = inflater.inflate(layoutId, null);
                // hide the question at the top of each layout
                View textView = view.findViewById(R.id.textViewHaveYouEverHad);
                if (textView != null)
                    textView.setVisibility(View.GONE);

                scrollViewGroup.addView(view);
            }

            rootLayout = prepareScrollView();
            rootLayout.addView(scrollViewGroup);
            // Runs after every layout is added, so disabling reaches all their fields.
            if (userMode == 6) {
                // disable input fields in this mode
                ConstantsMethods.enableInputFields(rootLayout, false);
            }
        } else {
            //inflate layout,
            v = inflater.inflate(layouts[position], container, false);
            rootLayout = prepareScrollView();
            rootLayout.addView(v);
        }

        container.addView(rootLayout);

        return rootLayout;
    }

    private ScrollView prepareScrollView() {
        ScrollView rootLayout = new ScrollView(context);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setVerticalScrollBarEnabled(true);
        return rootLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
