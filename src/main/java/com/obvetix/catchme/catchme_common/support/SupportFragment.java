package com.obvetix.catchme.catchme_common.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.imprint.ImprintPresenter;

/**
 * This view is driven by ImprintPresenter, not SupportPresenter, and is registered under the view
 * id SUPPORT_VIEW.
 */
@RequiresPresenter(presenter = ImprintPresenter.class, viewId = "SUPPORT_VIEW")
public class SupportFragment extends MVPFragment<ImprintPresenter> {

    private WebView webviewSupport;
    private Toolbar toolBar;

    private TabletViewEventInterface eventInterface;
    private SupportBehavior behavior;

    public SupportFragment() {}

    /**
     * used for initialized new instance of SupportFragment class
     *@return SupportFragment, which returns indicated instance of this class
     */
    public static SupportFragment newInstance() {
        SupportFragment fragment = new SupportFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * creates an instance that is marked as loaded from the history.
     * @param historyPiece the history entry this fragment is restored from.
     * @return SupportFragment, return instance of this class.
     */
    public static SupportFragment getInstance(HistoryPiece historyPiece) {
        SupportFragment fragment = new SupportFragment();
        // Only the history flag is kept. The given historyPiece itself is not stored or read.
        fragment.loadedFromHistory = true;

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_imprint, container, false);
        return super.onCreateView(view);
    }

    /**
     * this method for recognize the view's layout and initialize them when they was created.
     * @param v the root view of the fragment
     */
    @Override
    public void init(View v) {
        // The imprint layout is reused, so the ids here are the imprint ones.
        webviewSupport = (WebView) v.findViewById(R.id.webviewImprint);
        toolBar = (Toolbar) v.findViewById(R.id.main_toolbar);
    }

    /**
     * this method for initialize the class fields when all view are initialized.
     */
    @Override
    public void initializeData() {
        behavior = SupportBehavior.getInstance(getContext());
    }

    /**
     * sets up the top header bar from the behavior and forwards its item clicks
     * to the event interface.
     */
    @Override
    public void setDrawConfig() {
        // This needs behavior, which initializeData sets. If behavior is null, it fails with a
        // NullPointerException.
        new TopHeaderBar((AppCompatActivity)getActivity(), behavior.getTopHeaderBarItemList())
                .initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
                    @Override
                    public void onHeaderBarItemClick(View v, Target target) {
                        // eventInterface is set in onAttach, so clicks are forwarded to the host
                        // activity.
                        eventInterface.onViewLoad(target);
                    }
                });
    }

    @Override
    public void setInitConfig() {
        setupWebview();
    }

    @Override
    public void setEvents() {

    }

    private void setupWebview() {
        // JavaScript is turned on before loadUrl so the support page's scripts run on the first
        // load.
        webviewSupport.getSettings().setJavaScriptEnabled(true);
        webviewSupport.loadUrl(ConstantsPaths.getSupportHtmlPath(getContext()));
    }

    /**
     * keeps the attached context as the event interface.
     * @param context context of the activity this fragment is attached to.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement TabletViewEventInterface. Otherwise this cast throws
        // ClassCastException on attach.
        eventInterface = (TabletViewEventInterface) context;
    }
}
