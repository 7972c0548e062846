/*
 * Binds product comment rows from maps provided through LZBaseAdapter: user name, comment text
 * from the "settings" key, update time, and up to three thumbnails taken from a comma-separated
 * "pics" string. Every picture path gets the fixed site prefix, and each visible thumbnail is
 * tagged with the whole URL array. Tapping a thumbnail opens ShowImgFragment through
 * Model.startNextAct with that array under "pic_path".
 */
package com.rl.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.rl.Model;
import com.rl.fragment.my.ShowImgFragment;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;

import java.util.Map;

/**
 * @Description:商品评论
 */
public class GoodCommentsAdapter extends LZBaseAdapter {

	private Context context;
	private ImageLoaderHm<View> mImageLoaderHm;
	
	public GoodCommentsAdapter(Context context,ImageLoaderHm<View> mImageLoaderHm) {
		this.context = context;
		this.mImageLoaderHm = mImageLoaderHm;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_good_comment, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// displayName, settings, updateTime and pics must be non-null, since each is read through
		// toString.
		Map<String, Object> mItem = (Map<String, Object>) getItem(position);
		viewHolder.mTextView_username.setText(mItem.get("displayName").toString());
		viewHolder.mTextView_content.setText(mItem.get("settings").toString().trim());
		viewHolder.mTextView_time.setText(mItem.get("updateTime").toString());
		
		String pcis = mItem.get("pics").toString();
		// The literal text "null" counts as no pictures, like an empty string, and hides all three
		// slots.
		if(TextUtils.isEmpty(pcis)||pcis.equals("null")){
			viewHolder.mImageView_one.setVisibility(View.GONE);
			viewHolder.mImageView_two.setVisibility(View.GONE);
			viewHolder.mImageView_three.setVisibility(View.GONE);
		}else{
			String[] arr = pcis.split(",");
			if(arr!=null){
				for (int i=0,c=arr.length;i<c;i++) {
					// Each entry becomes an absolute URL in place, e.g. "a.jpg,b.jpg" yields two
					// prefixed URLs.
					arr[i] = "http://www.shop.example/"+arr[i];
				}
				// Each branch shows its own slot and hides the later ones, so a recycled row never
				// keeps extra thumbnails: one path shows slot one only, two show slots one and
				// two, three or more show all three. Paths past the third are not displayed but
				// still travel in the array to the viewer.
				if(arr.length>0){
					if (!mImageLoaderHm.DisplayImage(arr[0].replaceAll("\"", "").trim(),
							viewHolder.mImageView_one, false)) {
						// A false result from DisplayImage falls back to the pic_bg placeholder.
						viewHolder.mImageView_one.setImageResource(R.drawable.pic_bg);
					}
					viewHolder.mImageView_one.setVisibility(View.VISIBLE);
					viewHolder.mImageView_two.setVisibility(View.GONE);
					viewHolder.mImageView_three.setVisibility(View.GONE);
					//添加点击事件
					
					viewHolder.mImageView_one.setTag(arr);
					viewHolder.mImageView_one.setOnClickListener(new onShowImgClick());
				}
				if(arr.length>1){
					if (!mImageLoaderHm.DisplayImage(arr[1].replaceAll("\"", "").trim(),
							viewHolder.mImageView_two, false)) {
						viewHolder.mImageView_two.setImageResource(R.drawable.pic_bg);
					}
					viewHolder.mImageView_two.setVisibility(View.VISIBLE);
					viewHolder.mImageView_three.setVisibility(View.GONE);
					
					viewHolder.mImageView_two.setTag(arr);
					viewHolder.mImageView_two.setOnClickListener(new onShowImgClick());
				}
				if(arr.length>2){
					if (!mImageLoaderHm.DisplayImage(arr[2].replaceAll("\"", "").trim(),
							viewHolder.mImageView_three, false)) {
						viewHolder.mImageView_three.setImageResource(R.drawable.pic_bg);
					}
					viewHolder.mImageView_three.setVisibility(View.VISIBLE);
					
					viewHolder.mImageView_three.setTag(arr);
					viewHolder.mImageView_three.setOnClickListener(new onShowImgClick());
				}
			}else{
				viewHolder.mImageView_one.setVisibility(View.GONE);
				viewHolder.mImageView_two.setVisibility(View.GONE);
				viewHolder.mImageView_three.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	private class ViewHolder {
		private ImageView mImageView_one;
		private ImageView mImageView_two;
		private ImageView mImageView_three;
		
		private TextView mTextView_username;
		private TextView mTextView_content;
		private TextView mTextView_time;
		public ViewHolder(View v) {
			this.mImageView_one = (ImageView) v.findViewById(R.id.mImageView_one);
			this.mImageView_two = (ImageView) v.findViewById(R.id.mImageView_two);
			this.mImageView_three = (ImageView) v.findViewById(R.id.mImageView_three);
			this.mTextView_username = (TextView) v.findViewById(R.id.mTextView_username);
			this.mTextView_content = (TextView) v.findViewById(R.id.mTextView_content);
			this.mTextView_time = (TextView) v.findViewById(R.id.mTextView_time);
		}
	}
	
	/**
	 * Reads the URL array from the tapped view's tag and starts ShowImgFragment with it; the tag
	 * must be the String[] set in getView.
	 */
	private class onShowImgClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			String[] lsPic = (String[])v.getTag();
			Model.startNextAct(context, ShowImgFragment.class.getName(), "pic_path", lsPic);
		}
		
	}
}
