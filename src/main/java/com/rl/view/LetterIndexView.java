/*
 * A vertical strip of letters drawn in equal-height rows beside a ListView. Touching or dragging
 * over it maps the finger's y to a letter. It then asks the list's adapter, unwrapped from any
 * header wrapper, for that letter's position through SectionIndexer, jumps the list there when one
 * is found, and reports the letter and position to the listener. Lifting or cancelling the touch
 * sends onActionUp.
 */
package com.rl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.bradetra.mjie.R;

/**
 * 列表旁的字母索引：按住某个字母时列表跳到以该字母开头的第一项（列表的 adapter 为 SectionIndexer）。
 */
public class LetterIndexView extends View {

    public interface OnLetterTouchListener {
        /** 按到某个字母，position 为列表跳到的位置（没有则为 -1） */
        void onLetterTouch(String letter, int position);

        void onActionUp();
    }

    private String[] mLetters;
    private ListView mListView;
    private OnLetterTouchListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The letter array from resources sets both how many rows there are and what each row
        // draws.
        mLetters = context.getResources().getStringArray(R.array.letter_list);
        mPaint.setColor(0xff333333);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity turns 12 into pixels that follow the user's font-size setting.
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterTouchListener(OnLetterTouchListener listener) {
        mListener = listener;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal share of the height, with its baseline three quarters down its
        // row. Example: 520 px and 26 letters give h = 20, so letter i is drawn at y = 20 * i +
        // 15.
        float h = (float) getHeight() / mLetters.length;
        for (int i = 0; i < mLetters.length; i++) {
            canvas.drawText(mLetters[i], getWidth() / 2f, h * i + h * 0.75f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mListener != null) {
                mListener.onActionUp();
            }
            return true;
        }
        // Example: with 26 letters on a 520 px view, y = 250 gives 250 / 520 * 26 = 12.5, which
        // truncates to index 12.
        int index = (int) (event.getY() / getHeight() * mLetters.length);
        if (index < 0 || index >= mLetters.length) {
            // When the finger is dragged above or below the view the index falls outside the
            // array; the event is still consumed but nothing changes.
            return true;
        }
        String letter = mLetters[index];
        int position = -1;
        if (mListView != null) {
            ListAdapter adapter = mListView.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                // ListView wraps its adapter when headers or footers are added, so the
                // SectionIndexer check has to look at the wrapped adapter.
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof SectionIndexer) {
                // The letter's first char is passed as the section number (widened to int), so the
                // adapter must treat sections as character codes.
                position = ((SectionIndexer) adapter).getPositionForSection(letter.charAt(0));
            }
            if (position != -1) {
                mListView.setSelection(position);
            }
        }
        if (mListener != null) {
            mListener.onLetterTouch(letter, position);
        }
        return true;
    }
}
