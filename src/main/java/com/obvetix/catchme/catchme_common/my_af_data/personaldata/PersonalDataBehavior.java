package com.obvetix.catchme.catchme_common.my_af_data.personaldata;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

/**
 * Lazily created header behaviour of the personal data screen, loaded from the file named by ConstantsPaths.
 */
public class PersonalDataBehavior extends TopHeaderBehavior {
    private static PersonalDataBehavior instance;

    private PersonalDataBehavior(Context context) throws JSONException, IOException {
        super(context, ConstantsPaths.getPersonalDataBehaviorFile(context));
    }

    /**
     * Returns null when the file cannot be read or parsed; the next call then tries again.
     */
    public static PersonalDataBehavior getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new PersonalDataBehavior(context);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }
}
