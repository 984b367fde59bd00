/*
 * Opens the AF treatment manager web page on a phone and shares its PDF. The share icon asks the
 * page for data through javascript. Because Robolectric runs no script, the test calls the page's
 * Android bridge itself with PAGE_JSON. The bridge's handling is then checked by the started send
 * intent and by the text of the PDF written to the temp folder.
 */
package com.obvetix.catchme.hcp.aftm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.hcp.Fixtures;
import com.obvetix.catchme.hcp.Launch;
import com.obvetix.catchme.hcp.MainActivity;
import com.obvetix.catchme.hcp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The web AF treatment manager (AFTM_VIEW) on a phone and its PDF, shared by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AftmWebTest {

    /** What the page's getPDFDataAndroid() hands to Android.getPDFExportData with Apixaban and Bisoprolol ticked. */
    static final String PAGE_JSON = ("{'reportHeader':'AF - Atrial Fibrillation','reportSubHeader':'AF Treatment Manager Summary:',"
            + "'strokePreventionTherapy':{'title':'Stroke prevention therapy','medications_column_names':['Name','Dose','When','Since'],"
            + "'medications':[{'name':'Apixaban','dose':'5 mg','when':'twice daily','since':'01/2024'}]},"
            + "'rateControl':{'title':'Rate control therapy','medications_column_names':['Name','Dose','When','Since'],"
            + "'medications':[{'name':'Bisoprolol','dose':'2.5 mg','when':'morning','since':''}]},"
            + "'rhythmTherapy':{'title':'Rhythm control therapy','medications_column_names':['Name','Dose','When','Since'],'medications':[]},"
            + "'otherMedications':{'title':'Other medications','medications_column_names':['Name','Dose','When','Since'],'medications':[]},"
            + "'commentHeader':'Next steps/comments','comments':'Check kidney function'}").replace('\'', '"');

    @Test
    public void phoneShowsTheManagerAndMailsItsPdf() throws Exception {
        MainActivity activity = Launch.start(false);
        activity.onViewLoad(new Target("AFTM_VIEW", ""));
        Launch.settle();
        // On a phone the manager fills the master container.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMasterViewContainer).getVisibility());
        WebView page = Fixtures.screen(activity).findViewById(R.id.webViewAFTM);
        // The page is loaded from the AFTM asset folder.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/AFTM/Html/treatment_manager.html"));

        Fixtures.clickHeader(activity, "OPE_SHARE_PDF");
        // The share icon's only visible effect is this javascript call; the PDF appears only once
        // the bridge is answered.
        assertEquals("javascript:getPDFDataAndroid()", shadowOf(page).getLastLoadedUrl());
        // The page answers through its bridge (Robolectric's WebView runs no JavaScript).
        ((AFTMFragment.SharePdfJSInterface) shadowOf(page).getJavascriptInterface("Android")).getPDFExportData(PAGE_JSON);

        // The send intent is read from the application's shadow, where it is recorded.
        Intent mail = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("content://com.obvetix.catchme.hcp.fileprovider/pdf/AFTreatmentSummary.pdf",
                mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The PDF file name matches the attached Uri's last segment.
        String pdf = Fixtures.pdfText(new File(ConstantsPaths.getTempPdfPath(activity), "AFTreatmentSummary.pdf"));
        // Each of these values comes from PAGE_JSON and must survive into the PDF text; the empty
        // since of Bisoprolol is not checked.
        for (String text : new String[]{"Stroke prevention therapy", "Apixaban", "5 mg", "Bisoprolol", "Check kidney function"})
            assertTrue(text + " in " + pdf, pdf.contains(text));
    }
}
