/*
 * Shows a swipeable, zoomable gallery of images whose paths arrive in the hosting activity's
 * intent extra "pic_path". initView copies those paths into a list and attaches an adapter that
 * builds one PhotoView per page, loading each through the shared ImageLoaderHm and closing the
 * activity when a photo is tapped. The loader is created in initView and stopped in onDestroy.
 */
package com.rl.fragment.my;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.rl.pic.ImageLoaderHm;
import com.rl.view.photoview.HackyViewPager;
import com.rl.view.photoview.PhotoView;
import com.rl.view.photoview.PhotoViewAttacher;
import com.bradetra.mjie.R;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.ArrayList;

public class ShowImgFragment extends AbsTitleNetFragment {
	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";

	private String[] msPicPath;

	private ArrayList<String> listViews = null;
	/** 图片Loader */
	private ImageLoaderHm<View> mImageLoaderHm;

	private HackyViewPager pager;
	protected SamplePagerAdapter adapter;

	@Override
	protected void registerMsgListeners() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageLoaderHm != null) {
			mImageLoaderHm.stop();
		}
	}

	@Override
	protected int getTitleView() {
		return 0;
	}

	@Override
	protected int getBodyView() {
		return R.layout.show_img_fragment;
	}

	@Override
	protected int getTitleBarType() {
		return 0;
	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void initView(View v) {
		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 1000);
		pager = (HackyViewPager) v.findViewById(R.id.viewpager);

		msPicPath = getActivity().getIntent().getStringArrayExtra("pic_path");
		// Without the "pic_path" extra no adapter is set, so the pager stays empty.
		if (msPicPath == null) {
			return;
		}
		listViews = new ArrayList<String>();
		if (listViews != null) {
			listViews.clear();
		}
		for (int i = 0; i < msPicPath.length; i++) {
			listViews.add(msPicPath[i]);
		}

		adapter = new SamplePagerAdapter();
		pager.setAdapter(adapter);
	}

	@Override
	protected boolean onPageBack() {
		return false;
	}

	@Override
	protected boolean onPageNext() {
		return false;
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page per path copied in initView.
			return listViews.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a fresh PhotoView; pages are not reused between positions.
			PhotoView img = new PhotoView(container.getContext());
			img.setOnPhotoTapListener(new PhotoTapListener());
			// Double quotes are stripped and surrounding whitespace trimmed before loading, so
			// "\"a.jpg \"" becomes "a.jpg"; when DisplayImage returns false the pic_bg placeholder
			// is shown instead.
			if (!mImageLoaderHm.DisplayImage(listViews.get(position)
					.replaceAll("\"", "").trim(), img, false)) {
				img.setImageResource(R.drawable.pic_bg);
			}
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The returned view doubles as the page key, which isViewFromObject matches by
			// identity.
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes exactly the view that instantiateItem added for this page.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// Any tap on the photo closes the whole activity, not just this page.
			getActivity().finish();
		}
	}
}
