package com.ui.abs.fragment;

import android.support.v4.app.Fragment;

/**
 * Fragment 基类。宿主（主界面的 Tab）通过 mOnFragmentListener 得知切换与返回。
 */
public abstract class AbsFragment extends Fragment {

    public interface OnFragmentListener {
        /** 切换到第 n 个 Tab */
        void onChangeFragment(int n);

        /** 该页要返回 */
        void onFragmentBack(Fragment fragment);
    }

    protected OnFragmentListener mOnFragmentListener;

    public void setOnFragmentListener(OnFragmentListener listener) {
        mOnFragmentListener = listener;
    }

    /** 所在的 Activity（support-v4 r7 的 Fragment 没有 getContext，页面里有用到） */
    public android.content.Context getContext() {
        return getActivity();
    }

    /** 返回 true 表示已处理返回键 */
    public boolean onBackPressed() {
        return false;
    }
}
