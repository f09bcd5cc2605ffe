/*
 * A ViewPager whose swiping can be switched off. While the lock flag is set, both touch handlers
 * report every event as unhandled instead of passing it on to ViewPager.
 */
package com.evrania.musicplayer.viewgroups;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class StopSwipeViewPager extends ViewPager {
    private boolean lockEnabled=false;

    public StopSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
    * возвращаем false, если lock включен, иначе обработку выполняет система
    */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return (lockEnabled) ? false : super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here too stops a locked pager from taking over drags from its children.
        return (lockEnabled) ? false : super.onInterceptTouchEvent(event);
    }

    public void setLockEnabled(boolean b){
        this.lockEnabled=b;
    }
}
