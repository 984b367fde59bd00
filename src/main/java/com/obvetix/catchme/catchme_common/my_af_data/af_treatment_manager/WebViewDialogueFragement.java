/*
 * Dialog that shows one local HTML information page, chosen by the "moreInfo" string in the
 * fragment's arguments, with an OK button that closes it. onCreateView reads that argument into
 * myValue and hands the application context to the presenter. init then wires the button, blocks
 * link navigation and loads the page that matches myValue. The argument has to be read before init
 * runs, because init relies on myValue.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPDialogFragment;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

@RequiresPresenter(presenter = WebViewDialoguePresenter.class, viewId = "")
public class WebViewDialogueFragement extends MVPDialogFragment<WebViewDialoguePresenter> {
    Button okayButton;
    Context mContext;
    String myValue = "";

	WebViewDialoguePresenter presenter;
	WebView contentWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View convertView = inflater.inflate(R.layout.fragment_diag_webview, container, false);
        // The presenter receives the application context, not the activity.
        mContext = getActivity().getApplicationContext();
        presenter = getPresenter();
        presenter.setPresenterContext(mContext);
        // The argument bundle must be set and hold a "moreInfo" string before the view is created.
        // Its value replaces the "" default.
        myValue = getArguments().getString("moreInfo");
        return super.onCreateView(convertView);

    }
	public WebViewDialogueFragement() {
	}
	/**
	 * Sets no arguments, so the caller must call setArguments with "moreInfo" before the dialog is
	 * shown.
	 */
	public static WebViewDialogueFragement newInstance() {

		return new WebViewDialogueFragement();
	}
	@Override
	public void init(View view) {
		okayButton = (Button) view.findViewById(R.id.button2);
		okayButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
        });
		contentWebView = (WebView) view.findViewById(R.id.webViewDialogue);
		// keep all link navigation out of the dialog
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true leaves clicked URLs unloaded. The loadUrl calls below still load,
				// because this hook is not consulted for them.
				return true;
			}
		});
		// Each known key appends a fixed file name under "/AF" to the content HTML path. "" and
		// any unmatched key leave the WebView blank.
		switch (myValue){
			case "moreInfoSP1":
				contentWebView.loadUrl(ConstantsPaths.getContentViewHtmlPath(getContext()) +"/AF/ENAS5194_8.2.0.0.html");
				break;
			case "moreInfoSP2":
				contentWebView.loadUrl(ConstantsPaths.getContentViewHtmlPath(getContext()) +"/AF/ENAS5194_8.3.0.0.html");
				break;
			case "moreInfoRate":
				contentWebView.loadUrl(ConstantsPaths.getContentViewHtmlPath(getContext()) +"/AF/ENAS5194_9.2.0.0.html");
				break;
			case "moreInfoRhyC":
				contentWebView.loadUrl(ConstantsPaths.getContentViewHtmlPath(getContext()) +"/AF/ENAS5194_10.1.2.0.html");
				break;
			case "":
				break;
		}

	}

	@Override
	public void initializeData() {
	}

	@Override
	public void setInitConfig() {

	}

	@Override
	public void setDrawConfig() {

	}

	@Override
	public void setEvents() {

	}

}
