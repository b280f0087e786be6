/*
 * Talks to the app's server from worker threads. Every call goes through request, which appends a
 * path to the server_url string resource. Results come back to the UI thread through mainHandler.
 * App data is fetched and stored through ClsSetting before startup continues, the push token is
 * posted as a form, and photos go up as one multipart body whose returned files are reported one
 * by one. The Context must be an Activity for the permission dialog.
 */
package com.brivozo.cocoa_19034_5b2747cd09de4;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Scanner;

public class ClsApi
{
    private Context apiCon = null;
    /**
     * Bound to the main looper when the object is built, so posts from any worker thread run on
     * the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    //============= class & object start =======================//
    public ClsApi(Context con)
    {
        apiCon = con;
    }
    //============= class & object end   =======================//
    /** 앱 데이터를 받아 저장한 뒤 MainActivity.initMainStep2 (실패하면 저장된 데이터로 진행) */
    public void getAndroidData(){
        new Thread(() -> {
            String result = request("app_data", null, null);
            mainHandler.post(() -> {
                // A null result leaves the previously stored app data in place; initMainStep2 runs
                // either way.
                if (result != null) new ClsSetting(apiCon).setAppData(result);
                MainActivity.mainActivity.initMainStep2();
            });
        }).start();
    }
    /** FCM 토큰 저장 및 서버 등록 */
    public void initFcmId(String token){
        // Stored before the network call, so the local token is kept even if registration fails;
        // the server's reply is ignored.
        new ClsSetting(apiCon).setFcmId(token);
        new Thread(() -> {
            try {
                request("fcm_id", "application/x-www-form-urlencoded", ("token=" + URLEncoder.encode(token, "UTF-8")).getBytes());
            } catch (IOException e) {
                new ClsCommon(apiCon).cmLog("e", e.toString());
            }
        }).start();
    }
    /** 권한 안내 다이얼로그, [확인]이면 권한 요청 */
    public void showPermissionDialog(String[] permissions, int requestCode, String type){
        new ClsDialog(apiCon).showConfirmDialog(new ClsLang(apiCon).getLang("permission_" + type),
                (dialog, which) -> ((Activity) apiCon).requestPermissions(permissions, requestCode));
    }
    /** 사진 멀티파트 업로드, 서버가 돌려준 파일마다 MainActivity.PostImageUploadComplete */
    public void postImgeMultUpload(ArrayList<String> files, ArrayList<String> names){
        new Thread(() -> {
            String boundary = "----upload" + System.currentTimeMillis();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                // names needs an entry at every index of files. Only the last path segment of each
                // name goes into filename, and every part is labelled image/jpeg.
                for (int i = 0; i < files.size(); i++) {
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\""
                            + new File(names.get(i)).getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes());
                    body.write(Files.readAllBytes(new File(files.get(i)).toPath()));
                    body.write("\r\n".getBytes());
                }
                body.write(("--" + boundary + "--\r\n").getBytes());
                String result = request("upload", "multipart/form-data; boundary=" + boundary, body.toByteArray());
                // A failed request ends the upload silently, because request has already logged
                // it.
                if (result == null) return;
                // The reply must be a JSON array of objects; optString yields "" for a missing
                // name or path.
                JSONArray uploaded = new JSONArray(result);
                for (int i = 0; i < uploaded.length(); i++) {
                    JSONObject file = uploaded.getJSONObject(i);
                    // Each file is reported in its own main-thread call, in array order.
                    mainHandler.post(() -> MainActivity.mainActivity.PostImageUploadComplete(file.optString("name"), file.optString("path")));
                }
            } catch (IOException | JSONException e) {
                new ClsCommon(apiCon).cmLog("e", e.toString());
            }
        }).start();
    }
    /** 서버 요청 (body가 null이면 GET), 응답 본문 또는 실패시 null */
    private String request(String path, String contentType, byte[] body){
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(apiCon.getString(R.string.server_url) + path).openConnection();
            // A body turns the call into a POST with the given content type; without one,
            // HttpURLConnection uses GET.
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", contentType);
                con.getOutputStream().write(body);
            }
            // The \A delimiter makes next() return the whole stream, and an empty reply gives "".
            // An error status makes getInputStream throw, which also ends in null.
            try (Scanner scanner = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            new ClsCommon(apiCon).cmLog("e", path + ": " + e);
            return null;
        }
    }
}
