package com.brivozo.cocoa_19034_5b2747cd09de4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String MAIN_URL = "https://m.example.com/";
    static Path serverFolder;
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        serverFolder = Files.createTempDirectory("stub");
        server = StubServer.start(19034, serverFolder);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void reset() throws Exception {
        MainWebView.mainWb = null;
        appData("Y", "#1e88e5");
    }

    static void appData(String plusVersion, String colorTopPoint) throws Exception {
        Files.writeString(serverFolder.resolve("app_data.json"), "{\"plus_version\":\"" + plusVersion + "\",\"color_top_point\":\""
                + colorTopPoint + "\",\"main_url\":\"" + MAIN_URL + "\",\"all_article_url\":\"" + MAIN_URL + "all\",\"alarm_url\":\"" + MAIN_URL + "alarm\"}");
    }

    /** 앱 시작: MainActivity를 띄우고 웹뷰가 생길 때까지 메인 루퍼를 돌림 */
    static MainActivity start(Intent intent) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> MainWebView.mainWb != null);
        return activity;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void startLoadsAppDataRegistersTokenAndShowsMainPage() throws Exception {
        MainActivity activity = start(null);
        assertEquals(MAIN_URL, activity.clsSetting.getAppData().getString("main_url"));
        Path tokens = serverFolder.resolve("tokens.txt");
        waitFor(() -> Files.exists(tokens));
        assertTrue(Files.readAllLines(tokens).contains(activity.clsSetting.getFcmId()));
        assertEquals(2, activity.mPager.getAdapter().getCount());
        assertEquals(MAIN_URL, shadowOf(MainWebView.mainWb).getLastLoadedUrl());
        View progress = activity.findViewById(R.id.progress_layout);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(MainWebView.mainWb).getWebViewClient().onPageFinished(MainWebView.mainWb, MAIN_URL);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void noNetworkDialogRestartsOrEnds() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("네트워크 연결을 확인해 주세요.", ((TextView) dialog.findViewById(R.id.pushMsgTitle)).getText().toString());
        assertEquals("재시작", ((TextView) dialog.findViewById(R.id.networkStatusRestartBtn)).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.findViewById(R.id.networkStatusRestartBtn).performClick();
        waitFor(() -> MainWebView.mainWb != null);
        assertEquals(MAIN_URL, shadowOf(MainWebView.mainWb).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView end = ShadowDialog.getLatestDialog().findViewById(R.id.networkStatusEndBtn);
        assertEquals("종료", end.getText().toString());
        end.performClick();
        assertTrue(activity.isFinishing());
    }
}
