/*
 * Splash screen: shows act_first, then after 1000 ms opens MainActivity and finishes itself.
 */
package com.rl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bradetra.mjie.R;

/**
 * 启动页：显示片刻后进入主界面。
 */
public class FirstActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_first);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(FirstActivity.this, MainActivity.class));
                // Finishing removes the splash from the back stack, so back from MainActivity does
                // not return here.
                finish();
            }
        }, 1000);
    }
}
