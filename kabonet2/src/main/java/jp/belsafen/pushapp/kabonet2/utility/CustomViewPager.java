/*
 * A ViewPager that changes pages only from code: both setCurrentItem overloads force a jump
 * without animation, and neither touch handler takes part in swiping.
 */
package jp.belsafen.pushapp.kabonet2.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager{
    public CustomViewPager(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public void setCurrentItem(int item,boolean smooth) {
        super.setCurrentItem(item,false);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item,false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here and in onTouchEvent means the pager never intercepts or consumes a
        // swipe, so its pages' children still get every touch.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
