/*
 * Fragment that holds the app's single web view. On each view creation it reads the three page
 * URLs from stored app data, builds a new WebView into static mainWb, and opens the push URL or
 * the main URL. The activity and tests reach the page through these static fields, so each new
 * fragment view replaces the earlier one.
 */
package com.brivozo.cocoa_19034_5b2747cd09de4;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public class MainWebView extends Fragment {
    public static WebView mainWb = null;
    public static String mainUrl = "";
    public static String allArticleUrl = "";
    public static String alarmUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ClsCommon clsCommon = new ClsCommon(getActivity());
        mainUrl = clsCommon.getAppDataByName("main_url");
        allArticleUrl = clsCommon.getAppDataByName("all_article_url");
        alarmUrl = clsCommon.getAppDataByName("alarm_url");
        mainWb = new WebView(getActivity());
        mainWb.getSettings().setJavaScriptEnabled(true);
        mainWb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, not only the first.
                MainActivity.mainActivity.hideLaunch();
            }
        });
        // 게시판 페이지에서 window.AndroidApp.boardUploadImage() 호출
        mainWb.addJavascriptInterface(this, "AndroidApp");
        // 푸시로 열린 경우 푸시의 url부터
        HashMap<String, String> pushData = MainActivity.mainActivity.pushData;
        String pushUrl = pushData == null ? null : pushData.get("url");
        // A null or empty push url falls back to mainUrl.
        mainWb.loadUrl(TextUtils.isEmpty(pushUrl) ? mainUrl : pushUrl);
        return mainWb;
    }

    /** 사진 촬영 후 업로드 */
    @JavascriptInterface
    public void boardUploadImage() {
        // Bridge calls arrive on a web view thread, not the UI thread. The activity's own
        // clsCommon must start the camera so that it holds mImageCaptureUri when the result comes
        // back.
        MainActivity.mainActivity.runOnUiThread(() -> MainActivity.mainActivity.clsCommon.startCamera());
    }
}
