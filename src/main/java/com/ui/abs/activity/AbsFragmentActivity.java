/*
 * Runs the subclass setup steps in a fixed order in onCreate and ties message listeners to the
 * Activity's hash code, which both registration and onDestroy use.
 */
package com.ui.abs.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ui.App;

/**
 * Activity 基类：init → setContentView(getContentView()) → initView → registerMsgListeners。
 */
public abstract class AbsFragmentActivity extends FragmentActivity {

    protected abstract int getContentView();

    protected abstract void init(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void registerMsgListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
        setContentView(getContentView());
        initView();
        registerMsgListeners();
    }

    /**
     * Scope and owner are both this Activity, so only answers to its own requests arrive here.
     * onDestroy removes these entries but leaves any whose owner is a fragment.
     */
    protected void registerMsgListener(int piMsgType, App.OnReceiveMsgListener poListener) {
        ((App) getApplication()).registerMsgListener(hashCode(), piMsgType, poListener);
    }

    @Override
    protected void onDestroy() {
        ((App) getApplication()).unRegisterMsgListener(hashCode());
        super.onDestroy();
    }
}
