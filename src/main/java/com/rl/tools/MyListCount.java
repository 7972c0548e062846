/*
 * Countdown timer that, on each tick, decrements the time field of every Classfy in the list from
 * setData and passes the list to the adapter to redraw.
 */
package com.rl.tools;

import android.os.CountDownTimer;

import com.rl.adpter.QiangGouAdapter;
import com.rl.model.Classfy;

import java.util.ArrayList;

public class MyListCount extends CountDownTimer {
	QiangGouAdapter mQiangGouAdapter;

	public void setAdpter(QiangGouAdapter mQiangGouAdapter) {
		this.mQiangGouAdapter = mQiangGouAdapter;
	}

	ArrayList<Classfy> datasChoose = new ArrayList<Classfy>();// 抢购分类

	public void setData(ArrayList<Classfy> datasChoose) {

		this.datasChoose = datasChoose;
	}

	public MyListCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);

	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onTick(long millisUntilFinished) {

		for (int i = 0; i < datasChoose.size(); i++) {
			datasChoose.get(i).time--;
		}

		// setAdpter must be called before the timer starts, because the adapter is used on the
		// first tick.
		mQiangGouAdapter.setData(datasChoose);

	}

}
