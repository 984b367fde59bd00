/*
 * Checks the rules of the native treatment manager at their edges. open starts the app on a phone
 * or tablet, loads the screen without a patient and returns its fragment. The first test sets the
 * presenter's fields directly for every answer combination, the second types values into the
 * screen, and the third presses a header item.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import static com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager.AftmNativeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.hcp.Fixtures;
import com.obvetix.catchme.hcp.Launch;
import com.obvetix.catchme.hcp.MainActivity;
import com.obvetix.catchme.hcp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the native AF treatment manager rests on: the anticoagulant code, the bleeding risk factors, the rhythm-control result, the header. */
@RunWith(RobolectricTestRunner.class)
public class AftmRulesTest {

    static FragmentAFTM open(boolean tablet) {
        MainActivity activity = Launch.start(tablet);
        activity.onViewLoad(new Target("AFTM_NATIVE", "8"));
        Launch.settle();
        // The fragment is found by the same tag that serves as the target id.
        return (FragmentAFTM) activity.getSupportFragmentManager().findFragmentByTag("AFTM_NATIVE");
    }

    /** Every code the presenter computes has its recommendation in ChoiceOfAnticoagulant.json, every answer its rhythm text. */
    @Test
    public void everyAnswerHasItsRecommendation() {
        FragmentAFTM screen = open(false);
        AFTMPresenter presenter = screen.presenter;
        StrokePrevention p = presenter.strokePrevention;
        // The creatinine unit stays fixed at 1 for all combinations.
        p.creatinineUnit = 1;
        // Twelve bits give 4096 combinations: bits 0 to 5 set the yes/no answers, bit 6 the
        // weight, bit 7 the creatinine, bits 8-9 pick one of four ages and bits 10-11 one of four
        // eGFR values. For example, 1025 sets bits 0 and 10, so sex is 1, age 50, weight 80,
        // creatinine 1.0 and eGFR 40.
        for (int answers = 0; answers < 1 << 12; answers++) {
            p.sex = answers & 1;
            p.congestiveHF = answers >> 1 & 1;
            p.hypertensionUncon = answers >> 2 & 1;
            p.diabetesMellitus = answers >> 3 & 1;
            p.priorStroke = answers >> 4 & 1;
            p.moderateToMitral = answers >> 5 & 1;
            p.weight = (answers >> 6 & 1) == 1 ? 55 : 80;
            p.serumCreatinine = (answers >> 7 & 1) == 1 ? 1.8f : 1.0f;
            p.age = new int[]{50, 70, 77, 85}[answers >> 8 & 3];
            p.egfr = new float[]{20, 40, 60, 90}[answers >> 10 & 3];
            String code = presenter.getAntiCoagulationResult();
            // The computed code must be a key of resultMapping, and the assertion message names
            // the failing code.
            assertNotNull(code, p.resultMapping.get(code));
            // Rendering the same answers must also produce text.
            presenter.calculateStrokePrevention();
            assertFalse(code, text(screen.getView(), R.id.txtAntiCogResult).isEmpty());
        }
        RhythmControl r = presenter.rhythmControl;
        // 3 << 7 is 384 values: bits 0 to 5 set the six yes/no fields, bit 6 picks an EHRA of 1 or
        // 22, and answers >> 7 runs from 0 to 2, so fluid overload is 1, 2 or 3. For example, 200
        // gives overload 2, propafenone 1 and EHRA 1.
        for (int answers = 0; answers < 3 << 7; answers++) {
            r.signsOfFluidOverload = 1 + (answers >> 7);
            r.amiodarone = answers & 1;
            r.dronedorone = answers >> 1 & 1;
            r.flecainide = answers >> 2 & 1;
            r.propafenone = answers >> 3 & 1;
            r.soltalol = answers >> 4 & 1;
            r.catheterAblation = answers >> 5 & 1;
            presenter.ehraScore = (answers >> 6 & 1) == 1 ? 1 : 22;
            presenter.calculateRhythmControl();
            assertFalse("answers " + answers, text(screen.getView(), R.id.resultRhythmControl).isEmpty());
        }
    }

    /** A creatinine typed in µmol/L above 1.5 mg/dl with a weight of 60 kg lowers the dose; age counts from 65 for bleeding, twice from 75 for stroke. */
    @Test
    public void creatinineWeightAndAgeAsTyped() {
        View screen = open(false).getView();
        Fixtures.clickAll(screen, R.id.radSexMale, R.id.radCongestiveHFNo, R.id.radHyperUncontrolledNo, R.id.radStrokePrevDiabetesNo,
                R.id.radPriorStrokeNo, R.id.radVascularDiseaseNo, R.id.radUnsableINRNo, R.id.radAlcoholAcessNo,
                R.id.radAntiplateletsNo, R.id.radChronicKidneyDisNo, R.id.radModMitralStenosisNo, R.id.radPriorBleedNo);
        Fixtures.type(screen, R.id.etStrokePrevAge, "70");
        Fixtures.type(screen, R.id.etStrokePrevWeight, "55");
        // 150 µmol/L is about 1.7 mg/dl (150 / 88.4), above the 1.5 limit.
        Fixtures.type(screen, R.id.etStrokePrevSerum, "150");
        assertTrue(text(screen, R.id.txtAntiCogResult), text(screen, R.id.txtAntiCogResult).contains("apixaban 2.5 mg twice daily"));

        Fixtures.type(screen, R.id.etStrokePrevAge, "63");
        // At 63 the bleeding text lists no age factor.
        assertEquals("Bleeding risk", text(screen, R.id.txtStrokePrevResultTwo));
        Fixtures.type(screen, R.id.etStrokePrevAge, "65");
        assertTrue(text(screen, R.id.txtStrokePrevResultTwo).endsWith(" - Age"));
        // From 75 the age counts two points.
        Fixtures.type(screen, R.id.etStrokePrevAge, "75");
        assertEquals("Score Risk: 2", text(screen, R.id.txtStrokePrevResultOne));
    }

    /** The header's PDF item belongs to the web manager: on a tablet it must not close the native one. */
    @Test
    public void tabletHeaderPdfItemKeepsTheScreen() throws Exception {
        FragmentAFTM screen = open(true);
        MainActivity activity = (MainActivity) screen.getActivity();
        Fixtures.clickHeader(activity, "OPE_SHARE_PDF");
        // The tablet puts the screen in the details container, which must still show it after the
        // click.
        assertEquals("AFTM_NATIVE", activity.getSupportFragmentManager().findFragmentById(R.id.layoutDetailsViewContainer).getTag());
    }
}
