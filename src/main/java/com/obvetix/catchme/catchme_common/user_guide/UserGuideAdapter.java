/*
 * Supplies a ViewPager with one image page per file name in the given array. Each page's ImageView
 * is built on demand and its bitmap is loaded from the user-guide images directory. A page is
 * added to the container when created and removed when destroyed. The page view itself serves as
 * the key object the pager compares against.
 */
package com.obvetix.catchme.catchme_common.user_guide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brimemex.utility.utils.dataholders.BitmapsHolder;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

public class UserGuideAdapter extends PagerAdapter
{

    private String[] images;
    private Context context;

    public UserGuideAdapter(Context context,
            String[] images)
    {
        this.images = images;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ImageView imageView = prepareImage();

        // The path is the user-guide directory, a "/" separator and the file name at this
        // position, so the page order follows the array order.
        BitmapsHolder.setBitmapWithoutCache(context, imageView, ConstantsPaths.getUserGuideImagesPath(context) + "/" + images[position]);

        container.addView(imageView);
        return imageView;
    }

    private ImageView prepareImage()
    {
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return iv;
    }

    @Override
    public int getCount()
    {
        return images.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o)
    {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == o;
    }
}
