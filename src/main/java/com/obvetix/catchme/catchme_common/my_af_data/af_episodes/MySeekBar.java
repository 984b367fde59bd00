/*
 * SeekBar that remembers the thumb drawable passed to setThumb, so callers can read its bounds,
 * for example to place a label at the thumb.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {

    Drawable mThumb;

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumb = thumb;
    }

    public Drawable getSeekBarThumb(){
        return mThumb;
    }
}
