/*
 * Starts MainActivity under Robolectric against the stub server for running the app by hand. It
 * prints the stored app data, the token, the tab bar and page state, the web view URL and whether
 * the loading screen shows.
 */
package com.brivozo.cocoa_19034_5b2747cd09de4;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 앱 실행: Robolectric 위에서 MainActivity를 시작하고 화면 내용을 출력 (스텁 서버를 먼저 띄울 것, README) */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        MainActivity activity = MainActivityTest.start(null);
        WebView web = MainWebView.mainWb;
        // 페이지 로드 완료 (웹 엔진 대신)
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        System.out.println("앱 데이터: " + activity.clsSetting.getAppData());
        System.out.println("FCM 토큰: " + activity.clsSetting.getFcmId());
        // plus_version N in the app data gives a hidden bar and one page, Y gives two.
        System.out.println("탭바: " + (activity.findViewById(R.id.tabBarLayout).getVisibility() == View.VISIBLE ? "보임" : "숨김")
                + ", 페이지 수: " + activity.mPager.getAdapter().getCount());
        System.out.println("웹뷰 URL: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("로딩 화면: " + (activity.findViewById(R.id.progress_layout).getVisibility() == View.VISIBLE ? "보임" : "숨김"));
    }
}
