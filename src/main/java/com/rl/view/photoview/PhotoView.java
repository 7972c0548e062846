/*
 * An ImageView that draws through a matrix controlled by its PhotoViewAttacher. The attacher fits
 * the image again whenever the view's size or drawable changes, and tap callbacks are forwarded to
 * it.
 */
package com.rl.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可双击、双指缩放和拖动的图片，单击回调 OnPhotoTapListener（手势由 PhotoViewAttacher 处理）。
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type is required so the image is drawn with the attacher's matrix instead
		// of a built-in fit.
		setScaleType(ScaleType.MATRIX);
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the view size, so a resize clears any zoom and fits the image again.
		mAttacher.update();
	}

	@Override
	public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can call setImageDrawable for an XML src before mAttacher is
		// assigned; the check skips that early call.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}
}
