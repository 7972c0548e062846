// Stand-in for Baidu's map SDK (a renderer, not rebuilt here): draws a plain grid with the centre's coordinates.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class MapView extends View {

    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This draws a fixed grid and the centre's coordinates. Unlike Baidu's MapView, it shows
        // no map tiles and ignores the zoom set through BaiduMap.
        canvas.drawColor(0xffeef0e6);
        mPaint.setColor(0xffd6d9cc);
        mPaint.setStrokeWidth(2);
        int step = Math.max(1, getWidth() / 8);
        for (int x = 0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), mPaint);
        }
        for (int y = 0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        }
        if (mMap.mTarget != null) {
            mPaint.setColor(0xff666666);
            mPaint.setTextSize(getResources().getDisplayMetrics().density * 12);
            String text = String.format(Locale.ROOT, "%.5f, %.5f", mMap.mTarget.latitude, mMap.mTarget.longitude);
            canvas.drawText(text, 16, getHeight() - 16, mPaint);
        }
    }
}
