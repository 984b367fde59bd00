package com.obvetix.catchme.catchme_common.user_guide;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lazily created behaviour of the user guide: its header and the guide's image file names, in
 * page order.
 */
public class UserGuideBehavior extends TopHeaderBehavior {
    private static final String IMAGES = "images";
    private static UserGuideBehavior instance;
    private String[] images;

    private UserGuideBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getUserGuideBehaviorFile(context));
        JSONArray imagesArray = rootJsonObject.getJSONArray(IMAGES);
        images = new String[imagesArray.length()];
        for (int i = 0; i < imagesArray.length(); i++) {
            images[i] = imagesArray.getString(i);
        }
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static UserGuideBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new UserGuideBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public String[] getImages() {
        return images;
    }
}
