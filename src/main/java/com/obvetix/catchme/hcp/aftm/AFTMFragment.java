/*
 * Shows the AF treatment manager page in a WebView and lets the user share its summary as a mailed
 * PDF. setUpWebview loads a local HTML page with JavaScript on and a bridge object named
 * "Android". The header bar's share item asks the page to run getPDFDataAndroid. The bridge method
 * getPDFExportData then receives JSON, stores it in json, builds the PDF in the temp folder and
 * mails it through a FileProvider URI. Links containing more_information_ are passed to the host
 * activity, and a storage-permission path rebuilds the same PDF from the stored json.
 */
package com.obvetix.catchme.hcp.aftm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.io.MailManager;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;
import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_manager.AFTMBehavior;
import com.obvetix.catchme.catchme_common.pdf.aftm_pdf_gen.PDFGenerator;
import com.obvetix.catchme.hcp.R;

import java.io.File;

/**
 * Binds this view to AFTMWebPresenter under the view id AFTM_VIEW; the tablet fragment declares
 * the same id with its own presenter.
 */
@RequiresPresenter(viewId = "AFTM_VIEW",  presenter = AFTMWebPresenter.class)
public class AFTMFragment extends MVPFragment<AFTMWebPresenter> {


    private Toolbar toolBar;

    /**
     * Supplies the header bar item list; set in initializeData and read in setDrawConfig, so
     * initializeData has to run first.
     */
    private AFTMBehavior behavior;

    //TabletViewEventInterface handles view requests
    // using onViewLoad() method
    TabletViewEventInterface eventInterface;



    /**
     * Found in init, and both setInitConfig and the share click call into it, so init has to have
     * run before either.
     */
    private WebView webview;

    //get access to the storage
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Last JSON handed over by the page bridge; it stays null until getPDFExportData runs, and
     * onRequestPermissionsResult builds its PDF from whatever is here.
     */
    String json;

    public AFTMFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     *
     * @return A new instance of fragment AFTMFragment.
     */
    public static AFTMFragment newInstance() {
        AFTMFragment fragment = new AFTMFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * create an instance of this fragment when loaded from history
     */
    public static AFTMFragment getInstance(HistoryPiece piece){
        // Sets the inherited loadedFromHistory flag so the base class can treat this as a restored
        // screen; the argument bundle is as empty as in newInstance.
        AFTMFragment aftmFragment = new AFTMFragment();

        aftmFragment.loadedFromHistory = true;

        Bundle args = new Bundle();

        aftmFragment.setArguments(args);
        return aftmFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_aftm, container, false);

        return super.onCreateView(view);
    }

    @Override
    public void init(View view) {
        toolBar = (Toolbar) view.findViewById(R.id.main_toolbar);

        webview = (WebView) view.findViewById(R.id.webViewAFTM);

    }

    @Override
    public void initializeData() {
        behavior = AFTMBehavior.getInstance(getContext());
    }

    @Override
    public void setDrawConfig() {
        // The cast requires the host to be an AppCompatActivity, and behavior must already be set
        // by initializeData.
        TopHeaderBar topHeaderBar = new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList());

        topHeaderBar.initHeaderBar(toolBar, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View view, Target target) {
                if (target.getId().equals("OPE_SHARE_PDF")) {

                    // This only triggers the page's getPDFDataAndroid function; the PDF is built
                    // later, once getPDFExportData on the "Android" bridge is called with the
                    // page's JSON.
                    webview.loadUrl("javascript:getPDFDataAndroid()");
                }
            }
        });
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void setInitConfig() {
        setUpWebview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result decides, for any request code; 0 is
        // PackageManager.PERMISSION_GRANTED, and on denial this method does nothing.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            Log.v("p", "Permission: " + permissions[0] + "was " + grantResults[0]);

            // Same file name the bridge writes, so either path produces the same
            // AFTreatmentSummary.pdf in the temp folder.
            String path = ConstantsPaths.getTempPdfPath(getContext()) + "/AFTreatmentSummary.pdf";

            // Built from the stored json, which is null if the page never delivered data.
            PDFGenerator pdfGenerator = new PDFGenerator(getActivity(), path , json);

            MailManager mailManager = new MailManager(getContext());


            // Empty recipient lists leave the addresses to the user; the attachment here is given
            // as a plain path, whereas the bridge passes a content URI.
            mailManager.sendMail(new String[]{}, new String[]{}, "Catch Me - Af treatment", "Pdf", path);
        }
    }

    /**
     * Returns true only when write access to storage is already held, and always below API 23.
     * Otherwise it starts a request with code 1 and returns false, and the outcome arrives later
     * in onRequestPermissionsResult. When the system says a rationale is due, an OK dialog
     * explains first and its button starts the request.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("p","Permission is granted");
                return true;
            } else {

                Log.v("p","Permission is revoked");

                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {

                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                }else {

                    ConstantsMethods.showOkButtonDialog(getContext(), "Pdf generation requires access to storage", new Callback<Void, DialogInterface>() {
                        @Override
                        public Void callback(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            return null;
                        }
                    });


                }
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("p","Permission is granted");
            return true;
        }
    }


    private WebViewClient webViewClient = new WebViewClient() {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 17 is the length of "more_information_", so everything after the marker becomes the
            // id; a link ending in more_information_42 gives contentId "42". Returning true stops
            // the WebView from navigating to it.
            if (url.contains("more_information_")) {
                String contentId = url.substring(url.indexOf("more_information_") + 17);

                eventInterface.onViewLoad(new Target("CONTENT_VIEW", contentId));
                return true;
            }

            // Any other URL goes to the default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    };

    class SharePdfJSInterface {
        @JavascriptInterface
        public void getPDFExportData(String json) {
            File fileToShare = new File(ConstantsPaths.getTempPdfPath(getContext()), "AFTreatmentSummary.pdf");

            // The authority must match the FileProvider the app declares, and the temp folder must
            // be one of its shared paths, or no URI is produced.
            Uri uri = FileProvider.getUriForFile(getContext(),"com.obvetix.catchme.hcp.fileprovider", fileToShare);

            // Kept so that a later permission grant can regenerate the PDF from the same data.
            AFTMFragment.this.json = json;

            //giving read permission for the file URI
            getContext().grantUriPermission(getContext().getPackageName(), uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Given the absolute path of the same file the URI points at, so the mailed attachment
            // refers to the generated PDF.
            PDFGenerator pdfGenerator = new PDFGenerator(getActivity(), fileToShare.getAbsolutePath(), json);

            MailManager mailManager = new MailManager(getContext());

            mailManager.sendMail(new String[]{}, new String[]{}, "Catch Me - AF Treatment Summary", "Pdf", uri);



        }
    }

    /**
     * JavaScript is enabled for the bridge and for the getPDFDataAndroid call, and the interface
     * is added before loadUrl so it exists when the page first loads.
     */
    private void setUpWebview() {
                webview.getSettings().setJavaScriptEnabled(true);

                webview.getSettings().setDomStorageEnabled(true);
                webview.addJavascriptInterface(new AFTMFragment.SharePdfJSInterface(), "Android");

                // Link clicks go through webViewClient, which is how more_information_ links reach
                // the host activity.
                webview.setWebViewClient(webViewClient);
                webview.setWebChromeClient(new WebChromeClient());

        webview.loadUrl(ConstantsPaths.getAssetHtmlPath(getContext()) + "/AFTM/Html/treatment_manager.html");
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement TabletViewEventInterface, or this cast throws
        // ClassCastException on attach; shouldOverrideUrlLoading relies on it.
        eventInterface = (TabletViewEventInterface) context;
    }
}
