/*
 * A ViewPager whose page can change only from code: both setCurrentItem overloads force an instant
 * jump with no smooth scroll, and both touch handlers return false.
 */
package jp.belsafen.pushapp.tenplussharoushi.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * スワイプでページ移動させないためのViewPager拡張クラス
 */

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, false);
    }
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

    /**
     * Returning false here and in onTouchEvent means swipes are neither taken from child views nor
     * turned into page movement.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

}
