/*
 * Runs MainActivity end to end under Robolectric against a stub HTTP server. The server serves
 * app_data.json from a temp folder and leaves tokens.txt and uploads there for checks. Before each
 * test the app data is rewritten with defaults. start builds the activity and pumps the main
 * looper until the web view exists, because app data arrives from a worker thread. Tests share
 * static state: MainWebView.mainWb, the server and its folder.
 */
package com.brivozo.cocoa_19034_5b2747cd09de4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every page URL derives from this: all_article_url is MAIN_URL plus all, and alarm_url is
     * MAIN_URL plus alarm.
     */
    static final String MAIN_URL = "https://m.example.com/";
    /**
     * Expected text of both the no-network dialog title and the lost-network toast.
     */
    static final String NETWORK_CHECK = "네트워크 연결을 확인해 주세요.";
    static Path serverFolder;
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        serverFolder = Files.createTempDirectory("stub");
        // The app's requests reach the stub only if its server_url targets this port.
        server = StubServer.start(19034, serverFolder);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void reset() throws Exception {
        // Restores plus_version Y and the blue highlight, since tabsLoadTheirUrlsAndHighlight
        // rewrites the file.
        appData("Y", "#1e88e5");
    }

    static void appData(String plusVersion, String colorTopPoint) throws Exception {
        // The first two %s take the arguments in order, and %3$s reuses MAIN_URL for all three
        // URLs.
        Files.writeString(serverFolder.resolve("app_data.json"), String.format("{\"plus_version\":\"%s\",\"color_top_point\":\"%s\","
                + "\"main_url\":\"%3$s\",\"all_article_url\":\"%3$sall\",\"alarm_url\":\"%3$salarm\"}", plusVersion, colorTopPoint, MAIN_URL));
    }

    /** 앱 시작: MainActivity를 띄우고 웹뷰가 생길 때까지 메인 루퍼를 돌림 */
    static MainActivity start(Intent intent) throws InterruptedException {
        // Cleared first, so waitFor waits for this activity's web view and not one left from an
        // earlier start.
        MainWebView.mainWb = null;
        // setup drives create, start, resume and visible; the app data is still being fetched at
        // that point.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The fetch result reaches initMainStep2 through a post to the main looper, which runs
        // only when idled.
        waitFor(() -> MainWebView.mainWb != null);
        return activity;
    }

    /**
     * Polls up to 500 rounds, idling the main looper and sleeping 20 ms each time, about 10
     * seconds, then fails with "timed out". A condition that is already true returns at once.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            idleMainLooper();
            Thread.sleep(20);
        }
    }

    static String lastUrl() {
        // Robolectric records the last loadUrl string instead of loading it.
        return shadowOf(MainWebView.mainWb).getLastLoadedUrl();
    }

    @Test
    public void startLoadsAppDataRegistersTokenAndShowsMainPage() throws Exception {
        MainActivity activity = start(null);
        // The stored copy shows the app data response was saved.
        assertEquals(MAIN_URL, activity.clsSetting.getAppData().getString("main_url"));
        Path tokens = serverFolder.resolve("tokens.txt");
        // Token registration is a separate background POST, so the test waits for the stub to
        // write the file.
        waitFor(() -> Files.exists(tokens));
        assertTrue(Files.readAllLines(tokens).contains(activity.clsSetting.getFcmId()));
        // plus_version Y gives two pages: the web page and settings.
        assertEquals(2, activity.mPager.getAdapter().getCount());
        assertEquals(MAIN_URL, lastUrl());
        View progress = activity.findViewById(R.id.progress_layout);
        // The loading layout stays up until the first onPageFinished.
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(MainWebView.mainWb).getWebViewClient().onPageFinished(MainWebView.mainWb, MAIN_URL);
        assertEquals(View.GONE, progress.getVisibility());
        // The channel must exist, and with default settings it vibrates.
        assertTrue(activity.getSystemService(NotificationManager.class).getNotificationChannel("notification_channel").shouldVibrate());
    }

    @Test
    public void noNetworkDialogRestartsOrEnds() throws Exception {
        // A bare Activity supplies the ConnectivityManager whose shadow state MainActivity also
        // sees. The current network is saved so it can be restored later.
        ConnectivityManager cm = Robolectric.buildActivity(Activity.class).get().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainWebView.mainWb = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        // The no-network dialog uses a custom layout, so its views are found by id in the decor
        // view.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(NETWORK_CHECK, text(dialog, R.id.pushMsgTitle));
        assertEquals("재시작", text(dialog, R.id.networkStatusRestartBtn));
        assertEquals("종료", text(dialog, R.id.networkStatusEndBtn));
        // The network is restored before Restart so the restarted flow passes the check and
        // creates the web view.
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.findViewById(R.id.networkStatusRestartBtn).performClick();
        waitFor(() -> MainWebView.mainWb != null);

        // Second run without a network: End must finish the activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.networkStatusEndBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsLoadTheirUrlsAndHighlight() throws Exception {
        MainActivity activity = start(null);
        String[] tabs = {"Home", "AllArticle", "Alarm", "Setting"};
        // Setting loads nothing, so the URL stays at the alarm page from the previous step.
        String[] urls = {MAIN_URL, MAIN_URL + "all", MAIN_URL + "alarm", MAIN_URL + "alarm"};
        for (int i = 0; i < 4; i++) {
            activity.findViewById(id(activity, "tabBarLayout" + tabs[i])).performClick();
            assertEquals(urls[i], lastUrl());
            // Only Setting moves the pager, to page 1; the other tabs reload the web view on page
            // 0.
            assertEquals(i == 3 ? 1 : 0, activity.mPager.getCurrentItem());
            // The selected tab's text uses color_top_point with full alpha. The next tab, wrapping
            // from Setting to Home, stays grey.
            assertEquals(0xff1e88e5, ((TextView) activity.findViewById(id(activity, "tabBarText" + tabs[i]))).getCurrentTextColor());
            assertEquals(0xff929292, ((TextView) activity.findViewById(id(activity, "tabBarText" + tabs[(i + 1) % 4]))).getCurrentTextColor());
            ImageView image = activity.findViewById(id(activity, "tabBarImage" + tabs[i]));
            // Icons are tinted through a LightingColorFilter whose multiply color is the
            // highlight.
            assertEquals(0xff1e88e5, ((LightingColorFilter) image.getDrawable().getColorFilter()).getColorMultiply());
        }
        // 설정 페이지(스크롤이 끝난 상태)의 스위치 위에서 오른쪽으로 밀면 홈 페이지로
        activity.mPager.scrollTo(activity.mPager.getWidth(), 0);
        // Six events at y 40: DOWN at x 50, MOVE at 100 to 250, UP at 300. The next action is
        // chosen after x grows. This 250 px drag to the right starts over a switch and must still
        // reach the pager.
        for (int x = 50, action = MotionEvent.ACTION_DOWN; x <= 300; x += 50, action = x < 300 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP) {
            // downTime is 0 and eventTime is x in ms, with no meta state.
            activity.mPager.dispatchTouchEvent(MotionEvent.obtain(0, x, action, x, 40, 0));
        }
        // Back on the web page, so the switch did not swallow the horizontal drag.
        assertEquals(0, activity.mPager.getCurrentItem());
        // An empty color_top_point falls back to a red highlight.
        appData("Y", "");
        activity = start(null);
        assertEquals(0xffff0000, ((TextView) activity.findViewById(R.id.tabBarTextHome)).getCurrentTextColor());
        // plus_version N hides the tab bar and leaves a single page.
        appData("N", "");
        activity = start(null);
        assertEquals(View.GONE, activity.findViewById(R.id.tabBarLayout).getVisibility());
        assertEquals(1, activity.mPager.getAdapter().getCount());
    }

    static int id(Activity activity, String name) {
        // Returns 0 when no id has that name, and findViewById then gives null.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void settingSwitchIsStoredAndShownAgain() throws Exception {
        Switch vibration = start(null).findViewById(R.id.settingAlarmVibration);
        // Vibration is on by default.
        assertTrue(vibration.isChecked());
        // The click toggles the switch, and its listener stores false at once.
        vibration.performClick();
        // A fresh activity must read false back from storage, while the alarm switch keeps its
        // default on.
        MainActivity activity = start(null);
        assertFalse(activity.clsSetting.getUseAlarmVibration());
        assertFalse(((Switch) activity.findViewById(R.id.settingAlarmVibration)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.settingAlarm)).isChecked());
    }

    @Test
    public void pushPostsNotificationSetsBadgeAndOpensItsUrl() throws Exception {
        MainActivity activity = start(null);
        // Badge 120 is over the display limit and shows as 99+. Map.of is immutable; the service
        // copies it into a HashMap.
        Map<String, String> data = Map.of("title", "새 댓글", "message", "내용", "url", MAIN_URL + "post/1", "badge", "120");
        ClsFirebaseMessagingService service = Robolectric.setupService(ClsFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals("새 댓글", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        TextView badge = activity.findViewById(R.id.tabBarTextPushCount);
        assertEquals("99+", badge.getText().toString());
        // Opening the alarm tab hides the badge.
        activity.findViewById(R.id.tabBarLayoutAlarm).performClick();
        assertEquals(View.GONE, badge.getVisibility());

        // With alarms off the second push posts nothing, so the count stays at one from the first
        // push.
        activity.clsSetting.setUseAlarm(false);
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().size());
        // The intent saved in the first notification's PendingIntent carries the push data as a
        // HashMap extra.
        Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(new HashMap<>(data), opened.getSerializableExtra("pushData"));
        // Starting with that intent loads the push url instead of the main page.
        start(opened);
        assertEquals(MAIN_URL + "post/1", lastUrl());
    }

    @Test
    public void boardPhotoIsUploadedAndPageIsTold() throws Exception {
        MainActivity activity = start(null);
        // The object registered as AndroidApp is the fragment itself, so calling it stands in for
        // the page's script.
        MainWebView page = (MainWebView) shadowOf(MainWebView.mainWb).getJavascriptInterface("AndroidApp");
        page.boardUploadImage();
        // The camera is launched with an image-capture intent and request code 100.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(100, camera.requestCode);
        // A cancelled capture uploads nothing, so the stub never creates uploads.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertFalse(Files.exists(serverFolder.resolve("uploads")));

        page.boardUploadImage();
        camera = shadowOf(activity).getNextStartedActivityForResult();
        // Writes a 64x48 PNG where the camera would, through the capture URI kept on the
        // activity's clsCommon.
        try (OutputStream out = activity.getContentResolver().openOutputStream(activity.clsCommon.mImageCaptureUri)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The upload runs on a worker thread, and the page is told by loading a javascript: URL.
        waitFor(() -> lastUrl().startsWith("javascript:"));
        String name = serverFolder.resolve("uploads").toFile().list()[0];
        // Name and path come from the stub's reply; the path is /uploads/ plus the stored name.
        assertEquals("javascript:board_upload_image_complete('" + name + "','/uploads/" + name + "')", lastUrl());
    }

    @Test
    public void permissionDialogsRequestWithTheirCodes() throws Exception {
        MainActivity activity = start(null);
        // Startup shows four permission dialogs in this order, with these request codes.
        String[] types = {"storage", "camera", "location", "notifications"};
        String[] permissions = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS};
        int[] codes = {10, 100, 0, 20};
        for (int i = 0; i < 4; i++) {
            // getShownDialogs keeps every dialog shown, so index i is the i-th request.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(i);
            assertEquals(activity.clsLang.getLang("permission_" + types[i]), shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The positive button's listener is delivered through a message on the main looper,
            // and idling runs it.
            idleMainLooper();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(codes[i], request.requestCode);
            assertEquals(permissions[i], request.requestedPermissions[0]);
        }
        // -1 is PERMISSION_DENIED; a denied storage request with code 10 shows the storage
        // explanation toast.
        activity.onRequestPermissionsResult(10, permissions, new int[]{-1});
        assertEquals("사진 저장기능을 사용하기 위해서는 외부저장소 접근 권한이 필요합니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesBackThenWarnsThenFinishes() throws Exception {
        MainActivity activity = start(null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(MainWebView.mainWb).setCanGoBack(true);
        // With history, back moves the web view back once and the app stays open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(MainWebView.mainWb).getGoBackInvocations());
        shadowOf(MainWebView.mainWb).setCanGoBack(false);
        // Without history, the first back only warns.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second back right after that finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lostNetworkIsNoticed() throws Exception {
        MainActivity activity = start(null);
        // Drops the network on the activity's ConnectivityManager shadow.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The connectivity broadcast reaches the registered NetworkStatusCheck; idling delivers
        // it.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleMainLooper();
        assertEquals(NETWORK_CHECK, ShadowToast.getTextOfLatestToast());
    }
}
