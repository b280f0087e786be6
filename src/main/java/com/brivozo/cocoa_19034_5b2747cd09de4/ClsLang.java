package com.brivozo.cocoa_19034_5b2747cd09de4;

import android.content.Context;

public class ClsLang
{
    private Context langCon = null;
    //============= class & object start =======================//
    public ClsLang(Context con)
    {
        langCon = con;
    }
    //============= class & object end   =======================//
    /** 키 이름의 문자열 리소스, 없으면 "" */
    public String getLang(String key){
        int id = langCon.getResources().getIdentifier(key, "string", langCon.getPackageName());
        return id == 0 ? "" : langCon.getString(id);
    }
}
