/*
 * Draws one dot per page in a centred row: the dot at mPosition in one colour and the others in
 * another. Each setter triggers a redraw.
 */
package com.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图下方的页码圆点：setCount 定数量，setPosition 标出当前页。
 */
public class PageIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private int mPosition;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        mCount = count;
        invalidate();
    }

    public void setPosition(int position) {
        mPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 4f;
        float step = r * 4;
        // x is the first centre; dots have a radius of a quarter of the height, with centres 4r
        // apart. Height 20, width 200, count 3 gives r 5, step 20 and centres 80, 100, 120. A
        // position outside the range marks no dot.
        float x = (getWidth() - step * (mCount - 1)) / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mPosition ? 0xffe8383d : 0xffcccccc);
            canvas.drawCircle(x + step * i, getHeight() / 2f, r, mPaint);
        }
    }
}
