/*
 * Shows one atrial-fibrillation episode as a series of five-answer questions followed by a 0–100
 * health-scale slider, then saves it or simply closes it. onCreateView reads the user mode and
 * selected date from the arguments, hands itself to the presenter and loads the question data in
 * the background. When loading finishes, it shows the first question, or asks the presenter to
 * select the episode for the given date. Radio choices and slider moves are written straight into
 * presenter state (afData at screenNo, and the scale). Next, Back and Save are handled by the
 * presenter, which calls back into setAfScreen or switchToScale. The saveEpisode flag set in
 * switchToScale decides whether Save stores and uploads the episode or acts like Cancel.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;

import java.util.Date;

@RequiresPresenter(presenter = AFEpisodesPresenter.class, viewId = "AF_EPISODES_VIEW")
public class AfEpisodesFragment extends MVPFragment<AFEpisodesPresenter> implements AfEpisodeView, View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * Argument keys written by newInstance and getInstance and read back in onCreateView.
     */
    private static final String ARG_USER_MODE = "userMode";
    private static final String ARG_SELECTED_DATE = "selDate";
    private TabletViewEventInterface eventInterface;

    Toolbar toolBar;
    Button btnBackEpisode;
    Button btnNextEpisode;
    Button btnCancelEpisode;
    Button btnSaveAfEpisodes;
    LinearLayout layoutScale;
    LinearLayout layoutQuestions;
    TextView txtEpisodeQuestion;
    TextView txtEpisodeDate;
    TextView txtEpisodeDateQues;
    MySeekBar sliderScale;
    TextView sliderTextView;
    RadioGroup answersGroup;
    Resources resources;
    Context mContext;

    /**
     * Position i in this array is answer value i+1, both in onCheckedChanged and when a saved
     * selectedOption is restored in setAfScreen; radAnswers is filled in the same order in init.
     */
    int [] radioIds = new int [] { R.id.radAnswerOne, R.id.radAnswerTwo, R.id.radAnswerThree, R.id.radAnswerFour, R.id.radAnswerFive };
    RadioButton [] radAnswers = new RadioButton[radioIds.length];

    AFEpisodesPresenter presenter;
    AfEpisodesBehaviour behavior;
    private int userMode;
    /**
     * An empty selectedDate means a new episode for today; it must not be null, because later code
     * calls equals on it. currentDate is built with the same formatter, so plain string equality
     * tells whether the selected date is today.
     */
    String selectedDate, currentDate;
    /**
     * Set in switchToScale; when false, the Save button behaves like Cancel in onClick.
     */
    boolean saveEpisode = false;

    /**
     * Pass an empty selectedDate to start an episode for the current date.
     */
    public static AfEpisodesFragment newInstance(final String selectedDate,final int userMode) {
        AfEpisodesFragment fragment = new AfEpisodesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_MODE, userMode);
        args.putString(ARG_SELECTED_DATE, selectedDate);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the fragment from a saved history entry; the user mode is parsed from the string
     * form of the stored data, which saveHistory stores as an Integer, so for example 5 becomes
     * "5" and then 5 again.
     */
    public static AfEpisodesFragment getInstance(HistoryPiece showListDataObject)
    {
        AfEpisodesFragment fragment = new AfEpisodesFragment();
        fragment.loadedFromHistory = true;
        Bundle args = new Bundle();

        EpisodeHistoryData dataObject = (EpisodeHistoryData)showListDataObject.dataObject;
        args.putInt(ARG_USER_MODE, Integer.parseInt(dataObject.data.toString()));
        args.putString(ARG_SELECTED_DATE, dataObject.selectedDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_af_episodes, container, false);

        // The application context, not the activity, is given to the presenter and later used for
        // toasts.
        mContext = getActivity().getApplicationContext();
        this.presenter  = getPresenter();
        this.presenter.setAfEpisodeFragment(mContext, this);

        Bundle args = getArguments();
        // A missing mode argument yields 0, which matches none of the mode branches below.
        userMode 		= getArguments().getInt(ARG_USER_MODE);
        selectedDate	= args.getString(ARG_SELECTED_DATE);
        // Loading starts only after the presenter has this view, because onPostExecute calls back
        // into both the presenter and the view fields.
        initializeAfData();

        return super.onCreateView(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TabletViewEventInterface; otherwise this cast throws
        // ClassCastException on attach.
        eventInterface = (TabletViewEventInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void init(View view) {
        toolBar = (android.support.v7.widget.Toolbar) view.findViewById(R.id.main_toolbar);
        sliderScale          = (MySeekBar)view.findViewById(R.id.mySeekBar);
        layoutScale     = (LinearLayout)view.findViewById(R.id.layoutAfScale);
        layoutQuestions = (LinearLayout)view.findViewById(R.id.layoutAfQuestions);
        txtEpisodeQuestion  = (TextView)view.findViewById(R.id.txtEpisodeQuestion);
        answersGroup         	= (RadioGroup)view.findViewById(R.id.radGroupAnswers);

        for(int i=0; i < radioIds.length; ++i)
        {
            radAnswers[i] = (RadioButton) view.findViewById(radioIds[i]);
        }

        btnBackEpisode      = (Button)view.findViewById(R.id.btnBackEpisode);
        btnNextEpisode      = (Button)view.findViewById(R.id.btnNextEpisode);
        btnCancelEpisode = (Button)view.findViewById(R.id.btnCancelEpisode);
        btnSaveAfEpisodes   = (Button)view.findViewById(R.id.btnSaveAfEpisodes);

        txtEpisodeDateQues	 = (TextView)view.findViewById(R.id.txtTopBarDateQues);
        txtEpisodeDate 			 = (TextView)view.findViewById(R.id.txtTopBarDate);
        sliderTextView  		 = (TextView)view.findViewById(R.id.barTextView);
        // The progress shown here is dismissed in setDrawConfig.
        showProgress(null, getString(R.string.pleaseWait));
    }

    @Override
    public void initializeData()
    {
        this.presenter.initializeUserInfo(getContext());
        // The behaviour object supplies the header bar items used in setDrawConfig.
        behavior = AfEpisodesBehaviour.getInstance(getActivity());
    }

    public void initializeAfData() {

       // readAfJSON runs off the main thread; onPostExecute runs on the UI thread, so the views
       // may only be touched there.
       new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                presenter.readAfJSON();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                //set question screen according to selected date
                if(!selectedDate.equals(""))
                {
                    // With a given date, the presenter picks that episode and drives the screen;
                    // the label shows the date string unchanged.
                    presenter.setSelectedAfEpisode(selectedDate);
                    txtEpisodeDateQues.setText(selectedDate);
                }
                else
                {
                    //otherwise ask questions for current date
                    setAfScreen(presenter.afData.get(0));

                    // This label is copied to the scale screen's date label in switchToScale.
                    txtEpisodeDateQues.setText(MyDateFormatter.getDateTime(new Date()));
                }
            }
        }.execute();
    }

    @Override
    public void setDrawConfig()
    {
        // Ends the wait shown in init.
        dismissProgress();

        TopHeaderBar topHeaderBar = new TopHeaderBar((AppCompatActivity) getActivity(),
                behavior.getTopHeaderBarItemList());
        topHeaderBar.initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener()
        {
            @Override
            public void onHeaderBarItemClick(View view, Target target)
            {
                // Header bar taps are forwarded to the host as navigation targets.
                eventInterface.onViewLoad(target);
            }
        });
    }

    @Override
    public void setInitConfig() {

        // Same formatter as the stored dates, so a selected date equal to this string counts as
        // today.
        currentDate = MyDateFormatter.getDateTime(new Date());
        // The slider ranges over 0–100, and onProgressChanged sends each value to the presenter as
        // a string.
        sliderScale.setMax(100);
        sliderScale.setProgress(0);

        sliderScale.setThumb(getActivity().getApplicationContext().getResources().
                getDrawable(R.mipmap.indicator));

        // setSplitTrack exists only from API 21, so older devices skip it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            sliderScale.setSplitTrack(false);

        // Mode 5 is editable and mode 6 is read-only; other modes keep the enabled state set by
        // the layout.
        switch (userMode)
        {
            case 5:
                enableDisableView(true);
                break;
            case 6:
                enableDisableView(false);
                break;
        }

        // A given date other than today disables editing; today's episode is editable except in mode 6.
        if(!selectedDate.equals(""))
        {
            // Example: in mode 5 with yesterday's date, the switch first enables the views, and
            // this branch then disables them again.
            if(!currentDate.equals(selectedDate))
            {
                enableDisableView(false);
            }
            else if(userMode != 6)
            {
                enableDisableView(true);
            }
        }
    }

    /**
     * RadioGroup.setEnabled does not disable its child buttons, so each child is disabled in the
     * loop as well as the group and the slider.
     */
    private void enableDisableView(boolean status)
    {
        for(int i=0; i< answersGroup.getChildCount(); ++i)
        {
            answersGroup.getChildAt(i).setEnabled(status);
        }

        sliderScale.setEnabled(status);
        answersGroup.setEnabled(status);
    }

    @Override
    public void setEvents()
    {
        btnBackEpisode.setOnClickListener(this);
        btnNextEpisode.setOnClickListener(this);
        btnNextEpisode.setOnClickListener(this);
        btnCancelEpisode.setOnClickListener(this);
        btnSaveAfEpisodes.setOnClickListener(this);

        // The first screen has no previous question, so Back starts hidden.
        btnBackEpisode.setVisibility(View.GONE);

        answersGroup.setOnCheckedChangeListener(this);

        sliderScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.
                        LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.scale);
                // Moves the value label under the scale so that it starts at the thumb's
                // horizontal centre; MySeekBar keeps the thumb drawable so its bounds can be read
                // here.
                params.setMargins(sliderScale.getSeekBarThumb().getBounds().centerX(),15,0,0);
                sliderTextView.setLayoutParams(params);
                sliderTextView.setText(String.valueOf(i));
                // The fromUser flag is not checked, so programmatic setProgress calls such as the
                // restore in switchToScale also write the value to the presenter.
                presenter.setAfScale(String.valueOf(i));

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    @Override
    public void setAfScreen(AfQuestion afQues)
    {
        // clearCheck fires onCheckedChanged with id -1, which would store "" into the current
        // question's selectedOption, so the listener is detached while clearing.
        answersGroup.setOnCheckedChangeListener(null);
        answersGroup.clearCheck();
        answersGroup.setOnCheckedChangeListener(this);

        // Back and Save are hidden on the first question; Back shows from the second question on.
        if(presenter.screenNo==0)
        {
            btnBackEpisode.setVisibility(View.GONE);
            btnSaveAfEpisodes.setVisibility(View.GONE);
        }
        else
            btnBackEpisode.setVisibility(View.VISIBLE);

        txtEpisodeQuestion.setText(Html.fromHtml(afQues.question));

        for(int i=0; i<radioIds.length; ++i)
        {
            // The question must have at least five answers, or get(i) throws
            // IndexOutOfBoundsException.
            radAnswers[i].setText(afQues.answers.get(i));
        }

        if(!afQues.selectedOption.equals(""))
        {
            try
            {
                // "1"–"5" maps to buttons 0–4; for example "3" checks radAnswers[2]. A non-numeric
                // value is ignored, and checking the button fires onCheckedChanged, which writes
                // the same value back.
                radAnswers[Integer.parseInt(afQues.selectedOption) - 1].setChecked(true);
            }
            catch(NumberFormatException e)
            {

            }

        }

        // Every question screen shows the question layout and Next and hides the scale and Save,
        // whatever the screen number.
        layoutQuestions.setVisibility(View.VISIBLE);
        layoutScale.setVisibility(View.GONE);
        btnNextEpisode.setVisibility(View.VISIBLE);
        btnSaveAfEpisodes.setVisibility(View.GONE);
    }

    @Override
    public void switchToScale()
    {
        layoutQuestions.setVisibility(View.GONE);
        layoutScale.setVisibility(View.VISIBLE);

        btnSaveAfEpisodes.setVisibility(View.VISIBLE);
        btnBackEpisode.setVisibility(View.VISIBLE);
        btnNextEpisode.setVisibility(View.GONE);

        String optionStr = "";
        for (AfQuestion afQuestion: presenter.afData)
        {
            optionStr+= "::" + afQuestion.selectedOption;
        }

        // Restores a stored scale; an empty value leaves the slider where it is.
        if(!presenter.episode.healthScale.equals(""))
            sliderScale.setProgress(Integer.parseInt(presenter.episode.healthScale));

        // The scale screen shows the same date as the question screens.
        txtEpisodeDate.setText(txtEpisodeDateQues.getText());

        // Only a new episode or today's episode can be saved; other dates get OK, which just
        // closes.
        if(selectedDate.equals("") || selectedDate.equals(currentDate))
        {
            btnSaveAfEpisodes.setText(getResources().getString(R.string.save));
            saveEpisode = true;
        }
        else
        {
            btnSaveAfEpisodes.setText(getResources().getString(R.string.ok));
            saveEpisode = false;
        }

        // Mode 6 always gets OK, whatever the date.
        switch (userMode)
        {
            case 6:
                btnSaveAfEpisodes.setText(getResources().getString(R.string.ok));
                saveEpisode = false;
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();

        if(viewId == R.id.btnNextEpisode)
        {
            presenter.navigateNextEpisode();
        }
        else if(viewId == R.id.btnBackEpisode)
        {
            presenter.navigatePreviousEpisode();
        }
        else if(viewId == R.id.btnCancelEpisode)
        {
            // Returns to the episode list, passing the user mode as the target parameter.
            eventInterface.onViewLoad(new Target("AF_EPISODES_LIST", new String[]{String.valueOf(userMode)}));
        }
        else if(viewId == R.id.btnSaveAfEpisodes)
        {
            // The episode is stored through the presenter first and then uploaded; without
            // saveEpisode, Save goes through Cancel's path.
            if(saveEpisode)
            {
                presenter.saveAfEpisode();
                saveEpisodeToServer();
            }
            else
                btnCancelEpisode.performClick();
        }
    }

    /**
     * Uploads the episode if the user is logged in; emailAddress is set only for modes 1 and 3 and
     * stays null otherwise. When not logged in, a login prompt appears unless it has been turned
     * off, and in that case nothing more happens here.
     */
    private void saveEpisodeToServer()
    {
        if(getPresenter().isLoggedIn(getContext()))
        {
            try
            {
                String emailAddress = null;

                switch (userMode)
                {
                    case 1:
                    case 3:
                        emailAddress = ((AFEpisodesPresenter) getPresenter()).loginUser.emailAddress;
                        break;

                    case 6:

                        // In mode 6 the upload still goes ahead; this only turns the button into
                        // OK for later clicks.
                        btnSaveAfEpisodes.setText(getResources().getString(R.string.ok));
                        saveEpisode = false;
                        break;

                }
                // show progress dialog
                showProgress(null, getString(R.string.savingDataOnServer));

                // The callback closes the progress, shows the server message on failure, and on
                // success marks the patient's episodes as synced and moves on.
                presenter.saveAfEpisodeToServer(new Callback<Void, WsResponse>()
                {
                    @Override
                    public Void callback(WsResponse result)
                    {
                        // hide progress dialog
                        dismissProgress();

                        if (!result.result)
                        {
                            // show user message that something went wrong
                            ConstantsMethods.showToast(mContext, result.message);
                        } else
                            {

                                getPresenter().markEpisodesSynced(getContext(),
                                    ((AFEpisodesPresenter) getPresenter()).patientInfo.uniqueId);
                                navigateToNextView();
                            }
                        return null;
                    }
                }, emailAddress);
            }

            catch (NoInternetConnectionException e)
            {
                // The progress was shown just before the call that threw, so it must be closed
                // here.
                dismissProgress();
                ConstantsMethods.showOkButtonDialog(getContext(),
                        getString(R.string.noInternetConnection));
            }
        }
        else
        if(!getPresenter().isLoggedIn(getContext()) && !getPresenter().dontShowLoginAgain(getContext()))
        {
            // Whether the user logs in or not, the prompt's callback returns to the episode list.
            ConstantsMethods.showLogInMsg(getContext(), eventInterface,
                    new Callback<Void, Void>()
                    {
                        @Override
                        public Void callback(Void result)
                        {
                            eventInterface.onViewLoad(new Target("AF_EPISODES_LIST", new String[]{String.valueOf(userMode)}));
                            return null;
                        }
                    });
        }
    }

    /**
     * Mode 3 goes to the health-today screen and mode 5 goes to the episode list; other modes stay
     * on this screen.
     */
    private void navigateToNextView()
    {
        if(userMode == 3)
            eventInterface.onViewLoad(new Target("MY_HEALTH_TODAY", String.valueOf(userMode)));
        else if(userMode == 5)
        {
            eventInterface.onViewLoad(new Target("AF_EPISODES_LIST", new String[]{String.valueOf(userMode)}));
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId)
    {
        // Only the answer group is handled.
        if(radioGroup.getId() == R.id.radGroupAnswers)
        {
            // An id of -1 from clearCheck, or any unknown id, leaves the value empty and clears
            // the answer.
            String selectedValue = "";

            if(checkId == R.id.radAnswerOne)
                selectedValue = "1";

            else if(checkId == R.id.radAnswerTwo)
                selectedValue = "2";

            else if(checkId == R.id.radAnswerThree)
                selectedValue = "3";

            else if(checkId == R.id.radAnswerFour)
                selectedValue = "4";

            else if(checkId == R.id.radAnswerFive)
                selectedValue = "5";

            // presenter.screenNo must be a valid index into afData whenever a button is checked.
            presenter.afData.get(presenter.screenNo).selectedOption = selectedValue;

        }

    }

    @Override
    public HistoryPiece saveHistory()
    {
        // Stores the date, mode and patient email; getInstance reads the date and mode back.
        HistoryPiece historyPiece = super.saveHistory();
        historyPiece.dataObject = new EpisodeHistoryData(selectedDate, userMode,
                ((AFEpisodesPresenter) getPresenter()).patientInfo.emailAddress);
        return historyPiece;
    }
}
