/*
 * Hosts one fragment, chosen by class name from the launching Intent, and falls back to the login
 * fragment when none is named. The intent's "time" and "extra" values are copied into a Bundle
 * that becomes the fragment's arguments before it is added to the content frame. Activity results
 * and back presses are then passed to that same fragment, which is kept in a field.
 */
package com.rl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.rl.Model;
import com.rl.fragment.login.LoginFragment;
import com.bradetra.mjie.R;
import com.ui.abs.activity.AbsFragmentActivity;
import com.ui.abs.fragment.AbsFragment;

import java.io.Serializable;

public class StubActivity extends AbsFragmentActivity {
    private AbsFragment fragment;

    protected int getContentView() {
        return R.layout.act_sub;
    }

    @Override
    protected void initView() {
        // Intent keys read here are "fragment" (a class name), "time" (a long, 0 when absent) and
        // "extra" (any Serializable, possibly null).
        String fragmentName = getIntent().getStringExtra("fragment");
        // 添加默认
        if (fragmentName == null) {
            fragmentName = LoginFragment.class.getName();
        }
        fragment = Model.creatFragment(fragmentName);
        long time = getIntent().getLongExtra("time", 0);
        Serializable extra = getIntent().getSerializableExtra("extra");
        Bundle bundle = new Bundle();
        bundle.putLong("time", time);
        bundle.putSerializable("extra", extra);

        // If the factory returns null, nothing is added and the frame stays empty.
        if (fragment != null) {
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    protected void registerMsgListeners() {

    }


    public void finish() {
        super.finish();

    }

    /**
     * Results of activities started by the activity itself (as the picture picker does) go on to the fragment;
     * those the fragment started reach it through the support library.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A code of 5 passes this test, while 0x00010005 has a nonzero upper half and is not
        // passed on again.
        if ((requestCode & 0xffff0000) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the window first gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        // The activity's default back handling runs only when the fragment's onBackPressed returns
        // false.
        if (fragment != null) {
            if (!fragment.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
