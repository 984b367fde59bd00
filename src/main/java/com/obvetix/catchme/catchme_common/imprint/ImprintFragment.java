/*
 * Loads the imprint HTML from the path ConstantsPaths gives into a web view, and builds the
 * toolbar from ImprintBehavior's header items. Header taps are handed to the host activity, which
 * must implement TabletViewEventInterface. setDrawConfig needs initializeData to have stored a
 * loaded behaviour.
 */
package com.obvetix.catchme.catchme_common.imprint;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;

/**
 * Shows the imprint page in a web view, under the view id IMPRINT_VIEW.
 */
@RequiresPresenter(presenter = ImprintPresenter.class, viewId = "IMPRINT_VIEW")
public class ImprintFragment extends MVPFragment<ImprintPresenter> {

    private WebView webviewImprint;
    private Toolbar toolBar;

    private TabletViewEventInterface eventInterface;
    private ImprintBehavior behavior;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ImprintFragment() {}

    public static ImprintFragment newInstance() {
        ImprintFragment fragment = new ImprintFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * creates an instance that is marked as loaded from the history.
     */
    public static ImprintFragment getInstance() {
        ImprintFragment fragment = new ImprintFragment();
        // Sets the inherited flag directly; otherwise the result is the same as newInstance.
        fragment.loadedFromHistory = true;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies the layout parameters.
        View view = inflater.inflate(R.layout.fragment_imprint, container, false);
        return super.onCreateView(view);
    }

    @Override
    public void init(View v) {
        webviewImprint = (WebView) v.findViewById(R.id.webviewImprint);
        toolBar = (Toolbar) v.findViewById(R.id.main_toolbar);
    }

    @Override
    public void initializeData() {
        // getInstance yields null when the behaviour file cannot be loaded, and setDrawConfig
        // needs this value to be non-null.
        behavior = ImprintBehavior.getInstance(getContext());
    }

    @Override
    public void setDrawConfig() {
        new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList())
                .initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
                    @Override
                    public void onHeaderBarItemClick(View v, Target target) {
                        // The tapped item's target goes to the host activity unchanged.
                        eventInterface.onViewLoad(target);
                    }
                });
    }

    @Override
    public void setInitConfig() {
        webviewImprint.getSettings().setJavaScriptEnabled(true);
        // The page location comes from ConstantsPaths for this context, and the loaded page may
        // run JavaScript.
        webviewImprint.loadUrl(ConstantsPaths.getImprintHtmlPath(getContext()));
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // TabletViewEventInterface.
        eventInterface = (TabletViewEventInterface) context;
    }
}
