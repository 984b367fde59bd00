/*
 * Supplies ViewPager pages, one WebView per ContentNode in the given list, each loading that
 * node's HTML file under the guideline's folder. All pages share one WebViewClient, and a double
 * tap on any page toggles the NavigationBar's full-screen mode. Pages are built on demand and
 * destroyed when the pager discards them.
 */
package com.obvetix.catchme.catchme_common.content_view;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvetix.catchme.catchme_common.constants.ConstantsPaths;

import java.util.ArrayList;

public class ContentWebviewPager extends PagerAdapter {

    private Activity activity;
    private ArrayList<ContentNode> list;
    private String vGuidelineId;
    private ContentView.CustomWebviewClient webviewClient;
    private NavigationBar navigationBar;

    public ContentWebviewPager(Activity activity, ArrayList<ContentNode> list, ContentView.CustomWebviewClient webviewClient, String vGuidelineId, NavigationBar navigationBar) {
        this.list = list;
        this.activity = activity;
        this.webviewClient = webviewClient;
        this.vGuidelineId = vGuidelineId;
        this.navigationBar = navigationBar;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WebView webView = prepareWebView(position);
        container.addView(webView);
        return webView;
    }

    private WebView prepareWebView(int position) {
        WebView webView = new WebView(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.setWebViewClient(webviewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        ContentNode contentNode = list.get(position);
        // For guideline "g1" and html page "intro" the URL is the content HTML path followed by
        // "/g1/intro.html".
        String url = ConstantsPaths.getContentViewHtmlPath(activity) + "/" + vGuidelineId + "/" + contentNode.getHtmlPage() + ".html";
        webView.loadUrl(url);

        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                navigationBar.toggleFullScreen();
                return super.onDoubleTap(e);
            }
        };
        final GestureDetector gestureDetector = new GestureDetector(activity, simpleOnGestureListener);
        // The detector's result is returned as is, so touches it does not report as handled still
        // fall through to the WebView's own scrolling and zoom.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        return webView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        ((WebView) object).destroy();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
