/*
 * Small helpers over one Context: connectivity, logging, reading a field of stored app data,
 * badge, toast and starting the camera. startCamera leaves the capture URI in mImageCaptureUri, so
 * the result handler must read it from the same instance that started the capture.
 */
package com.brivozo.cocoa_19034_5b2747cd09de4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import org.json.JSONObject;

import java.io.File;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ClsCommon
{
    private Context commonCon = null;
    /**
     * Set by startCamera; it holds the FileProvider URI that the camera app writes into.
     */
    public Uri mImageCaptureUri = null;
    //============= class & object start =======================//
    public ClsCommon(Context con)
    {
        commonCon = con;
    }
    //============= class & object end   =======================//
    /** 네트워크 연결 여부 */
    public Boolean getNetworkConnectionStatus(){
        NetworkInfo info = ((ConnectivityManager) commonCon.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives false rather than null.
        return info != null && info.isConnected();
    }
    /** 로그 (e: 에러, 그 외: 디버그) */
    public void cmLog(String level, String msg){
        if ("e".equals(level)) Log.e("ClsCommon", msg);
        else Log.d("ClsCommon", msg);
    }
    /** 저장된 앱 데이터의 값, 없으면 "" */
    public String getAppDataByName(String name){
        JSONObject appData = new ClsSetting(commonCon).getAppData();
        // Returns "" both when nothing is stored yet and when the key is absent.
        return appData == null ? "" : appData.optString(name, "");
    }
    /** 런처 아이콘 배지 */
    public void updateIconBadge(Context con, int count){
        ShortcutBadger.applyCount(con, count);
    }
    public void showToast(Context con, String msg){
        Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
    }
    public File getCacheFolder(){
        return commonCon.getCacheDir();
    }
    /** 카메라 촬영 시작 (결과는 MainActivity.onActivityResult, 요청코드 100) */
    public void startCamera(){
        // The file is not created here; the camera app writes it through the URI. The millisecond
        // name separates captures taken at different times.
        File file = new File(getCacheFolder(), "capture_" + System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus .fileprovider, which must match a FileProvider
        // declared for the app.
        mImageCaptureUri = FileProvider.getUriForFile(commonCon, commonCon.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        // Grants the camera app write access to that URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ((Activity) commonCon).startActivityForResult(intent, 100);
    }
}
