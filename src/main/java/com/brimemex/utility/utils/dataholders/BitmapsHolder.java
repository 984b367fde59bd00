/*
 * Keeps decoded bitmaps in one process-wide LruCache and puts them on views, using a headless
 * Fragment that is retained across configuration changes. findOrCreateBitmapHolder must run first,
 * because it stores the Activity that extractKey, the decoding tasks and the drawable wrappers all
 * use. Each lookup first turns the path into a key with extractKey; only paths containing
 * "<package>/files" get a key, so other paths are never cached. A cache miss either starts a
 * BitmapDecoderTask that fills the cache and sets the view when it completes, or, in the
 * loadBitmapSynch variants, decodes on the calling thread. The first bitmap stored under a key
 * stays until the cache evicts it.
 */
package com.brimemex.utility.utils.dataholders;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.brimemex.utility.utils.graphics.ResourceManager;
import com.brimemex.utility.utils.io.BitmapDecoderAdapter;
import com.brimemex.utility.utils.io.BitmapDecoderTask;
import com.brimemex.utility.utils.io.BitmapsManager;

import java.io.IOException;
import java.io.InputStream;

public class BitmapsHolder extends Fragment {

    /**
     * Fragment tag used to find the existing holder, so each activity gets one instance.
     */
    private final static String TAG = "BitmapHolder";
    /* data being saved */
    private static LruCache<String, Bitmap> bitmapsMemoryCache;

