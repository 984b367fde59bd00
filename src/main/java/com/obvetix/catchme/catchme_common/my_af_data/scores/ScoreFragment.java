/*
 * Shows one of two score tools, picked by scoreId, as a local HTML page in a WebView, feeds it any
 * stored score JSON, and saves the page's result through ScorePresenter. onCreateView reads the
 * arguments into fields and binds the presenter. The base-class hooks init, initializeData,
 * setInitConfig, setDrawConfig and setEvents then find the views, pick the behaviour and page, set
 * the read-only state and wire the buttons; setInitConfig needs the views from init, and
 * getTopHeader needs the behaviour from initializeData. All navigation goes through the host
 * activity's onViewLoad with named targets, and the shared static ConstantsPaths.CURRENT_PAGE
 * counter is moved up or down in user modes 2 and 4.
 */
package com.obvetix.catchme.catchme_common.my_af_data.scores;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brimemex.utility.utils.behavior.TopHeaderBehavior;
import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.history.HistoryManager;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.info_classes.AppInfo;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.bottombar.BottomBarFragment;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.interactive_tools_browser.InteractiveBrowserBehavior;
import com.obvetix.catchme.catchme_common.interactive_tools_browser.InteractiveBrowserFragment;
import com.obvetix.catchme.catchme_common.interactive_tools_browser.InteractiveToolProfile;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;

import java.util.ArrayList;
import java.util.Date;

@RequiresPresenter(presenter = ScorePresenter.class, viewId = "")
public class ScoreFragment extends MVPFragment<ScorePresenter> implements ScoreView, View.OnClickListener {

    /**
     * Argument keys written by newInstance and getInstance and read back in onCreateView.
     */
    private static final String ARG_SCORE_ID = "scoreId";
    private static final String ARG_SELECTED_DATE = "selDate";
    private static final String ARG_USER_MODE = "userMode";
    /**
     * scoreId picks the behaviour, the HTML page, the history tag and the next view. With any
     * other value the behaviours and htmlPage stay null.
     */
    public static final int SCORE_ID_mEHRA = 1;
    public static final int SCORE_ID_STROKE_RISK = 2;
    int scoreId;
    /**
     * userMode drives button labels, where a save goes and where navigation leads. Modes 2 and 4
     * form a stepped flow that moves CURRENT_PAGE, modes 1 and 3 upload with the login user's
     * email, and mode 6 is read-only.
     */
    private int userMode;
    /**
     * Stored score JSON handed to the page's loadDataFile function; an empty string when no score
     * is stored.
     */
    String loadDataFile = "";
    /**
     * An empty string means a new score for now, and any other value selects a stored score. It
     * must not be null, because equals is called on it.
     */
    String selectedDate;
    /**
     * When true the Save button saves the page result. When false the page is read-only and the
     * button only navigates.
     */
    boolean saveScore;
    /**
     * Compared as a plain string with selectedDate, so both must come from the same
     * MyDateFormatter format.
     */
    String currentDate;
    ScorePresenter presenter;
    Context mContext;
    SymptomScoreBehaviour symptomScoreBehaviour;
    StrokeRiskScoreBehaviour strokeBehaviour;
    TextView txtDateScore;
    WebView webViewScore;
    Button btnSaveScore, btnCancelScore, btnBackScore;
    /**
     * Tracks which of the two page variants doFlipPdf last loaded.
     */
    private boolean isPdfFlipped;
    private boolean onStart = false;
    /**
     * The host activity, cast in onAttach; every view change in this class goes through its
     * onViewLoad.
     */
    private TabletViewEventInterface eventInterface;
    /**
     * Only set in user modes 1 and 3. Otherwise it stays null and is passed as such to
     * saveScoreToServer.
     */
    private String hcpEmail;
    private Toolbar toolBar;
    private String htmlPage;
    /**
     * Profile looked up by htmlPage in the tools map. If the page is missing from the map it is
     * null, and flipView links then do nothing.
     */
    private InteractiveToolProfile currentToolProfile;

    public ScoreFragment() {
    }

