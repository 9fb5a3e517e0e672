// Stand-in for PhotoView (a pinch-zoom ImageView; its pre-AndroidX artifact is not served): a plain ImageView,
// since the apps call nothing of it but ImageView's members.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
