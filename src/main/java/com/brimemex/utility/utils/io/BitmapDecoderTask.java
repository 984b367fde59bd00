package com.brimemex.utility.utils.io;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

/**
 * Decodes a bitmap off the main thread and hands it to the listener on the main thread. The
 * listener's onBitmapDecode gets the input given to the constructor; when it returns null, the
 * file named by the first execute argument is decoded, with the second, if given, as sample size.
 */
public class BitmapDecoderTask<E> extends AsyncTask<String, Void, BitmapDrawable> {
    private final Resources resources;
    private final E input;
    private final BitmapDecodeListener<E> listener;

    public BitmapDecoderTask(Context context, BitmapDecodeListener<E> listener) {
        this(context, null, listener);
    }

    public BitmapDecoderTask(Context context, E input, BitmapDecodeListener<E> listener) {
        this.resources = context.getResources();
        this.input = input;
        this.listener = listener;
    }

    @Override
    protected BitmapDrawable doInBackground(String... params) {
        BitmapDrawable drawable = listener.onBitmapDecode(input);
        if (drawable == null && params.length > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (params.length > 1)
                options.inSampleSize = Integer.parseInt(params[1]);
            Bitmap bitmap = BitmapFactory.decodeFile(params[0], options);
            if (bitmap != null)
                drawable = new BitmapDrawable(resources, bitmap);
        }
        return drawable;
    }

    @Override
    protected void onPostExecute(BitmapDrawable bitmapDrawable) {
        listener.onBitmapDecodeComplete(bitmapDrawable);
    }

    public interface BitmapDecodeListener<E> {
        BitmapDrawable onBitmapDecode(E data);

        void onBitmapDecodeComplete(BitmapDrawable bitmapDrawable);
    }
}
