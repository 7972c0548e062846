/*
 * Hosts the five bottom tabs in one container. TabHostView reports each selection to onTabSelect,
 * which either sends a logged-out user to LoginFragment inside StubActivity, or hides the current
 * tab's fragment and shows the chosen one, creating it on first use. Fragments are kept in mTabs
 * for reuse and get onNoSelect and onSelect after each switch. They can ask for another tab
 * through onChangeFragment, and they see back presses before the activity does.
 */
package com.rl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.rl.fragment.login.LoginFragment;
import com.rl.fragment.main.Tab1Fragment;
import com.rl.fragment.main.Tab2Fragment;
import com.rl.fragment.main.Tab3NewFragment;
import com.rl.fragment.main.Tab4Fragment;
import com.rl.fragment.main.Tab5Fragment;
import com.rl.fragment.main.TabContentFragment;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.abs.activity.AbsFragmentActivity;
import com.ui.abs.fragment.AbsFragment;
import com.ui.views.TabHostView;

/**
 * 主界面：底部 Tab 栏切换首页、品牌、限时抢购、购物车、我的五个页面。
 * main_tab_item_click 为 1 的 Tab 须先登录，未登录时点它打开登录页。
 */
public class MainActivity extends AbsFragmentActivity implements AbsFragment.OnFragmentListener,
        TabHostView.OnTabSelectListener {

    private TabHostView mTabHostView;
    /**
     * One slot per tab, filled lazily by newTab; a null slot means that tab has not been created
     * yet.
     */
    private TabContentFragment[] mTabs = new TabContentFragment[5];
    private int[] mNeedLogin;

    @Override
    protected int getContentView() {
        return R.layout.act_main;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Read once in init; it needs an entry for every tab index onTabSelect can receive.
        mNeedLogin = getResources().getIntArray(R.array.main_tab_item_click);
    }

    @Override
    protected void initView() {
        mTabHostView = (TabHostView) findViewById(R.id.tabHostView);
        mTabHostView.setOnTabSelectListener(this);
        mTabHostView.setCurrentTab(0);
    }

    @Override
    protected void registerMsgListeners() {
    }

    @Override
    public boolean onTabSelect(int index) {
        // The login check runs before any fragment work, so returning false leaves the shown
        // fragment untouched.
        if (mNeedLogin[index] == 1 && !AccountShare.getIsLogin(this)) {
            Intent i = new Intent(this, StubActivity.class);
            i.putExtra("fragment", LoginFragment.class.getName());
            startActivity(i);
            return false;
        }
        int current = mTabHostView.getCurrentTab();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A negative current index means no fragment is hidden here or told onNoSelect.
        if (current >= 0) {
            ft.hide(mTabs[current]);
        }
        if (mTabs[index] == null) {
            mTabs[index] = newTab(index);
            // The listener is set once when the fragment is created; a fragment shown again keeps
            // it.
            mTabs[index].setOnFragmentListener(this);
            ft.add(R.id.sub_tab_content, mTabs[index]);
        } else {
            ft.show(mTabs[index]);
        }
        ft.commit();
        // Runs the commit now rather than later, so the fragment is already added and shown when
        // onSelect is called on it.
        getSupportFragmentManager().executePendingTransactions();
        if (current >= 0) {
            mTabs[current].onNoSelect();
        }
        mTabs[index].onSelect();
        return true;
    }

    private TabContentFragment newTab(int index) {
        switch (index) {
        case 0:
            return new Tab1Fragment();
        case 1:
            return new Tab2Fragment();
        case 2:
            return new Tab3NewFragment();
        case 3:
            return new Tab4Fragment();
        // Index 4 and any other value fall through to Tab5Fragment.
        default:
            return new Tab5Fragment();
        }
    }

    /** 某个 Tab 要求切换到第 n 个 Tab */
    @Override
    public void onChangeFragment(int n) {
        mTabHostView.setCurrentTab(n);
    }

    /** 主界面上返回即离开应用 */
    @Override
    public void onFragmentBack(Fragment fragment) {
        finish();
    }

    @Override
    public void onBackPressed() {
        int current = mTabHostView.getCurrentTab();
        // The current tab gets back first; only when its onBackPressed returns false does the
        // default back handling run.
        if (current < 0 || !mTabs[current].onBackPressed()) {
            super.onBackPressed();
        }
    }
}
