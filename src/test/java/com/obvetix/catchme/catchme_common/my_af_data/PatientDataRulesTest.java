/*
 * Calls the patient-data helpers and presenters directly, without any screen, and checks their
 * outputs against hand-worked values. Age and dates go through static helpers. Section statuses go
 * through a DataStatusProfile built from a server-style category object. The further information
 * and health today presenters are either used bare or wired to a proxy view that records what they
 * would show.
 */
package com.obvetix.catchme.catchme_common.my_af_data;

import static org.junit.Assert.assertEquals;

import com.obvetix.catchme.catchme_common.my_af_data.further_info.FurtherInfoPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.MyHealthTodayPresenter;
import com.obvetix.catchme.catchme_common.my_af_data.my_health_today.MyHealthTodayView;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.AgeCalculator;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * The rules the patient hub and the personal data, further information and health today screens rest on: the age,
 * the date formats, the section statuses, the user mode, pack-years, the LVEF category, creatinine and eGFR.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientDataRulesTest {

    /**
     * Returns a date the given number of years before today, shifted by plusDays and formatted in
     * the pattern, so the birthday can fall just before or just after today.
     */
    private static String ago(int years, int plusDays, String pattern) {
        return LocalDate.now().minusYears(years).plusDays(plusDays).format(DateTimeFormatter.ofPattern(pattern));
    }

    @Test
    public void ageCountsWholeYearsUpToTheBirthdayInEveryDateForm() {
        for (String pattern : new String[]{"dd-MM-yyyy", "d/MM/yyyy", "yyyy-MM-dd"}) {
            // plusDays 0 and -1 put the fortieth birthday today or yesterday, giving 40; +1 and
            // +40 put it still ahead, giving 39.
            assertEquals(pattern, 40, AgeCalculator.calculateAge(ago(40, 0, pattern)).getYears());
            assertEquals(pattern, 40, AgeCalculator.calculateAge(ago(40, -1, pattern)).getYears());
            assertEquals(pattern, 39, AgeCalculator.calculateAge(ago(40, 1, pattern)).getYears());
            assertEquals(pattern, 39, AgeCalculator.calculateAge(ago(40, 40, pattern)).getYears());
        }
    }

    @Test
    public void datesMoveBetweenScreenDatabaseAndServerForms() {
        // A single-digit day is accepted and comes out padded to two digits.
        assertEquals("1980-03-05", MyDateFormatter.getYyyyMmDdFromDdMmYyyy("5/03/1980"));
        assertEquals("05-03-1980", MyDateFormatter.getDdMmYyyyFromYyyyMmDd("1980-03-05"));
        assertEquals("02-01-2024", MyDateFormatter.getDateFromTimeStamp("2024-01-02 10:11:12"));
        assertEquals("01/2024", MyDateFormatter.getMonthYear("02-01-2024"));
        assertEquals("05/03/1980", MyDateFormatter.getBirthDateFormat(MyDateFormatter.convertToDate("1980-03-05")));
        // An empty date comes back empty instead of failing.
        assertEquals("", MyDateFormatter.getDdMmYyyyFromYyyyMmDd(""));
    }

    @Test
    public void sectionStatusIsApprovedOnlyWhenTheServerSaysSoAndTheWholeOnlyWhenAllAre() throws Exception {
        String approved = "[{\"USER_NAME\":\"p@example.com\",\"APPROVAL_STATUS\":1}]";
        String pending = "[{\"APPROVAL_STATUS\":2}]";
        // Sections come in two shapes, an array of rows or an object holding a List, and each
        // carries APPROVAL_STATUS; 1 reads as approved and 2 as new.
        JSONObject category = new JSONObject("{\"Stamm_Data\":" + approved + ",\"Further_Information\":" + pending
                + ",\"Health_Conditions\":" + approved + ",\"Health_Today\":" + approved
                + ",\"Medications\":{\"List\":[],\"APPROVAL_STATUS\":1},\"mEHRA_Score\":{\"List\":[],\"APPROVAL_STATUS\":1},"
                + "\"Stroke_Risk\":{\"List\":[],\"APPROVAL_STATUS\":2}}");
        DataStatusProfile status = DataStatusProfile.extractDataObject(category);
        assertEquals(DataStatusProfile.DATA_STATUS_APPROVED, status.calculateStatusOf("PERSONAL_DATA_VIEW"));
        assertEquals(DataStatusProfile.DATA_STATUS_APPROVED, status.calculateStatusOf("MED_VIEW"));
        assertEquals(DataStatusProfile.DATA_STATUS_NEW, status.calculateStatusOf("MY_FURTHER_INFO"));
        assertEquals(DataStatusProfile.DATA_STATUS_NEW, status.calculateStatusOf("STROKE_RIST_SCORE_LIST_VIEW"));
        // The category has no entry for the episode list, so its status is none.
        assertEquals(DataStatusProfile.DATA_STATUS_NONE, status.calculateStatusOf("AF_EPISODES_LIST"));
        // The one pending section is enough to make the whole incomplete, while seven 1s make it
        // approved.
        assertEquals(DataStatusProfile.DATA_STATUS_INCOMPLETE, status.calculateOverAllStatus());
        assertEquals(DataStatusProfile.DATA_STATUS_APPROVED, new DataStatusProfile("p", 1, 1, 1, 1, 1, 1, 1).calculateOverAllStatus());
    }

    @Test
    public void hcpEditsOwnPatientsAndOnlyViewsSharedOnes() {
        // With a first argument of 2, a second argument of 1 gives edit, 2 or 3 give view only,
        // and -1 gives a new patient.
        assertEquals(UserModes.EDIT_PATIENT_BY_HCP, UserModes.getUserMode(2, 1));
        assertEquals(UserModes.HCP_VIEWING_PATIENT, UserModes.getUserMode(2, 2));
        assertEquals(UserModes.HCP_VIEWING_PATIENT, UserModes.getUserMode(2, 3));
        assertEquals(UserModes.NEW_PATIENT_BY_HCP, UserModes.getUserMode(2, -1));
    }

    @Test
    public void packYearsNeedWholeNumbers() {
        FurtherInfoPresenter presenter = new FurtherInfoPresenter();
        // The two numbers are multiplied and divided by 20, with two decimals: 15 x 10 / 20 =
        // 7.50.
        assertEquals("7.50", presenter.calculatePackYear("15", "10"));
        // A value with a fraction gives an empty result.
        assertEquals("", presenter.calculatePackYear("1.5", "20"));
    }

    @Test
    public void lvefCategoryCreatinineUnitsAndEgfr() {
        Map<String, Object> shown = new HashMap<>();
        // The proxy stands in for the view and records the first argument of each call under the
        // method's name, so a later call replaces an earlier value.
        MyHealthTodayView view = (MyHealthTodayView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MyHealthTodayView.class}, (proxy, method, args) -> shown.put(method.getName(), args[0]));
        MyHealthTodayPresenter presenter = new MyHealthTodayPresenter();
        presenter.setView(view, RuntimeEnvironment.getApplication());
        // Both bounds, 40 and 50, fall in the middle band; only 39 and 51 land outside it.
        String[][] lvef = {{"39", "(< 40)"}, {"40", "(40-50)"}, {"50", "(40-50)"}, {"51", "(> 50)"}};
        for (String[] c : lvef) {
            presenter.calculateLVEF(c[0]);
            assertEquals(c[0], c[1], shown.get("setLvefCat"));
        }

        // Flag 0 multiplies by 88.4 and flag 1 divides by it, so the two calls undo each other.
        presenter.convertSerumCreatinine("1", 0);
        assertEquals("88.4", shown.get("setSerumCreatinine"));
        presenter.convertSerumCreatinine("88.4", 1);
        assertEquals("1", shown.get("setSerumCreatinine"));

        // MDRD at 64 years: 186 x 1^-1.154 x 64^-0.203 = 79.96 mg/dl, the same from 88.4 umol/l; a woman's is 0.742 of it.
        presenter.patientInfo = new Patient();
        // setGFR reads the age and gender from patientInfo, so both are set first; the birthday is
        // exactly 64 years back.
        presenter.patientInfo.dateOfBirth = ago(64, 0, "dd-MM-yyyy");
        presenter.patientInfo.gender = "M";
        presenter.setGFR("1", 1);
        assertEquals("80", shown.get("setGFR"));
        // For setGFR the flags run the other way: 88.4 with flag 0 is read as the same creatinine
        // as 1 with flag 1.
        presenter.setGFR("88.4", 0);
        assertEquals("80", shown.get("setGFR"));
        presenter.patientInfo.gender = "F";
        presenter.setGFR("1", 1);
        assertEquals("59.4", shown.get("setGFR"));
    }
}
