/*
 * Builds a page inside a shared frame layout and fills its title bar and body from subclass
 * layouts. It wires the back control and the right button to onPageBack and onPageNext.
 * onCreateView runs initTitle, initView, listener registration and then init. Listeners are owned
 * by the fragment, scoped to its Activity, and dropped in onDestroy.
 */
package com.ui.abs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.ui.App;

/**
 * 带标题栏的联网页面：标题栏 getTitleView()，内容 getBodyView()，网络回答经 registerMsgListener 接收。
 * 标题栏类型 getTitleBarType()：0 不显示标题栏；否则显示标题，再按位 2 显示返回、4 显示右侧按钮。
 */
public abstract class AbsTitleNetFragment extends AbsFragment {

    /**
     * Bit flags tested against getTitleBarType(). Type 6 shows both the back control and the right
     * button, and type 1 shows only the title.
     */
    protected static final int TITLE_BACK = 2;
    protected static final int TITLE_NEXT = 4;

    private TextView mTitleText;
    private TextView mTitleBtn;

    protected abstract int getTitleView();

    protected abstract int getBodyView();

    protected abstract int getTitleBarType();

    protected abstract void initTitle();

    protected abstract void initView(View v);

    protected abstract void registerMsgListeners();

    /** 标题栏返回；返回 false 时关闭页面 */
    protected abstract boolean onPageBack();

    /** 标题栏右侧按钮 */
    protected abstract boolean onPageNext();

    protected void init(Bundle savedInstanceState) {
    }

    /** 联网时是否显示触摸遮罩 */
    protected boolean isTouchMaskForNetting() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.abs_net_fragment, container, false);
        ViewGroup titleBar = (ViewGroup) root.findViewById(R.id.title_bar);
        int type = getTitleBarType();
        if (getTitleView() != 0) {
            inflater.inflate(getTitleView(), titleBar, true);
        }
        // The bar is hidden when no title layout is given or the type is 0. Any other type keeps
        // it visible even when neither flag bit is set.
        titleBar.setVisibility(getTitleView() == 0 || type == 0 ? View.GONE : View.VISIBLE);
        inflater.inflate(getBodyView(), (ViewGroup) root.findViewById(R.id.fm_content), true);
        mTitleText = (TextView) titleBar.findViewById(R.id.title_text);
        mTitleBtn = (TextView) titleBar.findViewById(R.id.title_btn);
        View back = titleBar.findViewById(R.id.title_back);
        // Title layouts without these ids are allowed: the control is then skipped, and
        // setTitleText and setTitleBtn do nothing.
        if (back != null) {
            back.setVisibility((type & TITLE_BACK) != 0 ? View.VISIBLE : View.GONE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // true from onPageBack means the page handled the back itself; false finishes
                    // the host Activity.
                    if (!onPageBack()) {
                        getActivity().finish();
                    }
                }
            });
        }
        if (mTitleBtn != null) {
            mTitleBtn.setVisibility((type & TITLE_NEXT) != 0 ? View.VISIBLE : View.GONE);
            mTitleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPageNext();
                }
            });
        }
        initTitle();
        initView(root);
        ((App) getActivity().getApplication()).unRegisterMsgListener(hashCode());
        // Entries from an earlier view of this same fragment are removed just before this, so
        // building the view again does not register each listener twice.
        registerMsgListeners();
        // 页面的 init 在 initView 之后（它用到 initView 找到的控件与 intent 中的参数）
        init(savedInstanceState);
        return root;
    }

    @Override
    public boolean onBackPressed() {
        return onPageBack();
    }

    protected void setTitleText(String text) {
        if (mTitleText != null) {
            mTitleText.setText(text);
        }
    }

    protected void setTitleBtn(String text) {
        if (mTitleBtn != null) {
            mTitleBtn.setText(text);
        }
    }

    /** 右侧按钮的动作完成，按钮可再点 */
    protected void pageNextComplete() {
        if (mTitleBtn != null) {
            mTitleBtn.setEnabled(true);
        }
    }

    /**
     * Scope is the host Activity, so answers to requests it asked reach this page. Owner is the
     * fragment, so onDestroy removes only this page's entries.
     */
    protected void registerMsgListener(int piMsgType, App.OnReceiveMsgListener poListener) {
        ((App) getActivity().getApplication()).registerMsgListener(getActivity().hashCode(), hashCode(), piMsgType, poListener);
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            ((App) getActivity().getApplication()).unRegisterMsgListener(hashCode());
        }
        super.onDestroy();
    }
}
