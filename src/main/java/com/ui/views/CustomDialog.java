/*
 * Fixes the order in which subclasses build a dialog: views first, then the title, then event
 * listeners. The last two steps can use views found in initView.
 */
package com.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 对话框基类：创建时依次 initView、setTitle、setEventsListeners。
 */
public abstract class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    protected abstract void initView();

    protected abstract void setTitle();

    protected abstract void setEventsListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setTitle();
        setEventsListeners();
    }
}
