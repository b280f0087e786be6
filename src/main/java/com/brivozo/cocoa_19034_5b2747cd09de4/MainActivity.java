/*
 * Hosts the app's single screen: a pager of web and settings fragments, an optional bottom tab bar
 * with a push-count badge, and the launch and network-check screens shown during start-up.
 * onCreate runs initStep1, which builds the helper objects, shows the launch image, and then
 * either asks clsApi for app data or opens a retry dialog. onCreate then creates the notification
 * channel from the stored alarm settings. The public initMainStep2 continues start-up once the FCM
 * token arrives: it registers the token and a connectivity receiver, reads the plus flag and push
 * data, builds the tab bar and pager, and asks for missing permissions. Tab clicks drive
 * MainWebView's static web view and the pager page.
 */
package com.brivozo.cocoa_19034_5b2747cd09de4;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Static handle to the most recently created instance, set in setInit.
     */
    public static MainActivity mainActivity;
    /**
     * Starts true but is overwritten from the "plus_version" app data in initMainStep2, before the
     * tab bar and pager are built. It decides the page count and whether the tabs appear.
     */
    public  Boolean isPlus = true;
    public int loginMember = 0;
    /**
     * Request code that onActivityResult checks for camera captures.
     */
    private int CAMERA = 100;
    public ClsCommon clsCommon = null;
    public ClsDialog clsDialog = null;
    public CustomViewPager mPager = null;
    private  ImageView launchImage = null;
    private LinearLayout launchDialog = null;
    private Context context = null;
    public ClsLang clsLang = null;
    public ClsSetting clsSetting = null;
    public ClsApi clsApi = null;
    public int MY_PERMISSION_REQUEST_STORAGE = 10;
    public int MY_PERMISSION_REQUEST_CAMERA = 100;
    public int MY_PERMISSION_REQUEST_LOCATION = 0;
    public int MY_PERMISSION_REQUEST_NOTIFICATIONS = 20;
    private NetworkStatusCheck receiver = null;
    /**
     * Time in ms of the last back press that showed the exit toast. Because it starts at 0, the
     * first press always shows the toast.
     */
    private long backKeyPressedTime = 0;
    /**
     * Mirrors the last value passed to setPushCount. The alarm tab only resets the badge when this
     * is above 0.
     */
    private int pushCount = 0;
    private LinearLayout tabBarLayout = null;
    private LinearLayout[] tabBarLayoutList = null;
    /**
     * These three name arrays are parallel: index 0 home, 1 all articles, 2 alarm, 3 setting. The
     * indexes match the selected index used by setTabBarStyle.
     */
    private String[] tabBarLayoutResource = {"tabBarLayoutHome", "tabBarLayoutAllArticle", "tabBarLayoutAlarm", "tabBarLayoutSetting"};
    private TextView[] tabBarTextList = null;
    private String[] tabBarTextResource = {"tabBarTextHome", "tabBarTextAllArticle", "tabBarTextAlarm", "tabBarTextSetting"};
    private ImageView[] tabBarImageList = null;
    private String[] tabBarImageResource = {"tabBarImageHome", "tabBarImageAllArticle", "tabBarImageAlarm", "tabBarImageSetting"};
    private TextView tabBarTextPushCount = null;
    public HashMap<String,String> pushData = null;
    /**
     * Saved instance state from onCreate. Null means a fresh start, and only then does
     * setLaunchImage show a launch screen.
     */
    Bundle bundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = savedInstanceState;
        setContentView(R.layout.main_activity);
        // initStep1 must run first, because it creates clsSetting, which initNotification reads.
        initStep1();
        initNotification();
    }

    /** ** 알림받기 초기화 */
    public void initNotification(){
        // Channels exist only from Android O; on older versions nothing is created here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("notification_channel", "알림",  NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("상세 설정");
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);

            // The stored alarm switches decide the channel's sound and vibration; both read as on
            // when never set.
            if (clsSetting.getUseAlarmSound()) {
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),null);
            }else{
                channel.setSound(null,null);
            }
            if (clsSetting.getUseAlarmVibration()) {
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100,200,100,200});
            }else{
                channel.enableVibration(false);
            }
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }
    }
    private void initStep1(){
        setInit();                          //초기치 처리
        setLaunchImage();                   //런치 이미지 처리
        // Without a connection the retry dialog is shown, and its restart button calls initStep1
        // again.
        if (clsCommon.getNetworkConnectionStatus()) { //네트워크 연결 확인
            clsCommon.cmLog("d", "networkOK");
            clsApi.getAndroidData();
        } else {
            showNetworkCheckDialog();
            clsCommon.cmLog("d", "showNetworkCheckDialogOK");
        }
    }
    public void initMainStep2(){
        //앱 초기화 로직 start 파트
        // 현재 디바이스의 fcmId Code Proc
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String token = instanceIdResult.getToken();
                if(!token.equals("") ){
                    clsApi.initFcmId(token);
                    clsCommon.cmLog("d", "fcmOK");
                    setBackgroundNetworkStatus();
                    // Must be set before setTabBarInit and setViewPager, which both read isPlus.
                    isPlus = "Y".equals(clsCommon.getAppDataByName("plus_version")); //플러스 버전 여부
                    Intent intent = getIntent(); //푸쉬 데이터 받아오기
                    // pushData stays null when the launching intent has no "pushData" extra.
                    pushData = (HashMap<String, String>) intent.getSerializableExtra("pushData");
                    setTabBarInit();
                    setViewPager();                     //화면 재구성 처리
                    //하드웨어 가속 사용
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    // Runtime permission checks start at Android M. Each missing permission gets
                    // its own showPermissionDialog call, in this order: storage, camera, location,
                    // notifications.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From Android 13, storage is checked as READ_MEDIA_IMAGES. Below that, a
                        // missing read or write storage permission leads to a request for
                        // WRITE_EXTERNAL_STORAGE.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                                clsApi.showPermissionDialog(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, MY_PERMISSION_REQUEST_STORAGE, "storage");
                            }
                        } else {
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                clsApi.showPermissionDialog(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_REQUEST_STORAGE, "storage");
                            }
                        }
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            clsApi.showPermissionDialog(new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA, "camera");
                        }
                        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            clsApi.showPermissionDialog(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_REQUEST_LOCATION, "location");
                        }
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){ //푸시알람
                            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                                clsApi.showPermissionDialog(new String[]{Manifest.permission.POST_NOTIFICATIONS}, MY_PERMISSION_REQUEST_NOTIFICATIONS, "notifications");
                            }
                        }
                    }
                }else{
                    clsCommon.cmLog("e", "fcmError");
                }
            }
        });
        // Runs right after the listener is attached, without waiting for the token.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }
    private void setViewPager(){
            // Builds a new adapter on each call; the page count follows the current isPlus.
            mPager.setAdapter(new FragPagerAdapter(getSupportFragmentManager(), isPlus));
    }
    public void changeViewPager(int num){
        // Page 1 exists only when the adapter was built with isPlus true.
        mPager.setCurrentItem(num);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    private void setInit(){
            // Runs again on each network retry through initStep1, so the helpers are recreated and
            // mainActivity is reassigned each time.
            mainActivity = this;
            context = this;
            clsCommon = new ClsCommon(context);
            clsLang = new ClsLang(context);
            clsSetting = new ClsSetting(context);
            clsApi = new ClsApi(context);
            mPager = findViewById(R.id.mainFragLayout);
            tabBarLayout = findViewById(R.id.tabBarLayout);
            clsDialog = new ClsDialog(context);
            launchImage = findViewById(R.id.main_launch_image);
            launchDialog = findViewById(R.id.progress_layout);
    }

    // 런치 이미지 생성
    private void setLaunchImage(){
        if(bundle == null) {
            // Looks up a drawable named "launch" by name. An id of 0 means none exists, and the
            // progress layout is shown instead.
            int drawableId = getResources().getIdentifier("launch", "drawable", getPackageName());
            if(drawableId != 0){
                launchImage.setVisibility(View.VISIBLE);
                launchImage.setImageResource(drawableId);
            }else{
                launchDialog.setVisibility(View.VISIBLE);
            }
        }
    }
    // 런치 이미지 삭제처리
    public void hideLaunch(){
        // Hides whichever of the launch image or the progress layout setLaunchImage showed; each
        // view is null-checked first.
        if (launchImage != null) {
            if (launchImage.getVisibility() == View.VISIBLE) {
                launchImage.setVisibility(View.GONE);
            }
        }
        if (launchDialog != null) {
            if (launchDialog.getVisibility() == View.VISIBLE) {
                launchDialog.setVisibility(View.GONE);
            }
        }
    }
    /** ** 탭바 처리 */
    private void setTabBarInit(){
        if(isPlus){
            tabBarLayout.setVisibility(View.VISIBLE);
            // The arrays are allocated once and refilled on each call. Each view is found by its
            // id name, so the layout must contain all of these ids.
            if(tabBarLayoutList == null){
                tabBarLayoutList = new LinearLayout[tabBarLayoutResource.length];
            }
            for(int i = 0; i < tabBarLayoutResource.length; i++){
                tabBarLayoutList[i] = findViewById(getResources().getIdentifier(tabBarLayoutResource[i],"id", this.getPackageName()));
                // Each tab layout sends its clicks to this activity's onClick.
                tabBarLayoutList[i].setOnClickListener(this);
            }

            if(tabBarTextList == null){
                tabBarTextList = new TextView[tabBarTextResource.length];
            }
            for(int i = 0; i < tabBarTextResource.length; i++){
                tabBarTextList[i] = findViewById(getResources().getIdentifier(tabBarTextResource[i],"id", this.getPackageName()));
            }
            if(tabBarImageList == null){
                tabBarImageList = new ImageView[tabBarImageResource.length];
            }
            for(int i = 0; i < tabBarImageResource.length; i++){
                tabBarImageList[i] = findViewById(getResources().getIdentifier(tabBarImageResource[i],"id", this.getPackageName()));
            }
            // Highlights the home tab at start.
            setTabBarStyle(0);
        }else{
            tabBarLayout.setVisibility(View.GONE);
        }
        // Runs in both branches, hiding the badge and setting the icon badge to 0.
        setPushCount(0,false);
    }
    /** ** 푸시 알람 카운트 처리 */
    public void setPushCount(int value, Boolean addReadCount){
        tabBarTextPushCount = findViewById(R.id.tabBarTextPushCount);
        pushCount = value;
        String pushCountStr = String.valueOf(pushCount);
        // The padding changes with the number of digits. For example, 7 shows "7", 42 shows "42"
        // and 150 shows "99+", while 0 or a negative value hides the badge.
        if(pushCount > 0 && pushCount < 10){
            tabBarTextPushCount.setText(pushCountStr );
            tabBarTextPushCount.setPadding(15,5,15,5);
            tabBarTextPushCount.setVisibility(View.VISIBLE);
        }else if(pushCount >= 10 && pushCount < 100){
            tabBarTextPushCount.setText(pushCountStr );
            tabBarTextPushCount.setPadding(10,7,10,7);
            tabBarTextPushCount.setVisibility(View.VISIBLE);
        }else if(pushCount >= 100){
            tabBarTextPushCount.setText("99+" );
            tabBarTextPushCount.setPadding(9,12,9,12);
            tabBarTextPushCount.setVisibility(View.VISIBLE);
        }else{
            tabBarTextPushCount.setVisibility(View.GONE);
        }
        // The icon badge gets the raw count, e.g. 150, not the capped text.
        clsCommon.updateIconBadge(context, pushCount);
        // addReadCount hides the text badge after the count and the icon badge have been updated.
        if(addReadCount){
            tabBarTextPushCount.setVisibility(View.GONE);
        }
    }
    /** 탭바 스타일 */
    private void setTabBarStyle(int selected){
        // The selected tab gets the point color and the others get gray. The point color is red
        // unless the app data "color_top_point" is non-empty, in which case that value must be a
        // string Color.parseColor accepts. For selected 2, the alarm image and text are colored
        // and the other three are gray.
        int topColor = Color.parseColor("#ff0000");
        int grayColor = Color.parseColor("#929292");
        int color = 0;
        if(!"".contentEquals(clsCommon.getAppDataByName("color_top_point"))){
            topColor = Color.parseColor(clsCommon.getAppDataByName("color_top_point"));
        }

        for(int i = 0; i < tabBarImageList.length; i++){
            color = (i == selected) ? topColor : grayColor;
            // LightingColorFilter, with the same color as multiplier and addend, tints the tab
            // icon with that color.
            tabBarImageList[i].getDrawable().setColorFilter(new LightingColorFilter(color, color));
        }
        for(int i = 0; i < tabBarTextList.length; i++){
            color = (i == selected) ? topColor : grayColor;
            tabBarTextList[i].setTextColor(color);
        }
    }
    private void showNetworkCheckDialog() {
        // 커스텀 다이얼로그를 정의하기위해 Dialog클래스를 생성
        final Dialog dialog = new Dialog(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against a throwaway RelativeLayout without attaching it, so the layout params
        // come from the XML.
        View layout = inflater.inflate(R.layout.network_check, new RelativeLayout(context), false);
        final TextView pushMsgTitle = layout.findViewById(R.id.pushMsgTitle);

        final TextView btnRestart = layout.findViewById(R.id.networkStatusRestartBtn);
        final TextView btnEnd = layout.findViewById(R.id.networkStatusEndBtn);

        pushMsgTitle.setText(clsLang.getLang("network_status_check"));
        btnRestart.setText(clsLang.getLang("network_status_restart"));
        btnEnd.setText(clsLang.getLang("network_status_end"));

        //[재시작] 버튼 처리
        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //다이얼로그 종료시킴
                dialog.dismiss();
                // Restart re-runs the whole first step, including the network check, which can
                // show this dialog again.
                initStep1();
            }
        });
        //[종료] 버튼 설정
        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with setCancelable(false), this leaves the two buttons as the only way to close
        // the dialog.
        dialog.setCanceledOnTouchOutside(false); //Dialog 바깥쪽을 터치시 동작을 막기 위함
        dialog.setCancelable(false); //백버튼으로 다이얼로그 종료시 다이얼로그의 동작을 막기위함

        //호출한 액티비티 화면에 초기화면에서 xml로 구현한 레이아웃으로 출력
        dialog.setContentView(layout);

        dialog.show(); //다이얼로그를 실제 호출
    }
    private void setBackgroundNetworkStatus(){
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is created once and reused, but registerReceiver runs on each call.
        if(receiver == null) receiver = new NetworkStatusCheck();
        registerReceiver(receiver, filter);
    }
    public void PostImageUploadComplete(String fileName, String path){
        // 자바스크립트 문자열 리터럴용 이스케이프
        String safeFileName = fileName == null ? null : fileName.replace("\\", "\\\\").replace("'", "\\'");
        String safePath = path == null ? null : path.replace("\\", "\\\\").replace("'", "\\'");
        MainWebView.mainWb.loadUrl("javascript:board_upload_image_complete('"+safeFileName+"','"+safePath+"')");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if a receiver was created through setBackgroundNetworkStatus.
        if (receiver != null) unregisterReceiver(receiver);
    }

    /** ** back-key EVENT 처리 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back presses are handled in this order. While no web view exists, the press is
            // consumed. Otherwise web history is tried first, then a two-step exit. A press more
            // than 2000 ms after the last recorded one shows the toast and records the time, and a
            // press within 2000 ms finishes. For example, with the toast at 10,000 ms, a press at
            // 11,500 ms finishes.
            if(MainWebView.mainWb == null){
                return true;
            }else if(MainWebView.mainWb.canGoBack()){
                MainWebView.mainWb.goBack();
                return true;

            } else if(System.currentTimeMillis() > backKeyPressedTime + 2000)
            {
                backKeyPressedTime = System.currentTimeMillis();
                clsCommon.showToast(context, clsLang.getLang("back_finsh_msg"));
                return true;
            }

            if(System.currentTimeMillis() <= backKeyPressedTime + 2000)
            {
                finish();
            }
        }
        // After finish the event still reaches the default handler; other keys go straight there.
        return super.onKeyDown(keyCode, event);
    }
    /** ** 카메라 이미지 처리 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only camera results are handled. The photo is read from clsCommon.mImageCaptureUri,
        // which the capture must have set.
        if(requestCode == CAMERA) {
            // A cancelled capture uploads nothing.
            if(resultCode == RESULT_CANCELED) return;
            ClsImageUtil imgUtil = new ClsImageUtil(context);
            Bitmap bitmap = imgUtil.resizeImg(clsCommon.mImageCaptureUri);
            // A null bitmap from resizeImg skips both saving and upload.
            if (bitmap != null) {
                String fileName = imgUtil.saveBitmapToImg(bitmap, clsCommon.getCacheFolder());
                ArrayList<String> sendFileList = new ArrayList<>();
                sendFileList.add(fileName);
                // The same single-name list is passed as both arguments.
                clsApi.postImgeMultUpload(sendFileList, sendFileList);
                // Recycled after the upload call, so the bitmap must not be used afterwards.
                ClsImageUtil.recycle(bitmap);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is answered, and only its first result is checked; other
        // request codes do nothing here.
        if (requestCode == MY_PERMISSION_REQUEST_STORAGE) {
            // An empty result array shows no toast.
            if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
                clsCommon.showToast(context, "사진 저장기능을 사용하기 위해서는 외부저장소 접근 권한이 필요합니다.");
            }
            return;
        }
    }

    @Override
    public void onClick(View view) {
        // Tabs 0 to 2 stay on page 0, the web view, and each loads a different MainWebView URL.
        // The setting tab moves to page 1, which exists only in the plus adapter; tabs only get
        // this listener in that case.
        switch (view.getId()) {

            case R.id.tabBarLayoutHome:
                setTabBarStyle(0);
                MainWebView.mainWb.loadUrl(MainWebView.mainUrl);
                changeViewPager(0);
                break;
            case R.id.tabBarLayoutAllArticle:
                setTabBarStyle(1);
                MainWebView.mainWb.loadUrl(MainWebView.allArticleUrl);
                changeViewPager(0);
                break;
            case R.id.tabBarLayoutAlarm:
                setTabBarStyle(2);
                changeViewPager(0);
                if(pushCount > 0){
                    // With addReadCount true, pushCount and the icon badge go to 0 and the text
                    // badge is hidden.
                    setPushCount(0,true);
                }
                MainWebView.mainWb.loadUrl(MainWebView.alarmUrl);
                break;
            case R.id.tabBarLayoutSetting:
                setTabBarStyle(3);
                changeViewPager(1);
                break;
        }
    }
}
