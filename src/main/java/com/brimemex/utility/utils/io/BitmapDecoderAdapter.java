/*
 * No-op BitmapDecodeListener: decoding returns null and completion does nothing, so subclasses
 * override only the callbacks they need.
 */
package com.brimemex.utility.utils.io;

import android.graphics.drawable.BitmapDrawable;

public class BitmapDecoderAdapter<E> implements BitmapDecoderTask.BitmapDecodeListener<E> {
    @Override
    public BitmapDrawable onBitmapDecode(E data) {
        return null;
    }

    @Override
    public void onBitmapDecodeComplete(BitmapDrawable bitmapDrawable) {

    }
}
