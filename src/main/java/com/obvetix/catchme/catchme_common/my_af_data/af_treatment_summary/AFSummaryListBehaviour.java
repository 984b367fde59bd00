/*
 * Lazily builds one shared TopHeaderBehavior from the AF summary behaviour file, which supplies
 * header items; its item-click callback does nothing.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary;

import android.content.Context;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.io.IOException;

import org.json.JSONException;

public class AFSummaryListBehaviour extends TopHeaderBehavior implements AfSummaryClickListener
{
    private static AFSummaryListBehaviour instance;
    private AFSummaryListBehaviour (Context context) throws JSONException, IOException
    {
        super(context, ConstantsPaths.getAfSummaryBehaviorFile(context));
    }

    public static AFSummaryListBehaviour getInstance(Context context)
    {
        // If loading throws JSONException or IOException, the trace is printed, instance stays
        // null and null is returned; the next call tries again.
        if(instance==null)
        {
            try
            {
                instance=new AFSummaryListBehaviour(context);
            }
            catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return instance;
    }

    @Override
    public void onItemClick(String date)
    {

    }

    /**
     * Dropping the instance makes the next getInstance reload the behaviour file with that
     * caller's context.
     */
    public void clear(){
        instance = null;
    }
}
