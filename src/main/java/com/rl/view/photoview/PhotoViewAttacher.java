/*
 * Drives zoom and pan for an ImageView through three matrices. mBaseMatrix fits the drawable into
 * the view, mSuppMatrix holds the user's zoom and pan, and mDrawMatrix is their product applied to
 * the view. Pinch, double-tap animation and drag all change mSuppMatrix and then call apply.
 * getScale reads the zoom back from mSuppMatrix. update resets both matrices, so any drawable or
 * size change starts again at the fitted view.
 */
package com.rl.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * PhotoView 的手势：图片先按 FIT_CENTER 放入，双击在 1 倍与 2.5 倍间动画缩放，双指缩放（1～3 倍），放大后可拖动；
 * 单击回调 OnPhotoTapListener，x、y 为点在图片上的相对位置（0～1）。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2.5f;

	private final ImageView mImageView;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private OnPhotoTapListener mPhotoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setOnTouchListener(this);
		// Both detectors are built on the image view's context and fed from onTouch, which this
		// constructor registers on the view.
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float scale = getScale() * factor;
				// A pinch step that would leave the 1–3 range is skipped, not clamped. Example: at
				// 2.9 with a factor of 1.1, the result 3.19 is rejected and the scale stays 2.9.
				if (scale >= 1f && scale <= MAX_SCALE) {
					mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
					apply();
				}
				return true;
			}
		});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					// The tap is reported relative to the displayed image. Example: an image drawn
					// from x = 100 with width 800, tapped at x = 500, gives 0.5.
					mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
					return true;
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any scale below 2.5 zooms in to 2.5; 2.5 or above zooms back out to 1.
				float target = getScale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f;
				mImageView.post(new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getScale() > 1f) {
					// GestureDetector gives the previous position minus the current one, so the
					// distances are negated to move the image with the finger.
					mSuppMatrix.postTranslate(-dx, -dy);
					apply();
					// The parent, for example a ViewPager, is told not to take the drag while the
					// zoomed image is being panned; at scale 1 the drag is left to the parent.
					mImageView.getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	/** 按控件大小重新放入图片 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int w = mImageView.getWidth();
		int h = mImageView.getHeight();
		// Both matrices are cleared even when nothing can be fitted, so apply then draws the
		// drawable untransformed.
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, w, h),
					Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// Only uniform scales and translations are applied to mSuppMatrix, so its x scale is the
		// zoom level.
		return values[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// The intrinsic bounds are mapped through the current draw matrix to get the on-screen
		// rectangle of the image.
		mDrawMatrix.mapRect(rect);
		return rect;
	}

	private void apply() {
		mDrawMatrix.set(mBaseMatrix);
		// Base first, then supplement: the zoom and pan work in view coordinates on top of the
		// fitted image.
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		// Returning true keeps the rest of the gesture coming to this listener, which both
		// detectors need.
		return true;
	}

	/** 双击缩放的动画，每帧放到下一次动画时刻执行 */
	private class AnimatedZoom implements Runnable {
		private static final long DURATION = 200;
		/**
		 * The start time is taken when the animation is created, so the first frame already counts
		 * the delay until it runs.
		 */
		private final long mStart = System.currentTimeMillis();
		private final float mFrom;
		private final float mTo;
		private final float mFocusX;
		private final float mFocusY;

		AnimatedZoom(float from, float to, float focusX, float focusY) {
			mFrom = from;
			mTo = to;
			mFocusX = focusX;
			mFocusY = focusY;
		}

		@Override
		public void run() {
			float t = Math.min(1f, (System.currentTimeMillis() - mStart) / (float) DURATION);
			// Linear interpolation over 200 ms. Example: from 1 to 2.5 at 100 ms gives t = 0.5 and
			// scale 1.75.
			float scale = mFrom + (mTo - mFrom) * t;
			// Scaling by the target divided by the current scale sets the supplement's scale to
			// exactly the target, around the tap point.
			mSuppMatrix.postScale(scale / getScale(), scale / getScale(), mFocusX, mFocusY);
			if (t >= 1f && mTo == 1f) {
				// At the end of a zoom back to 1 the whole supplement is cleared, which also
				// removes any pan left over.
				mSuppMatrix.reset();
			}
			apply();
			if (t < 1f) {
				// API 16 and above schedule the next frame on the animation timer through SDK16;
				// older versions repost after 16 ms.
				if (Build.VERSION.SDK_INT >= 16) {
					SDK16.postOnAnimation(mImageView, this);
				} else {
					mImageView.postDelayed(this, 16);
				}
			}
		}
	}

	/** 单击图片 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