    /**
     * Builds a fragment for a fresh visit; the three values travel in the argument bundle so they
     * survive recreation.
     */
    public static ScoreFragment newInstance(int scoreId, String selectedDate, int userMode) {
        ScoreFragment fragment = new ScoreFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SCORE_ID, scoreId);
        args.putString(ARG_SELECTED_DATE, selectedDate);
        args.putInt(ARG_USER_MODE, userMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the fragment from a piece written by saveHistory. The piece's data field holds
     * userMode boxed as an Integer, so the cast matches what saveHistory stores.
     */
    public static ScoreFragment getInstance(HistoryPiece historyPiece) {
        ScoreFragment fragment = new ScoreFragment();
        fragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        ScoreHistoryData scoreHistoryData = (ScoreHistoryData) historyPiece.dataObject;
        args.putInt(ARG_SCORE_ID, scoreHistoryData.scoreId);
        args.putString(ARG_SELECTED_DATE, scoreHistoryData.selectedDate);
        args.putInt(ARG_USER_MODE, (Integer) scoreHistoryData.data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onStart = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score, container, false);

        // The application context stays valid after the activity goes away. It is used for Toasts
        // shown from async callbacks.
        mContext = getActivity().getApplicationContext();

        // The presenter gets its context and view before the arguments are read, because the next
        // lines write presenter.score.id from scoreId.
        presenter = getPresenter();
        presenter.setScoreContext(mContext, this);

        Bundle bundle = getArguments();
        scoreId = bundle.getInt(ARG_SCORE_ID);
        userMode = bundle.getInt(ARG_USER_MODE);
        presenter.score.id = String.valueOf(scoreId);

        selectedDate = bundle.getString(ARG_SELECTED_DATE);
        return super.onCreateView(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TabletViewEventInterface, or this cast throws
        // ClassCastException at attach time.
        eventInterface = (TabletViewEventInterface)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void init(View rootView) {

        // Views are looked up once here; the later hooks and the click handlers use these fields
        // without null checks.
        toolBar = (Toolbar) rootView.findViewById(R.id.main_toolbar);

        webViewScore = (WebView) rootView.findViewById(R.id.scoreWebView);
        btnSaveScore = (Button) rootView.findViewById(R.id.btnSaveScore);
        btnBackScore = (Button) rootView.findViewById(R.id.btnBackScore);
        btnCancelScore = (Button) rootView.findViewById(R.id.btnCancelScore);
        txtDateScore = (TextView) rootView.findViewById(R.id.txtScoreDate);
    }

    @Override
    public void initializeData() {
        // Only the behaviour that matches scoreId is created, and getTopHeader reads only that
        // one.
        switch (scoreId) {
            case SCORE_ID_mEHRA:
                symptomScoreBehaviour = SymptomScoreBehaviour.getInstance(getActivity());
                break;
            case SCORE_ID_STROKE_RISK:
                strokeBehaviour = StrokeRiskScoreBehaviour.getInstance(getActivity());
                break;
        }

        presenter.initializeUserInfo(mContext);
    }

    @Override
    public void setDrawConfig() {
        // Any open progress dialog is dismissed before the header is built, and header item clicks
        // are passed on to the host as Targets.
        dismissProgress();

        TopHeaderBar topHeaderBar =
                new TopHeaderBar((AppCompatActivity)getActivity(), getTopHeader());
        topHeaderBar.initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View v, Target target) {
                eventInterface.onViewLoad(target);
            }
        });
    }

    /**
     * Returns null for a scoreId that matches neither constant.
     */
    private ArrayList<TopHeaderBehavior.TopHeaderBarItem> getTopHeader() {
        switch (scoreId) {
            case SCORE_ID_mEHRA:
                return symptomScoreBehaviour.getTopHeaderBarItemList();
            case SCORE_ID_STROKE_RISK:
                return strokeBehaviour.getTopHeaderBarItemList();
        }

        return null;
    }

