package jp.belsafen.pushapp.yonekichi.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 円（丸ボタンの背景、未読マーク）。枠線フラグで塗りつぶしの円に白い輪を付ける
 */
public class CircleView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mStorkeFlag = false;
    private int mColor = Color.BLUE;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStorkeFlag(boolean flag) {
        mStorkeFlag = flag;
        invalidate();
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float stroke = mStorkeFlag ? radius / 10 : 0;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - stroke, mPaint);
        if (mStorkeFlag) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - stroke / 2, mPaint);
        }
    }
}
