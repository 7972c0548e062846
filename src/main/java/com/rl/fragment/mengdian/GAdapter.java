/*
 * Supplies rows for an adapter-backed view, one per entry of the image-ID array, so that array
 * alone sets the row count and item values. The constructor reads the screen width once. getView
 * uses it only when inflating a fresh row, giving the picture the full row width and half the
 * screen width as height. Recycled rows keep that layout and their holder through the view tag,
 * and each call rebinds the picture and texts.
 */
package com.rl.fragment.mengdian;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.bradetra.mjie.R;

public class GAdapter extends LZBaseAdapter {

	private Context context;
	private String[] skuName;
	private int[] imageID;
	private int[] skuSprice;
	private int mScreenWidth = 0;

	public GAdapter(Context context, int[] imageID,
			String[] skuName) {
		this.context = context;
		this.imageID = imageID;
		this.skuName = skuName;
		this.mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}


	@Override
	public int getCount() {
		// Only imageID is counted, so skuName may be shorter; getView handles that case.
		return imageID.length;
	}

	@Override
	public Object getItem(int position) {
		return imageID[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_big, null);
			viewHolder = new ViewHolder(convertView);
			// Example: on a 1080-pixel-wide screen the picture is 540 pixels tall.
			android.widget.RelativeLayout.LayoutParams mBitmap1 = new android.widget.RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
					mScreenWidth /2); // 宽高
			// -1 is RelativeLayout.TRUE, which switches the alignment rule on.
			mBitmap1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			viewHolder.mImageView_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.mImageView_pic.setPadding(8, 8, 8, 8);
			viewHolder.mImageView_pic.setLayoutParams(mBitmap1);

			// The tag keeps the holder so recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.mImageView_pic.setImageResource(R.drawable.ic_launcher);
		
		// Positions past the end of skuName get an empty name. This avoids an index error and
		// stops a recycled row from showing its previous name.
		if (position < skuName.length) {
			viewHolder.mTextView_name.setText(skuName[position]);
		} else {
			viewHolder.mTextView_name.setText("");
		}
		viewHolder.mTextView_num.setText("100");
		viewHolder.mTextView_price.setText("10");
		
		return convertView;
	}

	private class ViewHolder {
		private ImageView mImageView_pic;
		private TextView mTextView_name;
		private TextView mTextView_price;
		private TextView mTextView_num;
		public ViewHolder(View v) {
			mImageView_pic = (ImageView) v.findViewById(R.id.mImageView_pic);
			mTextView_name = (TextView) v.findViewById(R.id.mTextView_name);
			mTextView_price = (TextView) v.findViewById(R.id.mTextView_price);
			mTextView_num = (TextView) v.findViewById(R.id.mTextView_num);
		}
	}
}
