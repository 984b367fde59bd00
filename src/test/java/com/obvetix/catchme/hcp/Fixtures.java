package com.obvetix.catchme.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import com.obvetix.catchme.catchme_common.af_patients.AfPatientsFragment;
import com.obvetix.catchme.catchme_common.my_af_data.AFDatabaseHelper;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataCommonDbManager;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.Patient;
import com.obvetix.catchme.catchme_common.my_af_data.personaldata.PersonalDataWSManager;
import com.obvetix.catchme.catchme_common.request_management.RequestManagementWsManager;
import com.obvetix.catchme.catchme_common.user_account.UserAccountWsManager;
import org.json.JSONObject;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.view.ViewGroup;
import android.widget.ListView;
import com.obvetix.catchme.catchme_common.toc.ContentTocItemNode;
import org.robolectric.Shadows;
import java.net.URI;
import java.util.Map;
import java.util.WeakHashMap;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.user_account.login.pin.PinAccessFragment;
import com.obvetix.catchme.catchme_common.user_account.registration.Phase2RegistrationPresenter;
import com.obvetix.catchme.catchme_common.user_account.registration.RegistrationPresenter;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** Shared steps of the job tests: the stand-in server, an HCP account, login through the screens, the PIN, dialogs. */
public final class Fixtures {
    public static final String HCP_EMAIL = "hcp@example.com";
    public static final String HCP_PASSWORD = "secret12";
    public static final String QUESTION_ID = "1";
    public static final String ANSWER = "Rex";
    public static final String PIN = "1234";
    private static final List<String> mails = new ArrayList<>();
    private static PrintStream originalOut;
    private static ServerSocket down;

    private Fixtures() {
    }

    /**
     * ResultReceiver.send as Android runs it: a receiver made with a Handler gets the answer on that Handler's thread
     * (Robolectric's own shadow calls onReceiveResult on the sending thread, so the app's UI callbacks would run on the
     * web-service thread). Use with @Config(shadows = Fixtures.PostingResultReceiver.class).
     */
    @Implements(ResultReceiver.class)
    public static class PostingResultReceiver {
        @RealObject
        private ResultReceiver real;

