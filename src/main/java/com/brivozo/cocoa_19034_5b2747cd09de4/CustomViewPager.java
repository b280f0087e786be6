/*
 * A ViewPager whose paging can be switched off, and which only takes over a gesture once the
 * finger has moved sideways past a small margin. Taps and short drags are left to the child pages.
 * While setEnable has set isSwipe to false, both touch methods return false, so the pager neither
 * scrolls nor takes events.
 */
package com.brivozo.cocoa_19034_5b2747cd09de4;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private float preX;
    private static final int OFF_SET = 10;
    private Boolean isSwipe = true;
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if(isSwipe){
                return super.onTouchEvent(ev);
            }else{
                return false;

            }
        } catch (Exception ex) {
            return false;
        }
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if(isSwipe) {
            if (action == MotionEvent.ACTION_DOWN) {
                preX = ev.getX();
                super.onInterceptTouchEvent(ev); // 기본 페이저도 터치 시작점을 기억해야 MOVE에서 가로챔
                return false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                float nowX = ev.getX();
                // Within 10 px either way the pager stays out. With preX 100 and nowX 105, 95 <=
                // 100 < 115, so it returns false. With nowX 115, 105 <= 100 fails, so super
                // decides.
                if (nowX - OFF_SET <= preX && preX < nowX + OFF_SET) {
                    return false;
                }
                return super.onInterceptTouchEvent(ev);
            }
            return false;
        }
        return false;
    }
    public void setEnable(Boolean value){
        isSwipe = value;
    }
}
