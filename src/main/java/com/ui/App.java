/*
 * Routes network answers to listeners on the main thread by message type. Callers register entries
 * from any thread into a locked list. sendMessage posts a task to the main-looper Handler made in
 * onCreate, so it must not run before onCreate. That task copies the list and calls every entry
 * whose type matches. Owners remove their entries by hash code when they go away.
 */
package com.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用基类：网络回答（Message）按消息号送到注册过的监听者，在主线程；提问的是某个 Activity 时只送到它的监听者。
 */
public class App extends Application {

    /** 接收一条消息 */
    public interface OnReceiveMsgListener {
        void onReceiveMsg(Message poMsg);
    }

    /**
     * One registration: scope filters by the asking Activity, and owner groups entries for
     * removal. A listener registered twice is called once per entry.
     */
    private static class Entry {
        int scope;
        int owner;
        int msgType;
        OnReceiveMsgListener listener;
    }

    private final List<Entry> mListeners = new ArrayList<Entry>();
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /** owner: 注册的 Activity 的 hashCode，注销时按它整体移除 */
    public void registerMsgListener(int owner, int msgType, OnReceiveMsgListener listener) {
        registerMsgListener(owner, owner, msgType, listener);
    }

    /** scope: 注册者所在 Activity 的 hashCode，只收到该 Activity 发出的请求的回答；owner: 注册者，注销时按它整体移除 */
    public void registerMsgListener(int scope, int owner, int msgType, OnReceiveMsgListener listener) {
        Entry e = new Entry();
        e.scope = scope;
        e.owner = owner;
        e.msgType = msgType;
        e.listener = listener;
        synchronized (mListeners) {
            mListeners.add(e);
        }
    }

    public void unRegisterMsgListener(int owner) {
        synchronized (mListeners) {
            // Walks backwards so that removing an index never shifts an entry that has not been
            // checked yet.
            for (int i = mListeners.size() - 1; i >= 0; i--) {
                if (mListeners.get(i).owner == owner) {
                    mListeners.remove(i);
                }
            }
        }
    }

    /** 任意线程调用，在主线程分发；asker 是发请求时交给 Business 的 Context */
    public void sendMessage(final Message msg, final Context asker) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Entry> entries;
                synchronized (mListeners) {
                    // The copy is taken under the lock and used outside it, so a listener may
                    // register or unregister inside onReceiveMsg.
                    entries = new ArrayList<Entry>(mListeners);
                }
                for (Entry e : entries) {
                    // asker is dereferenced first, so it must not be null. An entry with scope 42
                    // gets answers asked by Activity 42 but not by Activity 77. An answer asked
                    // through a non-Activity context reaches every entry of that type.
                    if (e.msgType == msg.what && (e.scope == asker.hashCode() || !(asker instanceof Activity))) {
                        e.listener.onReceiveMsg(msg);
                    }
                }
            }
        });
    }
}