    public BitmapsHolder() {

        // A cache that already holds entries is kept, so a new instance does not drop bitmaps that
        // are already decoded; a null or empty cache is replaced.
        if (bitmapsMemoryCache != null && bitmapsMemoryCache.size() > 0) {
            return;
        }
        // Budget in kilobytes is an eighth of the max heap in kilobytes, e.g. a 256 MB heap gives
        // 32768.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        bitmapsMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                if (bitmap != null) {
                    // For example, a 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes and counts as
                    // 3906 KB against the budget.
                    return bitmap.getByteCount() / 1024;
                }
                return 0;
            }
        };
    }

    /**
     * After this, a holder must be constructed again before any save or retrieve call, because
     * those methods use the cache without a null check.
     */
    public static void reset() {
        bitmapsMemoryCache = null;
    }


    //*** caller
    private static Activity activity;

    /**
     * Stores the activity in a static field, which every other static method reads, and reuses the
     * fragment registered under TAG if there is one.
     */
    public static BitmapsHolder findOrCreateBitmapHolder(Activity activity) {
        BitmapsHolder.activity = activity;
        BitmapsHolder bitmapsHolder = (BitmapsHolder) activity.getFragmentManager().findFragmentByTag(TAG);

        if (bitmapsHolder == null) {
            bitmapsHolder = new BitmapsHolder();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            activity.getFragmentManager().beginTransaction().add(bitmapsHolder, TAG).commitAllowingStateLoss();
        }
        return bitmapsHolder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance alive across configuration changes such as rotation.
        setRetainInstance(true);
    }

    //*** bitmaps save and retrieve

    public static void saveBitmap(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        key = extractKey(key);
        // paths outside the app files directory are not cached
        if (key == null) {
            return;
        }
        // The first bitmap stored under a key wins, and later saves of the same key are ignored.
        if (bitmapsMemoryCache.get(key) == null) {
            bitmapsMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns null both on a cache miss and for paths outside the files directory.
     */
    public static Bitmap retrieveBitmap(String key) {
        if (extractKey(key) != null) {
            return bitmapsMemoryCache.get(extractKey(key));
        }
        return null;
    }


    /**
     * A cache hit sets the view at once; a miss decodes in the background, passing the sample size
     * to the task as a string.
     */
    public static <E extends View> void setBitmap(final E image, final String key, int sampleSize) {
        
        Bitmap b = retrieveBitmap(key);
        if (b == null) {
            new BitmapDecoderTask<String>(activity, new BitmapDecoderAdapter<String>() {

                @Override
                public void onBitmapDecodeComplete(BitmapDrawable bitmapDrawable) {
                    if (bitmapDrawable != null && image != null) {

                        // The ImageView's own drawable is cleared before the decoded bitmap is
                        // handed to ResourceManager.
                        if (image instanceof ImageView) {
                            ((ImageView) image).setImageDrawable(null);
                        }
                        ResourceManager.setDrawable(image, new BitmapDrawable(activity.getResources(), bitmapDrawable.getBitmap()));
                    }
                    if (bitmapDrawable != null) {
                        // Caches the result even when the view is null, so a later call for the
                        // same path is a hit.
                        saveBitmap(key, bitmapDrawable.getBitmap());
                    }

                }
            }).execute(key, String.valueOf(sampleSize));

        } else {
            ResourceManager.setDrawable(image, new BitmapDrawable(activity.getResources(), b));
        }
    }

    

    /**
     * Reads straight from the app's assets and never reads or writes the cache; it uses the given
     * Context rather than the stored activity.
     */
    public static <E extends View> void setBitmapWithoutCache(final Context context, final E image, final String assetPath) {

        new BitmapDecoderTask<String>(context, new BitmapDecoderAdapter<String>() {

            @Override
            public BitmapDrawable onBitmapDecode(String input) {
                // A failed asset read gives a null bitmap, which is still wrapped in a non-null
                // drawable.
                Bitmap bitmap = getBitmapFromAsset(context, assetPath);
                return new BitmapDrawable(context.getResources(), bitmap);
            }

            @Override
            public void onBitmapDecodeComplete(BitmapDrawable bitmapDrawable) {
                if (bitmapDrawable != null && image != null) {
                    // An ImageView gets the bitmap as its image; any other view goes through
                    // ResourceManager.
                    if (image instanceof ImageView) {
                        ((ImageView) image).setImageBitmap(bitmapDrawable.getBitmap());
                    } else {
                        ResourceManager.setDrawable(image, bitmapDrawable);
                    }
                }
            }
        }).execute();
    }

    /**
     * A null key is ignored here, unlike the other entry points, which would fail in extractKey.
     */
    public static <E extends View> void setBitmap(final E image, final String key) {
        if (key != null) {
            setBitmapWithoutBound(image, key);
        }
    }
    
    

    /**
     * Same as the sampled setBitmap, but the task gets only the key and no sample size.
     */
    public static void setBitmapWithoutBound(final View image, final String key) {
        Bitmap b = retrieveBitmap(key);
        if (b == null) {
            new BitmapDecoderTask<String>(activity, new BitmapDecoderAdapter<String>() {
                @Override
                public void onBitmapDecodeComplete(BitmapDrawable bitmapDrawable) {
                    if (bitmapDrawable != null && image != null) {
                        // Here ResourceManager is called first and the ImageView drawable is
                        // cleared afterwards, the reverse of the sampled version.
                        ResourceManager.setDrawable(image, bitmapDrawable);
                        if (image instanceof ImageView) {
                            ((ImageView) image).setImageDrawable(null);
                        }
                    }
                    if (bitmapDrawable != null) {
                        saveBitmap(key, bitmapDrawable.getBitmap());
                    }
                }
            }).execute(key);

        } else {
            ResourceManager.setDrawable(image, new BitmapDrawable(activity.getResources(), b));
            if (image instanceof ImageView) {
                ((ImageView) image).setImageDrawable(null);
            }
        }
    }

    
    /**
     * Acts only on a cache hit; on a miss nothing is decoded and the view is left as it is.
     */
    public void setNinePathBitmapWithoutBound(final View image, final String key) {
        Bitmap b = retrieveBitmap(key);
        if (b != null) {

            ResourceManager.setDrawable(image, BitmapsManager.getNinePatchDrawable(activity.getResources(), b));
            if (image instanceof ImageView) {
                ((ImageView) image).setImageDrawable(null);
            }
        }
    }

    /**
     * Runs a task with the caller's listener and no parameters, so the listener must supply its
     * own input.
     */
    public void doBitmapTask(BitmapDecoderTask.BitmapDecodeListener bitmapDecodeListener) {
        new BitmapDecoderTask<String>(activity, bitmapDecodeListener).execute();
    }


    /**
     * Warms the cache for a path without touching any view.
     */
    public static void loadBitmap(final String key) {
        Bitmap b = retrieveBitmap(key);
        if (b == null) {
            new BitmapDecoderTask<String>(activity, new BitmapDecoderAdapter<String>() {
                @Override
                public void onBitmapDecodeComplete(BitmapDrawable bitmapDrawable) {

                    if (bitmapDrawable != null) {
                        saveBitmap(key, bitmapDrawable.getBitmap());
                    }
                }
            }).execute(key);
        }
    }


    
    /**
     * Decodes on the calling thread on a miss and skips decoding for keys containing "null/"; the
     * returned drawable can wrap a null bitmap.
     */
    public static BitmapDrawable loadBitmapSynch(final String key) {
        Bitmap b = retrieveBitmap(key);
        if (b == null && !key.contains("null/")) {
            b = BitmapsManager.decodeSampledBitmapDrawable(activity.getResources(), key).getBitmap();
            if (b != null) {

                saveBitmap(key, b);
            }
        }
        return new BitmapDrawable(activity.getResources(), b);
    }

    /**
     * Like loadBitmapSynch(key) but without the "null/" check.
     */
    public static BitmapDrawable loadBitmapSynchWithoutBound(final String key) {
        Bitmap b = retrieveBitmap(key);
        if (b == null) {
            b = BitmapsManager.decodeSampledBitmapDrawable(activity.getResources(), key).getBitmap();
            if (b != null) {
                saveBitmap(key, b);
            }
        }
        return new BitmapDrawable(activity.getResources(), b);
    }

    /**
     * On a miss, decodes with a size limit given in dp.
     */
    public static BitmapDrawable loadBitmapSynch(final String key, final int MaxSizeInDp) {
        Bitmap b = retrieveBitmap(key);
        if (b == null) {
            b = BitmapsManager.decodeSampledBitmapDrawableInDp(activity.getResources(), key, MaxSizeInDp).getBitmap();
            if (b != null) {
                saveBitmap(key, b);
            }
        }
        return new BitmapDrawable(activity.getResources(), b);
    }

    public static BitmapDrawable loadBitmapSynch(final String key, final int width, final int height) {

        Bitmap b = retrieveBitmap(key);
        if (b == null) {
            // The decoded bitmap is wrapped in a drawable only so that getBitmap can unwrap it
            // again.
            b = new BitmapDrawable(activity.getResources(), BitmapsManager.decodeSampledBitmap(key, width, height)).getBitmap();
            if (b != null) {
               
                saveBitmap(key, b);
            }
        }
        return new BitmapDrawable(activity.getResources(), b);
    }


    /**
     * For package com.example.app, "/data/user/0/com.example.app/files/img/a.png" becomes
     * "com.example.app/files/img/a.png", so different absolute prefixes map to the same key.
     */
    public static String extractKey(String key) {
        String path = activity.getPackageName() + "/files";
        if (key.indexOf(path) != -1) {
            key = key.substring(key.indexOf(path));
        } else {
            key = null;
        }
        return key;
    }
    
    

    /**
     * The key is used only for caching, so base64 images get cached only when the key points under
     * the files directory.
     */
    public Bitmap decodeImageFromBase64(final String key, String encodedImage) {
        Bitmap bitmap = retrieveBitmap(key);
        if (bitmap == null) {
            // Base64.decode throws IllegalArgumentException on malformed input, while
            // decodeByteArray returns null for bytes it cannot decode.
            byte[] decodedImage = Base64.decode(encodedImage, Base64.DEFAULT);
            Bitmap decodedByteImage = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);
            bitmap = decodedByteImage;
            if (decodedByteImage != null) {
                saveBitmap(key, bitmap);
            }
        }
        return bitmap;
    }
    
    

    /**
     * On a miss, the encoded string is given to the task, and onBitmapDecode below decodes it
     * through decodeImageFromBase64.
     */
    public void setBitmapWithoutBoundFromBase64(final View image, final String key, String encodingImage) {
        Bitmap b = retrieveBitmap(key);
        if (b == null) {
            new BitmapDecoderTask<String>(activity, encodingImage, new BitmapDecoderAdapter<String>() {
                @Override
                public void onBitmapDecodeComplete(BitmapDrawable bitmapDrawable) {
                    if (bitmapDrawable != null && image != null) {
                        ResourceManager.setDrawable(image, bitmapDrawable);
                        if (image instanceof ImageView) {
                            ((ImageView) image).setImageDrawable(null);
                        }
                    }
                    if (bitmapDrawable != null) {
                        // decodeImageFromBase64 usually cached this bitmap already, and saveBitmap
                        // keeps the existing entry.
                        saveBitmap(key, bitmapDrawable.getBitmap());
                    }
                }
                @Override
                public BitmapDrawable onBitmapDecode(String  encodedImage) {
                    // The fragment's getResources needs this holder to be attached to an activity
                    // when the task calls it.
                    return new BitmapDrawable(BitmapsHolder.this.getResources(), BitmapsHolder.this.decodeImageFromBase64(key, encodedImage));
                }
            }).execute();

        } else {
            ResourceManager.setDrawable(image, new BitmapDrawable(activity.getResources(), b));
            if (image instanceof ImageView) {
                ((ImageView) image).setImageDrawable(null);
            }
        }
    }
    
    /**
     * Returns null if the asset cannot be opened or decoded; the IOException is only printed.
     */
    public static Bitmap getBitmapFromAsset(Context context, String assetPath) {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(assetPath);
            try {
                bitmap = BitmapFactory.decodeStream(istr);
            } finally {
                // The inner finally closes the stream even when decoding throws.
                istr.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