        @Implementation
        protected void send(int resultCode, Bundle resultData) {
            Handler handler = ReflectionHelpers.getField(real, "mHandler");
            Runnable receive = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                    ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                    ReflectionHelpers.ClassParameter.from(Bundle.class, resultData));
            if (handler == null) receive.run();
            else handler.post(receive);
        }
    }

    /** Keeps what a presenter hands its callback. */
    public static class Answer<P> extends Callback<Void, P> {
        public P value;

        @Override
        public Void callback(P value) {
            this.value = value;
            return null;
        }
    }

    /** Starts the stand-in on 8089 (Webservice.json's rootUrl) and records the keys it "mails". */
    public static void startServer() throws Exception {
        if (originalOut == null) {
            originalOut = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                private final StringBuilder line = new StringBuilder();

                @Override
                public void write(int b) {
                    originalOut.write(b);
                    if (b != '\n') {
                        line.append((char) b);
                    } else {
                        synchronized (mails) {
                            if (line.toString().startsWith("[stand-in mail]")) mails.add(line.toString());
                        }
                        line.setLength(0);
                    }
                }
            }, true));
        }
        // Other test runs on this machine may hold the port for a while: wait for it.
        for (int i = 0; ; i++) {
            try {
                StandInServer.start(StandInServer.DEFAULT_PORT);
                return;
            } catch (BindException e) {
                if (i == 600) throw e;
                Thread.sleep(1000);
            }
        }
    }

    public static void stopServer() {
        StandInServer.stop();
        try {
            if (down != null) down.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        down = null;
    }

    /** Stops the stand-in and holds its port with a socket that drops every connection: the server can't be reached. */
    public static void serverDown() throws Exception {
        StandInServer.stop();
        down = new ServerSocket(StandInServer.DEFAULT_PORT, 50, InetAddress.getLoopbackAddress());
        Thread dropper = new Thread(() -> {
            try {
                while (true) down.accept().close();
            } catch (Exception e) {
                // closed by stopServer
            }
        });
        dropper.setDaemon(true);
        dropper.start();
    }

    /** The last key the stand-in mailed, e.g. what = "activation key" or "password reset key". */
    public static String mailedKey(String what, String email) {
        Pattern p = Pattern.compile(Pattern.quote("[stand-in mail] " + what + " for " + email + ": ") + "(\\S+)");
        synchronized (mails) {
            for (int i = mails.size() - 1; i >= 0; i--) {
                Matcher m = p.matcher(mails.get(i));
                if (m.find()) return m.group(1);
            }
        }
        throw new AssertionError("no " + what + " mailed to " + email);
    }

    /** Registers an account (type 2, HCP) through the app's registration presenter; its activation key is mailed. */
    public static void register(MainActivity activity, String email, String password) throws Exception {
        Answer<WsResponse> registered = new Answer<>();
        new RegistrationPresenter().registerUserAccount(activity, email, password, 2, email, registered);
        Launch.settle();
        assertTrue("registered", registered.value.result);
    }

    /** Registers and activates an account (security question QUESTION_ID, answer ANSWER) through the presenters. */
    public static void registerActivated(MainActivity activity, String email, String password) throws Exception {
        register(activity, email, password);
        Answer<Phase2RegistrationPresenter.ActivationSecurityResponse> activated = new Answer<>();
        new Phase2RegistrationPresenter().verifyCodeAndSaveSecurityQuestion(activity, email,
                mailedKey("activation key", email), QUESTION_ID, ANSWER, activated);
        Launch.settle();
        assertNotNull("activated", activated.value);
    }

    public static MainActivity start(boolean tablet) throws Exception {
        return Launch.start(tablet);
    }

    /** Starts the program, registers and activates the HCP, logs in on the login screen and sets the PIN. */
    public static MainActivity loggedInHcp(boolean tablet) throws Exception {
        MainActivity activity = start(tablet);
        registerActivated(activity, HCP_EMAIL, HCP_PASSWORD);
        login(activity, HCP_EMAIL, HCP_PASSWORD);
        setPin(activity);
        return activity;
    }

    /** Types PIN twice on the PIN set-up shown after a login. */
    public static void setPin(MainActivity activity) {
        typePin(activity, PIN);
        typePin(activity, PIN);
        assertNull("PIN set-up closed", pinScreen(activity));
    }

    /** Opens USER_LOGIN, types the address and password and clicks the login button. */
    public static void login(MainActivity activity, String email, String password) {
        activity.onViewLoad(new Target("USER_LOGIN", ""));
        Launch.settle();
        View screen = activity.findViewById(R.id.btnLogin).getRootView();
        ((TextView) screen.findViewById(R.id.editUsername)).setText(email);
        ((TextView) screen.findViewById(R.id.editPassword)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
        Launch.settle();
    }

    /** The view of the screen shown in the master pane (the only pane on a phone). */
    public static View screen(MainActivity activity) {
        return StartTest.shown(activity, R.id.layoutMasterViewContainer).getView();
    }

    public static void type(View root, int field, String text) {
        ((TextView) root.findViewById(field)).setText(text);
    }

    /** Clicks a view and settles. */
    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        Launch.settle();
    }

    public static PinAccessFragment pinScreen(MainActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutTopViewLayer);
        return f instanceof PinAccessFragment ? (PinAccessFragment) f : null;
    }

    /** Clicks the PIN pad's digits on the PIN screen shown. */
    public static void typePin(MainActivity activity, String pin) {
        PinAccessFragment screen = pinScreen(activity);
        assertNotNull("PIN screen shown", screen);
        int[] pad = {R.id.buttonNumPad_0, R.id.buttonNumPad_1, R.id.buttonNumPad_2, R.id.buttonNumPad_3,
                R.id.buttonNumPad_4, R.id.buttonNumPad_5, R.id.buttonNumPad_6, R.id.buttonNumPad_7,
                R.id.buttonNumPad_8, R.id.buttonNumPad_9};
        for (char c : pin.toCharArray()) screen.getView().findViewById(pad[c - '0']).performClick();
        Launch.settle();
    }

    /** The app's message dialog on top (title and message), or null when none is showing. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(R.id.dialogButtonPositive) != null) return d;
        }
        return null;
    }

    /** The texts of the message dialog on top, joined by " | ", or null when none is showing. */
    public static String dialogText() {
        Dialog d = dialog();
        if (d == null) return null;
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.dialogTitle, R.id.dialogMessage}) {
            TextView t = d.findViewById(id);
            if (t.getVisibility() == View.VISIBLE && t.getText().length() > 0) text.append(text.length() > 0 ? " | " : "").append(t.getText());
        }
        return text.toString();
    }

    /** Clicks the button with this label on the message dialog on top, and settles. */
    public static void clickDialog(String label) {
        ArrayList<View> found = new ArrayList<>();
        dialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(label) && v.getVisibility() == View.VISIBLE) {
                v.performClick();
                Launch.settle();
                return;
            }
        }
        throw new AssertionError("no dialog button " + label + " on " + dialogText());
    }

    // ---------------------------------------------------------------- patients (the AF data tests use them too)

    public static final String JSON = "com.brimemex.utils.network.result.json";

    /** Opens the patient list as the bar does (the list syncs with the stand-in when it opens) and returns it. */
    public static AfPatientsFragment openPatientList(MainActivity activity) {
        activity.onViewLoad(new Target("AF_PATIENTS_VIEW", "false"));
        Launch.settle();
        return (AfPatientsFragment) activity.getSupportFragmentManager().findFragmentByTag("AF_PATIENTS_VIEW");
    }

    /** Clicks the header bar item with this target id (OPE_ADD_PATIENT, OPE_SYNC_WITH_CLOUD, ...) and settles. */
    public static void clickHeader(MainActivity activity, String id) {
        activity.getWindow().getDecorView().findViewWithTag(id).performClick();
        Launch.settle();
    }

    /** Fills the personal data form shown: names, birth date 5 March 1980 through the date picker, male, 175 cm, 70 kg. */
    public static void fillPersonalData(MainActivity activity, String first, String last) {
        ((TextView) activity.findViewById(R.id.firstName)).setText(first);
        ((TextView) activity.findViewById(R.id.lastName)).setText(last);
        activity.findViewById(R.id.dateOfBirth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1980, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((RadioGroup) activity.findViewById(R.id.genderGroup)).check(R.id.radMale);
        ((TextView) activity.findViewById(R.id.heightFeet)).setText("175");
        ((TextView) activity.findViewById(R.id.weight)).setText("70");
    }

    /**
     * Adds a patient as the HCP does: patient list, add, "entered by me", the form, Create, OK. Returns the patient's
     * address (the stand-in names a patient without e-mail "patientN"); the patient is then the active patient.
     */
    public static String addPatientByHcp(MainActivity activity, String first, String last, String email) {
        openPatientList(activity);
        clickHeader(activity, "OPE_ADD_PATIENT");
        clickDialog(activity.getString(R.string.newPatientRecordByHcp));
        fillPersonalData(activity, first, last);
        ((TextView) activity.findViewById(R.id.edTxtEmailId)).setText(email);
        activity.findViewById(R.id.savePersonalData).performClick();
        Launch.settle();
        assertEquals(activity.getString(R.string.patientRegisteredSuccessfully), dialogText());
        clickDialog(activity.getString(R.string.ok));
        return new AfDataCommonDbManager(activity).getActivePatient();
    }

    /** Opens a patient of the list shown by clicking its row (MY_AF_DATA_VIEW) and settles. */
    public static void clickPatient(MainActivity activity, String firstName) {
        patientRow(activity, firstName).performClick();
        Launch.settle();
    }

    /** The row of the patient list shown whose name starts with firstName, or null. */
    public static View patientRow(MainActivity activity, String firstName) {
        RecyclerView list = activity.findViewById(R.id.listAfPatients);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textViewName);
            if (name != null && name.getText().toString().startsWith(firstName + ",")) return list.getChildAt(i);
        }
        return null;
    }

    /** Registers a patient of hcp on the stand-in as another device does (RegisterPatientFromHCP); returns its address. */
    public static String registerPatientOnServer(Context context, String hcp, String first, String last, String email)
            throws Exception {
        Patient patient = new Patient();
        patient.emailAddress = email;
        patient.firstName = first;
        patient.lastName = last;
        patient.gender = "F";
        patient.dateOfBirth = "1975-04-01";
        patient.heightInCenti = 165;
        patient.weight = 60;
        patient.savedUnitSystem = "M";
        JSONObject answer = new JSONObject(call(receiver -> UserAccountWsManager.registerDependentPatient(context, receiver, hcp, patient)));
        assertEquals(answer.toString(), 200, answer.getInt("QueryStatus"));
        return answer.getString("USER_NAME");
    }

    public interface WsCall {
        void start(ResultReceiver receiver) throws Exception;
    }

    /** Starts a web-service call of the app's managers, settles and returns the JSON the stand-in answered. */
    public static String call(WsCall call) throws Exception {
        Answer<Bundle> answer = new Answer<>();
        call.start(new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answer.callback(resultData);
            }
        });
        Launch.settle();
        return answer.value.getString(JSON);
    }

    /** On a patient's own device: an account, its personal data, an invitation to hcp (access 1 edit, 2 view). */
    public static void patientInvitesHcp(MainActivity activity, String email, String first, String hcp, int access)
            throws Exception {
        new RegistrationPresenter().registerUserAccount(activity, email, "secret56", 1, email, new Answer<>());
        Launch.settle();
        Patient patient = new Patient();
        patient.emailAddress = email;
        patient.firstName = first;
        patient.lastName = "Diaz";
        patient.dateOfBirth = "1960-01-02";
        call(r -> PersonalDataWSManager.send(activity, r, email, null, patient));
        call(r -> RequestManagementWsManager.inviteHcp(activity, email, access, hcp, r));
    }

    /** The names the patient list shows ("First, Last, "), top down. */
    public static List<String> patientNames(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.listAfPatients);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textViewName);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** From the patient list: add, "edited by the patient", picks the patient listed as "Last, First", OK (PERSONAL_DATA_VIEW, mode 4). */
    public static void editByPatient(MainActivity activity, String listedName) {
        clickHeader(activity, "OPE_ADD_PATIENT");
        clickDialog(activity.getString(R.string.editPatientDataByPatient));
        clickDialogRow(listedName);
        clickDialog(activity.getString(R.string.ok));
    }

    /** Clicks the row of the dialog on top that shows this text. */
    public static void clickDialogRow(String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text field of the dialog on top (password, e-mail address). */
    public static EditText dialogField() {
        ArrayList<View> all = dialog().getWindow().getDecorView().getTouchables();
        for (View v : all) if (v instanceof EditText) return (EditText) v;
        throw new AssertionError("no text field on " + dialogText());
    }

    /** Opens the active patient's data (MY_AF_DATA_VIEW) and clicks the row with this label, as the user does. */
    public static void openFromHub(MainActivity activity, String label) {
        activity.onViewLoad(new Target("MY_AF_DATA_VIEW", ""));
        Launch.settle();
        RecyclerView hub = activity.findViewById(R.id.listAfDataToc);
        for (int i = 0; i < hub.getAdapter().getItemCount(); i++) {
            hub.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder row = hub.findViewHolderForAdapterPosition(i);
            if (((TextView) row.itemView.findViewById(R.id.textViewLabel)).getText().toString().equals(label)) {
                row.itemView.performClick();
                Launch.settle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The dates a date list (episodes, scores, summaries) shows, top down. */
    public static List<String> listedDates(MainActivity activity, int list) {
        return rowTexts(activity, list, R.id.txtViewEpisodeDate);
    }

    /** The score page shown, once the WebView has told the fragment that it finished loading (as Android does). */
    public static ShadowWebView loadedScorePage(MainActivity activity) {
        WebView page = activity.findViewById(R.id.scoreWebView);
        ShadowWebView shadow = Shadow.extract(page);
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        return shadow;
    }

    /** Clicks Save on the score page and answers its saveHistory() with the page's JSON (Robolectric runs no JavaScript). */
    public static void saveScore(MainActivity activity, String pageJson) {
        activity.findViewById(R.id.btnSaveScore).performClick();
        ShadowWebView page = Shadow.extract(activity.findViewById(R.id.scoreWebView));
        assertEquals("saveHistory()", page.getLastEvaluatedJavascript());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(pageJson));
        Launch.settle();
    }

    /** The first column of the first row that a query finds in the app's database. */
    public static String dbValue(Context context, String sql, String... args) {
        android.database.Cursor cursor = AFDatabaseHelper.getInstance(context).db.rawQuery(sql, args);
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /** The text of every page of a PDF the app wrote, as a PDF reader extracts it. */
    public static String pdfText(java.io.File pdf) throws Exception {
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= reader.getNumberOfPages(); i++)
            text.append(new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(i)).append('\n');
        return text.toString();
    }

    // ---------------------------------------------------------------- one patient's AF data

    /** Clicks each view (check boxes, radio buttons) of the screen in turn. */
    public static void clickAll(View screen, int... ids) {
        for (int id : ids) screen.findViewById(id).performClick();
    }

    /** Asserts that each of these check boxes or radio buttons of the screen is checked. */
    public static void assertChecked(View screen, int... ids) {
        for (int id : ids)
            assertTrue(screen.getResources().getResourceEntryName(id), ((android.widget.CompoundButton) screen.findViewById(id)).isChecked());
    }

    /** Opens the patient list (it syncs: what the server holds replaces the local copy), the patient, then a hub row. */
    public static View reopenAfterSync(MainActivity activity, String firstName, String hubLabel) {
        openPatientList(activity);
        clickPatient(activity, firstName);
        openFromHub(activity, hubLabel);
        return screen(activity);
    }

    // ---------------------------------------------------------------- AF treatment

    /** Picks the first entry matching search in the medication catalogue dialog shown ("medList"). */
    public static void pickMedication(MainActivity activity, String search) {
        View catalogue = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("medList")).getView();
        ((TextView) catalogue.findViewById(R.id.editTextMedList)).setText(search);
        Launch.settle();
        ((RecyclerView) catalogue.findViewById(R.id.recyclerViewMedications)).getChildAt(0).findViewById(R.id.cardViewMed).performClick();
        Launch.settle();
    }

    /**
     * Swipes a row of a list to the left, as the user deletes it, and waits past the undo time; as ItemTouchHelper, only
     * where the callback's movement flags let the row swipe.
     */
    public static void swipeLeft(RecyclerView list, View row) {
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof android.support.v7.widget.helper.ItemTouchHelper) {
                android.support.v7.widget.helper.ItemTouchHelper.Callback swipe =
                        ReflectionHelpers.getField(list.getItemDecorationAt(i), "mCallback");
                RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
                if (swipe.getMovementFlags(list, holder) != 0)
                    swipe.onSwiped(holder, android.support.v7.widget.helper.ItemTouchHelper.LEFT);
            }
        Launch.settle();
    }

    /** Adds the entry at place item of a treatment manager section's "Add medications" list; returns the names listed. */
    public static List<String> addAftmMedication(View screen, int addRow, int list, int item) {
        screen.findViewById(addRow).performClick();
        Shadow.<org.robolectric.shadows.ShadowAlertDialog>extract(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Launch.settle();
        RecyclerView rows = screen.findViewById(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.txtMedName)).getText().toString());
        return names;
    }

    // ---------------------------------------------------------------- guideline content

    /** The labels of the TOC rows shown, in list order. */
    public static List<String> tocRows(MainActivity activity) {
        ListView toc = activity.findViewById(R.id.listInformationToc);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < toc.getAdapter().getCount(); i++) rows.add(((ContentTocItemNode) toc.getAdapter().getItem(i)).getTocNameTree());
        return rows;
    }

    /** Clicks the row of the list shown (TOC, tools) whose text contains label, and settles. */
    public static void clickRow(MainActivity activity, int list, String label) {
        Shadows.shadowOf((ListView) activity.findViewById(list)).clickFirstItemContainingText(label);
        Launch.settle();
    }

    /** The content view's navigation bar labels, top level first, joined by " > ". */
    public static String navLabels(MainActivity activity) {
        ViewGroup bar = activity.findViewById(R.id.navigationBarContentView);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            labels.append(i > 0 ? " > " : "").append(((TextView) bar.getChildAt(i).findViewById(R.id.textNavTitle)).getText());
        }
        return labels.toString();
    }

    /** Clicks a button (R.id.imgNext, imgBack, imgNotes, imgBookmark) on the navigation bar row of this level, and settles. */
    public static void clickNav(MainActivity activity, int level, int button) {
        click(((ViewGroup) activity.findViewById(R.id.navigationBarContentView)).getChildAt(level), button);
    }

    /** The page each WebView found by webView shows (its URL stays the page's while javascript: URLs run in it). */
    private static final Map<WebView, String> pages = new WeakHashMap<>();

    /** The WebView under the activity's window whose last loaded page is this file (e.g. "af_definition.html"). */
    public static WebView webView(MainActivity activity, String file) {
        WebView found = findWebView(activity.getWindow().getDecorView(), "/" + file);
        if (found == null) throw new AssertionError("no WebView shows " + file);
        pages.put(found, found.getUrl());
        return found;
    }

    private static WebView findWebView(View view, String end) {
        if (view instanceof WebView && String.valueOf(Shadows.shadowOf((WebView) view).getLastLoadedUrl()).endsWith(end)) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i), end);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Reports the end of loading to the client of every WebView under root, in the order they were added, as the WebView does. */
    public static void finishLoading(View root) {
        if (root instanceof WebView) Shadows.shadowOf((WebView) root).getWebViewClient().onPageFinished((WebView) root, ((WebView) root).getUrl());
        else if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) finishLoading(((ViewGroup) root).getChildAt(i));
        Launch.settle();
    }

    /** Follows a link of the page a WebView shows as the WebView does (href resolved against the page), and settles. */
    public static boolean follow(WebView view, String href) {
        boolean taken = Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, URI.create(pages.get(view)).resolve(href).toString());
        Launch.settle();
        return taken;
    }

    /** The texts (view id text) of the rows a RecyclerView shows, in order. */
    public static List<String> rowTexts(MainActivity activity, int list, int text) {
        RecyclerView rows = activity.findViewById(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) texts.add(((TextView) rows.getChildAt(i).findViewById(text)).getText().toString());
        return texts;
    }

    /** Types word into the search screen's field, clicks Search and returns the result rows' labels. */
    public static List<String> search(MainActivity activity, String word) {
        ((TextView) activity.findViewById(R.id.editTextSearch)).setText(word);
        activity.findViewById(R.id.buttonSearch).performClick();
        Launch.settle();
        return rowTexts(activity, R.id.listSearch, R.id.textSearchLabel);
    }

    /** The texts of the items (buttons) of a view group, in order. */
    public static List<String> texts(MainActivity activity, int group) {
        ViewGroup items = activity.findViewById(group);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) texts.add(((TextView) items.getChildAt(i)).getText().toString());
        return texts;
    }

    /** Clicks the item with this text in the view group (info screen items), and settles. */
    public static void clickText(MainActivity activity, int group, String text) {
        int item = texts(activity, group).indexOf(text);
        if (item < 0) throw new AssertionError("no item " + text);
        ((ViewGroup) activity.findViewById(group)).getChildAt(item).performClick();
        Launch.settle();
    }
}
