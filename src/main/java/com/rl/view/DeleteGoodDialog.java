/*
 * Delete-confirmation dialog whose theme constructor loads the layout, narrows the content box and
 * wires both buttons. Cancel just closes it. Confirm passes the map stored by setData to the
 * OnDeleteListener, if one is set, and then closes it.
 */
package com.rl.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.bradetra.mjie.R;

import java.util.Map;

/**
 * 删除商品提示框
 */
public class DeleteGoodDialog extends Dialog {
    private TextView mTextView_cancel;
    private TextView mTextView_confirm;
    private OnDeleteListener deleteListener;
    private Map<String,Object> map;

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Unlike the theme constructor, this one and the Context-only constructor neither set the
     * layout nor call init, so the buttons get no listeners.
     */
    public DeleteGoodDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DeleteGoodDialog(Context context, int theme) {
        super(context, theme);
        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete_good);
        init();
    }


    public void setData(Map<String,Object> map){
        this.map=map;
    }


    private void init() {
        LinearLayout mContainer = (LinearLayout) findViewById(R.id.mContainer);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Width is four fifths of the first value from SystemUtils.getScreenWH, in integer math:
        // 1080 gives 864.
        layoutParams.width = SystemUtils.getScreenWH(getContext())[0] * 4 / 5;
        mContainer.setLayoutParams(layoutParams);

        mTextView_cancel = (TextView) findViewById(R.id.mTextView_cancel);
        mTextView_confirm = (TextView) findViewById(R.id.mTextView_confirm);

        setListener();
    }

    private void setListener() {
        mTextView_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mTextView_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(deleteListener!=null){
                    // map is whatever reference setData last stored, or null if setData was never
                    // called.
                    deleteListener.confirmDelete(map);
                }
                // Runs whether or not a listener is set, so confirm always closes the dialog.
                dismiss();
            }
        });
    }

    public DeleteGoodDialog(Context context) {
        super(context);
    }

    public interface OnDeleteListener{
        public void confirmDelete(Map<String,Object> map);
    }
}
