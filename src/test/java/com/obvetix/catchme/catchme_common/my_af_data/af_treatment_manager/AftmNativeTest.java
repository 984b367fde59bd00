/*
 * Walks the three sections of the native treatment manager on a phone with fixed answers, and
 * checks the texts, medication choices and "More info" pages each section shows. text reads a
 * TextView's content. popUp clicks a button, takes the pop-up fragment, checks that its page file
 * exists in the assets, closes it and returns the file name.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.hcp.Fixtures;
import com.obvetix.catchme.hcp.Launch;
import com.obvetix.catchme.hcp.MainActivity;
import com.obvetix.catchme.hcp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native AF treatment manager (AFTM_NATIVE) without a patient (user mode 8), on a phone. */
@RunWith(RobolectricTestRunner.class)
public class AftmNativeTest {

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the pop-up behind a "More info" button and returns the page it loaded, after checking the page exists. */
    static String popUp(MainActivity activity, int button) throws Exception {
        Fixtures.clickAll(Fixtures.screen(activity), button);
        Launch.settle();
        WebViewDialogueFragement popUp = (WebViewDialogueFragement) activity.getSupportFragmentManager().findFragmentByTag("TAG");
        // Robolectric's shadow reports the last URL the pop-up's WebView loaded.
        String url = shadowOf(popUp.contentWebView).getLastLoadedUrl();
        // Opening the asset throws if the page is not packaged, which fails the test.
        activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
        popUp.getView().findViewById(R.id.button2).performClick();
        Launch.settle();
        // Only the file name after the last slash is returned, such as ENAS5194_8.2.0.0.html.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    @Test
    public void answersTheThreeTherapiesWithoutAPatient() throws Exception {
        // false starts the app on a phone layout.
        MainActivity activity = Launch.start(false);
        // The user mode goes as text in the target's extra.
        activity.onViewLoad(new Target("AFTM_NATIVE", "8"));
        Launch.settle();
        View screen = Fixtures.screen(activity);
        // The end button stays disabled when the screen opens.
        assertFalse(screen.findViewById(R.id.btnEndAFSection).isEnabled());

        // Stroke prevention: a man of 70, 80 kg, creatinine 80 µmol/L, no other risk factor.
        Fixtures.clickAll(screen, R.id.radSexMale, R.id.radCongestiveHFNo, R.id.radHyperControlledNo, R.id.radHyperUncontrolledNo,
                R.id.radStrokePrevDiabetesNo, R.id.radPriorStrokeNo, R.id.radVascularDiseaseNo, R.id.radUnsableINRNo,
                R.id.radAlcoholAcessNo, R.id.radAntiplateletsNo, R.id.radChronicKidneyDisNo, R.id.radModMitralStenosisNo,
                R.id.radPriorBleedNo);
        Fixtures.type(screen, R.id.etStrokePrevAge, "70");
        Fixtures.type(screen, R.id.etStrokePrevWeight, "80");
        Fixtures.type(screen, R.id.etStrokePrevSerum, "80");
        // Age 70 is the one risk factor and counts one point.
        assertEquals("Score Risk: 1", text(screen, R.id.txtStrokePrevResultOne));
        assertTrue(text(screen, R.id.txtStrokePrevResultTwo).endsWith("Non-modifiable risk factors:\n - Age"));
        assertTrue(text(screen, R.id.txtAntiCogResult).contains("Apixaban 5 mg twice daily, dabigatran 150 mg twice daily"));
        // Adding the entry at index 0 of the stroke picker yields Apixaban.
        assertEquals("[Apixaban]", Fixtures.addAftmMedication(screen, R.id.llAddMedStroke, R.id.recyclerMedStroke, 0).toString());
        assertEquals("ENAS5194_8.2.0.0.html", popUp(activity, R.id.moreInfoSP1));
        assertEquals("ENAS5194_8.3.0.0.html", popUp(activity, R.id.moreInfoSP2));

        // Rate control: troubled by symptoms (mEHRA 2b), long-term control, 120/min, LVEF not reduced.
        Fixtures.clickAll(screen, R.id.btnNextAFSection);
        // The next button reveals the rate-control section.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_rate_control).getVisibility());
        Fixtures.clickAll(screen, R.id.radSympNotAffectedYes, R.id.radSympTroubledYes, R.id.radSympAffectedNo, R.id.radRateKindLongTerm, R.id.radLvefNo);
        Fixtures.type(screen, R.id.heartRate, "120");
        // The answers yes, yes and no to the symptom questions give mEHRA 2b.
        assertTrue(text(screen, R.id.txtResultSymptom).endsWith("(mEHRA Score 2b)"));
        // With 120/min and LVEF not reduced, the rate advice offers the three drug classes.
        assertTrue(text(screen, R.id.resultRateControl).contains("Give diltiazem/verapamil or beta-blocker or digoxin"));
        assertEquals("[Bisoprolol]", Fixtures.addAftmMedication(screen, R.id.llAddMedRate, R.id.recyclerMedRate, 0).toString());
        assertEquals("ENAS5194_9.2.0.0.html", popUp(activity, R.id.moreInfoRate));

        // Rhythm control: no structural heart disease, flecainide tried.
        Fixtures.clickAll(screen, R.id.btnNextAFSection);
        Fixtures.clickAll(screen, R.id.radNoneMinimal, R.id.radAmiodaroneNo, R.id.radDronedaroneNo, R.id.radFlecainideYes,
                R.id.radPropafenoneNo, R.id.radSotalolNo, R.id.radCatheterNo);
        // With flecainide the only drug tried, the result opens with one drug tried.
        assertTrue(text(screen, R.id.resultRhythmControl).startsWith("One antiarrhythmic drug has been tried"));
        // Index 2 in the rhythm picker is Flecainide.
        assertEquals("[Flecainide]", Fixtures.addAftmMedication(screen, R.id.llAddMedRhythm, R.id.recyclerMedRhythm, 2).toString());
        assertEquals("ENAS5194_10.1.2.0.html", popUp(activity, R.id.moreInfoRhyC));

        Fixtures.clickAll(screen, R.id.btnCancelAFSection);
        Launch.settle();
        // Cancel returns the master container to the home view.
        assertEquals("HOME_VIEW", activity.getSupportFragmentManager().findFragmentById(R.id.layoutMasterViewContainer).getTag());
    }
}
