/*
 * A WebView that hands each touch event to one optional listener before running the normal WebView
 * handling, so a caller can watch gestures without changing how the page scrolls or clicks.
 */
package jp.belsafen.pushapp.kabonet2.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    private OnTouchEventCallback mOnTouchEventCallback;
    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context) {
        super(context);
    }

    public void setmOnTouchEventCallback(OnTouchEventCallback mOnTouchEventCallback) {
        this.mOnTouchEventCallback = mOnTouchEventCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no callback set, the view acts as a plain WebView; the super call runs either way,
        // so the listener cannot consume the event.
        if (mOnTouchEventCallback != null) {
            mOnTouchEventCallback.onTouchStateChanged(event);
        }
        return super.onTouchEvent(event);
    }

    public interface OnTouchEventCallback{
        void onTouchStateChanged(MotionEvent motionEvent);
    }
}
