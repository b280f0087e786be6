/*
 * Supplies the main pager's pages. With isPlus there are two: a MainWebView at position 0 and a
 * SettingView at position 1. Otherwise there is a single MainWebView. A new fragment is built on
 * each getItem call.
 */
package com.brivozo.cocoa_19034_5b2747cd09de4;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class FragPagerAdapter extends FragmentPagerAdapter {
    private Boolean isPlus = false;
    public FragPagerAdapter(FragmentManager fm, Boolean isPlus) {
        super(fm);
        this.isPlus = isPlus;
    }

    @Override
    public int getCount() {
        // 페이저 갯수
         return isPlus ?  2 : 1;
    }

    @Override
    public Fragment getItem(int position) {
        // 각 페이지에 해당하는 프래그먼트
            return isPlus ? position == 1 ? new SettingView() : new MainWebView() : new MainWebView();
    }
}