    @Override
    public void setInitConfig() {
        AppInfo appInfo;
        switch (scoreId) {
            case SCORE_ID_mEHRA:
                htmlPage = "interactive_0000939";
                break;
            case SCORE_ID_STROKE_RISK:
                appInfo = new AppInfo(mContext);
                if (appInfo.getAppType() == 1) {
                    htmlPage = "interactive_0000940";
                } else {
                    htmlPage = "interactive_0000940";
                }
                break;
        }

        InteractiveBrowserBehavior interactiveBrowserBehavior =
                InteractiveBrowserBehavior.getInstance(getContext());
        // The profile is keyed by the same page name used to build the URL below.
        currentToolProfile = (InteractiveToolProfile) interactiveBrowserBehavior.getToolsMap().get(htmlPage);

        // The URL is the asset path plus /InteractiveBrowser/Html/ plus the page name plus .html;
        // for example, scoreId 1 loads interactive_0000939.html.
        webViewScore.loadUrl(ConstantsPaths.getAssetHtmlPath(getContext()) +
                "/InteractiveBrowser/Html/" +
                htmlPage + ".html");
        // Exposes InteractiveToolInterface to the page's scripts under the name Android, then
        // turns JavaScript on.
        webViewScore.addJavascriptInterface(new InteractiveToolInterface(
                (AppCompatActivity) getActivity()), "Android");
        webViewScore.getSettings().setJavaScriptEnabled(true);

        txtDateScore.setText(selectedDate);

        // Example: if selectedDate equals today's formatted value the page stays editable; any
        // other non-empty date disables it and clears saveScore.
        currentDate = MyDateFormatter.getDateTime(new Date());

        // Scores of past days are shown read-only
        if (!selectedDate.equals("")) {
            if (!currentDate.equals(selectedDate)) {
                webViewScore.setEnabled(false);
                saveScore = false;
            } else {
                webViewScore.setEnabled(true);
                saveScore = true;
            }
        } else {
            // A new score is editable, and the date label shows the current date and time.
            saveScore = true;
            txtDateScore.setText(MyDateFormatter.getDateTime());
            loadDataFile = "";
        }

        webViewScore.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links whose URL contains ref_ open as reference pages through
                // InteractiveBrowserFragment instead of inside this WebView.
                if (url.contains("ref_")) {
                    InteractiveBrowserFragment.loadReferencePage(
                            ScoreFragment.this.getContext(),
                            url,
                            eventInterface);
                    return true;
                }

                // flipView links are always consumed, but they only switch the page when the
                // profile says a PDF exists.
                if (url.contains("flipView")) {
                    if (currentToolProfile != null && currentToolProfile.hasPdf) {
                        doFlipPdf();
                    }

                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            // Runs after every page load, including the loads from doFlipPdf, so the score data is
            // fetched from the presenter and pushed into the page again each time.
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                String scoreJs = "";
                String loadDataScript = "";
                // For a stored date the score for that date is loaded and its JSON goes to
                // loadDataFile; scoreJs stays empty.
                if (!selectedDate.equals("")) {

                    presenter.setScore(scoreId, selectedDate);
                    loadDataFile = presenter.score.scoreJson;
                    loadDataScript = "javascript:loadDataFile(" + "'" + loadDataFile + "')";
                } else {
                    // For a new score, a score already stored under the current date and time is
                    // loaded if there is one. Otherwise setParameters presets the tool, using
                    // patient interconnections when the app type is 1 and general ones for other
                    // types.
                    presenter.setScore(scoreId, MyDateFormatter.getDateTime());
                    loadDataFile = presenter.score.scoreJson;
                    // No stored score yet: preset the tool with the known parameters
                    if (loadDataFile == null || loadDataFile.length() == 0) {
                        loadDataFile = "";

                        scoreJs = "";
                        AppInfo appInfo = new AppInfo(mContext);

                        if (appInfo.getAppType() == 1) {

                            scoreJs = "javascript:setParameters(" + "'" +
                                    presenter.getScorePatientInterconnections(
                                            scoreId,
                                        getContext()) + "')";
                        } else {
                            scoreJs = "javascript:setParameters(" + "'" +
                                    presenter.getScoreInterconnections(
                                            scoreId,
                                            getContext()) + "')";
                        }
                    }
                    // loadDataFile is called even when there is no stored JSON, with an empty
                    // string.
                    loadDataScript = "javascript:loadDataFile(" + "'" + loadDataFile + "')";
                }

                // KitKat and newer run the scripts through evaluateJavascript; older versions load
                // them as javascript: URLs. scoreJs may be an empty string here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webViewScore.evaluateJavascript(loadDataScript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                    webViewScore.evaluateJavascript(scoreJs, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Log.i("VALUE", s);
                        }
                    });
                } else {
                    webViewScore.loadUrl(loadDataScript);
                    webViewScore.loadUrl(scoreJs);
                }

                // For read-only pages JavaScript is switched off only after the load scripts have
                // been issued, so the stored data is still sent to the page.
                if (!saveScore) {
                    webViewScore.getSettings().setJavaScriptEnabled(false);
                }

                onStart = false;
            }
        });

        // Runs after the date check, so mode 6 makes even today's score read-only.
        switch (userMode) {
            case 1:
            case 3:
                hcpEmail = presenter.loginUser.emailAddress;
                break;
            case 2:
            case 4:
                btnSaveScore.setText(getString(R.string.next));
                btnBackScore.setVisibility(View.VISIBLE);
                break;
            case 6:
                webViewScore.setEnabled(false);
                saveScore = false;
                break;
            default:
                break;

        }

        // Button labels follow the final saveScore, except that modes 2 and 4 show Next. Read-only
        // pages show OK and hide Cancel.
        if (saveScore) {
            btnSaveScore.setText(getResources().getString(R.string.save));
            btnCancelScore.setVisibility(View.VISIBLE);
        } else {
            btnSaveScore.setText(getResources().getString(R.string.ok));
            btnCancelScore.setVisibility(View.GONE);
        }
        if (userMode == 2 || userMode == 4) {
            btnSaveScore.setText(getString(R.string.next));
        }
    }

    /**
     * Alternates between the normal page and its -old variant: the first call loads the -old page
     * and the next call goes back. onPageFinished then reloads the score data into whichever page
     * is showing.
     */
    private void doFlipPdf() {
        if (isPdfFlipped) {
            webViewScore.loadUrl(ConstantsPaths.getAssetHtmlPath(getContext()) +
                    "/InteractiveBrowser/Html/" +
                    htmlPage + ".html");
        } else {
            webViewScore.loadUrl(ConstantsPaths.getAssetHtmlPath(getContext()) +
                    "/InteractiveBrowser/Html/" +
                    htmlPage + "-old.html");
        }
        isPdfFlipped = !isPdfFlipped;
    }

    /**
     * Save and Cancel go to onClick. Back only acts in modes 2 and 4: it lowers CURRENT_PAGE and
     * returns to the previous step, which is MY_HEALTH_CONDITION from this score's first tool, or
     * the first tool with today's date from the stroke risk tool.
     */
    @Override
    public void setEvents() {
        btnSaveScore.setOnClickListener(this);
        btnCancelScore.setOnClickListener(this);

        btnBackScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (userMode) {
                    case 2:
                    case 4:
                        switch (scoreId) {
                            case SCORE_ID_mEHRA:
                                ConstantsPaths.CURRENT_PAGE -= 1;
                                eventInterface.onViewLoad(new Target(
                                        "MY_HEALTH_CONDITION",
                                        String.valueOf(userMode)));
                                break;
                            case SCORE_ID_STROKE_RISK:
                                ConstantsPaths.CURRENT_PAGE -= 1;
                                eventInterface.onViewLoad(new Target(
                                        "mEHRA_SCORE",
                                        new String[] {
                                                MyDateFormatter.getDateTime(),
                                                String.valueOf(userMode)}));
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Save in modes 2 and 4 either saves, or steps forward directly and raises CURRENT_PAGE. Modes
     * 3 and 5 save or call navigateToNextView. Save has no case for modes 1 and 6, so it does
     * nothing there.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btnSaveScore) {
            switch (userMode) {
                case 2:
                case 4:
                    if (saveScore) {
                        saveScore();
                    } else {
                        if (scoreId == SCORE_ID_mEHRA) {
                            ConstantsPaths.CURRENT_PAGE += 1;
                            eventInterface.onViewLoad(new Target(
                                    "STROKE_RISK_SCORE_VIEW",
                                    new String[] {"", String.valueOf(userMode)}));
                        } else if (scoreId == SCORE_ID_STROKE_RISK) {
                            ConstantsPaths.CURRENT_PAGE += 1;
                            eventInterface.onViewLoad(new Target(
                                    "MED_VIEW",
                                    String.valueOf(userMode)));
                        }
                    }
                    break;
                case 3:
                case 5:
                    if (saveScore) {
                        saveScore();
                    } else {
                        navigateToNextView();
                    }
                    break;
            }
        } else if (id == R.id.btnCancelScore) {
            switch (userMode) {
                case 3:
                case 5:
                    if (scoreId == SCORE_ID_mEHRA) {
                        eventInterface.onViewLoad(new Target(
                                "mEHRA_SCORE_LIST",
                                String.valueOf(userMode)));
                    } else if (scoreId == SCORE_ID_STROKE_RISK) {
                        eventInterface.onViewLoad(new Target(
                                "STROKE_RIST_SCORE_LIST_VIEW",
                                String.valueOf(userMode)));
                    }
                    break;
                case 2:
                case 4:
                    eventInterface.onViewLoad(new Target(
                            "AF_PATIENTS_VIEW"));
                    BottomBarFragment.enableBottomBar((AppCompatActivity) getActivity(), true);
                    break;
            }
        }

    }

    /**
     * Asks the page's saveHistory function for its result. evaluateJavascript returns the value
     * JSON-encoded, so a string arrives wrapped in quotes, which removeQuotes strips before the
     * presenter stores it.
     */
    private void saveScore() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webViewScore.evaluateJavascript("saveHistory()",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            final String SCORE = getPresenter().
                                    removeQuotes(s);
                            presenter.score.scoreJson = SCORE;
                            presenter.score.id = String.valueOf(scoreId);
                            presenter.saveScore();
                            // After the local save, modes 2 and 4 raise CURRENT_PAGE and move on;
                            // every other mode uploads with hcpEmail first.
                            if (userMode == 4 || userMode == 2) {
                                ConstantsPaths.CURRENT_PAGE += 1;
                                navigateToNextView();
                            } else
                                saveScoreToServer(hcpEmail);
                        }
                    });
        } else {
            // Before KitKat no result comes back here; the page's sendHistory is only started.
            webViewScore.loadUrl("javascript:sendHistory()");
        }
    }

    /**
     * Does not touch CURRENT_PAGE. Modes 1 to 5 go from this score's first tool to a new stroke
     * risk score, whose empty date argument means a new score, and from the stroke risk tool to
     * MED_VIEW. Mode 6 goes to the list for the current score, and other modes stay put.
     */
    private void navigateToNextView() {
        switch (userMode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                if (scoreId == SCORE_ID_mEHRA) {
                    eventInterface.onViewLoad(new Target(
                            "STROKE_RISK_SCORE_VIEW",
                            new String[] {"", String.valueOf(userMode)}));
                } else if (scoreId == SCORE_ID_STROKE_RISK) {
                    eventInterface.onViewLoad(new Target(
                            "MED_VIEW",
                            String.valueOf(userMode)));
                }
                break;
            case 6:
                if (scoreId == SCORE_ID_mEHRA) {
                    eventInterface.onViewLoad(new Target(
                            "mEHRA_SCORE_LIST",
                            String.valueOf(userMode)));
                } else if (scoreId == SCORE_ID_STROKE_RISK) {
                    eventInterface.onViewLoad(new Target(
                            "STROKE_RIST_SCORE_LIST_VIEW",
                            String.valueOf(userMode)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * When the user is not logged in, the upload is skipped and navigation goes ahead.
     * presenter.saveScore has already run before this method is called.
     */
    private void saveScoreToServer(@Nullable String hcpEmail) {

        if (getPresenter().isLoggedIn(getContext())) {
            switch (scoreId) {
                case SCORE_ID_mEHRA:
                    try {
                        // The progress dialog is dismissed either in the callback or in the
                        // no-connection branch, so it never stays up after the call returns.
                        showProgress(null, getString(R.string.pleaseWait));
                        presenter.saveSymptomScoreToServer(
                                new Callback<Void, WsResponse>() {
                                    @Override
                                    public Void callback(WsResponse input) {
                                        dismissProgress();
                                        // A failed upload keeps the user on this page. Success
                                        // marks the score synced for the patient's uniqueId and
                                        // then navigates.
                                        if (!input.result)
                                            ConstantsMethods.showOkButtonDialog(
                                                    getContext(),
                                                    input.message);
                                        else {
                                            getPresenter()
                                                    .markScoreSynced(getContext(),
                                                            presenter.patientInfo.uniqueId);
                                            navigateToNextView();
                                        }
                                        return null;
                                    }
                                }, hcpEmail);
                    } catch (NoInternetConnectionException e) {
                        dismissProgress();
                        ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
                    }
                    break;
                case SCORE_ID_STROKE_RISK:
                    try {
                        showProgress(null, getString(R.string.savingDataOnServer));
                        presenter.saveStrokeRiskScoreToServer(
                                new Callback<Void, WsResponse>() {
                                    @Override
                                    public Void callback(WsResponse input) {
                                        dismissProgress();
                                        if (!input.result) {
                                            // This score reports a failure as a toast on the
                                            // application context, while the other score uses a
                                            // dialog.
                                            ConstantsMethods.showToast(mContext, input.message);
                                        } else {
                                            getPresenter()
                                                    .markScoreSynced(getContext(),
                                                            presenter.patientInfo.uniqueId);
                                            navigateToNextView();
                                        }
                                        return null;
                                    }
                                }, hcpEmail);
                    } catch (NoInternetConnectionException e) {
                        dismissProgress();
                        ConstantsMethods.showOkButtonDialog(getContext(), getString(R.string.noInternetConnection));
                    }
                    break;
            }
        } else {
            navigateToNextView();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is only created once the view exists, so a fragment destroyed earlier has
        // nothing to release.
        if(webViewScore != null) {
            webViewScore.destroy();
        }
        super.onDestroy();
    }

    @Override
    public HistoryPiece saveHistory() {
        ScoreHistoryData scoreHistoryData =
                new ScoreHistoryData(
                        scoreId,
                        userMode,
                        selectedDate,
                        presenter.patientInfo.emailAddress);

        HistoryPiece historyPiece;
        if (scoreId == SCORE_ID_mEHRA) {
            historyPiece = new HistoryPiece<>("mEHRA_SCORE");
        } else {
            historyPiece = new HistoryPiece<>("STROKE_RISK_SCORE_VIEW");
        }
        historyPiece.dataObject = scoreHistoryData;
        HistoryManager.getInstance().save(historyPiece);
        return historyPiece;
    }

    /**
     * Bridge object the page reaches as Android. Its annotated methods are called from the
     * WebView's own thread, not the UI thread.
     */
    private class InteractiveToolInterface {
        Activity activity;

        public InteractiveToolInterface(AppCompatActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void saveData(String message) {
            // Work is posted to the UI thread because it touches the presenter, shows a Toast and
            // may change views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Repeats the steps of the KitKat save callback, but the message is stored as
                    // given, without removeQuotes, and CURRENT_PAGE is not raised before
                    // navigation.
                    presenter.score.scoreJson = message;
                    Toast.makeText(mContext, "JSR:: " + message, Toast.LENGTH_LONG).show();
                    presenter.saveScore();
                    if (userMode == 4 || userMode == 2) {
                        navigateToNextView();
                    } else
                        saveScoreToServer(hcpEmail);
                }
            });
        }

    }


}
