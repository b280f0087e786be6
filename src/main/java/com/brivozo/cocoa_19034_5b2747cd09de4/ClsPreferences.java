/*
 * Reads and writes strings in private SharedPreferences named per call. The constructor keeps
 * nothing, so each call supplies its own Context.
 */
package com.brivozo.cocoa_19034_5b2747cd09de4;

import android.content.Context;

public class ClsPreferences
{
    //============= class & object start =======================//
    public ClsPreferences(Context con)
    {
    }
    //============= class & object end   =======================//
    /** 저장 (file 이름의 SharedPreferences) */
    public void setPreferences(Context con, String file, String key, String value){
        // apply updates the in-memory values at once and writes to disk in the background.
        con.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
    /** 읽기, 없으면 기본값 */
    public String getPreferences(Context con, String file, String key, String defaultValue){
        return con.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
