/*
 * A WebView that passes every touch event it receives to an optional listener, then handles the
 * event as a normal WebView would.
 */
package jp.belsafen.pushapp.tenplussharoushi.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    private OnTouchEventCallback mOnTouchEventCallback;

    /**
     * Passing null turns the reporting off, because onTouchEvent checks for null before each call.
     */
    public void setmOnTouchEventCallback(OnTouchEventCallback onTouchEventCallback) {
        mOnTouchEventCallback = onTouchEventCallback;
    }

    public interface OnTouchEventCallback {
        void onTouchStateChanged(MotionEvent event);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnTouchEventCallback != null) {
            mOnTouchEventCallback.onTouchStateChanged(event);
        }
        // The listener only observes the event; the WebView still handles it, and the return value
        // comes from the superclass alone.
        return super.onTouchEvent(event);
    }

}
