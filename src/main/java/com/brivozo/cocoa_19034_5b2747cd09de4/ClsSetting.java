/*
 * Wraps ClsPreferences so the rest of the app reads and writes typed settings: three alarm
 * switches stored as "Y"/"N" text, the FCM token and album type as raw strings under the "setting"
 * group, and a cached JSON text under "data". Each getter passes its own default to
 * ClsPreferences, so a never-set alarm switch reads as on and a never-set string as empty. Both
 * fields are set once in the constructor and used by every accessor.
 */
package com.brivozo.cocoa_19034_5b2747cd09de4;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ClsSetting
{
    private Context settingCon = null;
    private ClsPreferences preferences = null;
    //============= class & object start =======================//
    public ClsSetting(Context con)
    {
        settingCon = con;
        preferences = new ClsPreferences(settingCon);
    }
    //============= class & object end   =======================//
    /** *** 알람 설정  */
    public void setUseAlarm(Boolean value){
        // value must not be null, because the ternary unboxes the Boolean.
        preferences.setPreferences(settingCon,  "setting", "useAlarm", value ? "Y" : "N");
    }
    public Boolean getUseAlarm(){
        // contentEquals compares the stored text with "Y"; "N" or any other stored text gives
        // false.
        return "Y".contentEquals(preferences.getPreferences(settingCon, "setting", "useAlarm", "Y"));//init default -> Y
    }
    /** ** 알람 사운드 설정 */
    public void setUseAlarmSound(Boolean value){
        preferences.setPreferences(settingCon, "setting", "useAlarmSound", value ? "Y" : "N");
    }
    public Boolean getUseAlarmSound(){
        return "Y".contentEquals(preferences.getPreferences(settingCon, "setting", "useAlarmSound", "Y"));//init default -> Y
    }
    /** ** 알람 진동 설정 */
    public void setUseAlarmVibration(Boolean value){
        preferences.setPreferences(settingCon, "setting", "useAlarmVibration", value ? "Y" : "N");
    }
    public Boolean getUseAlarmVibration(){
        return "Y".contentEquals(preferences.getPreferences(settingCon, "setting", "useAlarmVibration", "Y"));//init default -> Y
    }
    /** 캐시정보 */
    public void setAppData(String value){
        preferences.setPreferences(settingCon, "data", "appData", value);
    }
    public JSONObject getAppData(){
        try {

            // Returns null both when the stored text does not parse as a JSON object and when it
            // parses to an object with no keys. Callers therefore get either a non-empty object or
            // null.
            JSONObject jsonData = new JSONObject(preferences.getPreferences(settingCon, "data", "appData", ""));
            if (jsonData.length() > 0) return jsonData;
        }catch (JSONException e){}
        return null;
    }
    /** FCM 토큰값 */
    public void setFcmId(String value){
        preferences.setPreferences(settingCon, "setting", "fcmId", value);
    }
    public String getFcmId(){
        return  preferences.getPreferences(settingCon, "setting", "fcmId", "");
    }
    /** 앨범의 종류 */
    public void setAlbumType(String value){
        preferences.setPreferences(settingCon, "setting", "albumType", value);
    }
    public String getAlbumType(){
        return  preferences.getPreferences(settingCon, "setting", "albumType", "");
    }
}
