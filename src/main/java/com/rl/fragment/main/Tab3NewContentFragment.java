/*
 * Shows a list of TimeSell entries through TimeSellNewAdapter; it makes no request and registers
 * no message listeners of its own, so rows appear only when a caller passes a list to setD. The
 * image loader is created in initView and stopped in onDestroy.
 */
package com.rl.fragment.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.rl.adpter.TimeSellNewAdapter;
import com.rl.model.TimeSell;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.ArrayList;

public class Tab3NewContentFragment extends AbsTitleNetFragment {
	private TimeSellNewAdapter mTimeSellNewAdapter;
	private ListView listView;
	private ImageLoaderHm<View> mImageLoaderHm;

	@Override
	protected int getTitleView() {
		return 0;
	}

	@Override
	protected int getBodyView() {
		return R.layout.tab3_new_content_fragment;
	}

	@Override
	protected int getTitleBarType() {
		return 0;
	}

	@Override
	protected void initView(View v) {
		listView = (ListView) v.findViewById(R.id.listView);
		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 600);
		mTimeSellNewAdapter = new TimeSellNewAdapter(getActivity(), mImageLoaderHm);
		listView.setAdapter(mTimeSellNewAdapter);
	}

	@Override
	protected void initTitle() {
		setTitleText(getString(R.string.label_tab3));
	}

	@Override
	protected void init(Bundle savedInstanceState) {

	}

	/**
	 * Needs initView to have run first; before that the adapter field is still null.
	 */
	public void setD(ArrayList<TimeSell> allDatas){
		mTimeSellNewAdapter.setData(allDatas);
	}
	
	@Override
	protected void registerMsgListeners() {

	}

	@Override
	protected boolean onPageBack() {
		return false;
	}

	@Override
	protected boolean onPageNext() {
		return false;
	}

	@Override
	public void onDestroy() {
		// The loader may be null if destroy comes before initView, hence the check.
		if (mImageLoaderHm != null) {
			mImageLoaderHm.stop();
		}
		super.onDestroy();
	}
}
