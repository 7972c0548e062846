/*
 * Shows one image per item map, loaded from its "picUrl" entry through a shared image loader. Each
 * newly inflated row has its inner layout sized to one fifth of the screen width. Rows are
 * recycled through a ViewHolder stored in the view's tag.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.base.utils.SystemUtils;
import com.lib.LZBaseAdapter;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;

import java.util.Map;

public class AdFourAdapter extends LZBaseAdapter {

	
	private Context context;
	private int mScreenWidth=0;
	private ImageLoaderHm<View> mImageLoaderHm;
	public AdFourAdapter(Context m_Context,ImageLoaderHm<View> mImageLoaderHm) {
		this.context=m_Context;
		this.mImageLoaderHm=mImageLoaderHm;
		mScreenWidth = SystemUtils.getScreenWH(m_Context)[0];
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_four_ad, null);
			viewHolder=new ViewHolder(convertView);
			RelativeLayout rl=(RelativeLayout) convertView.findViewById(R.id.mRl);
			viewHolder = new ViewHolder(convertView);
			// The width is a fifth of the screen, so 1080 px gives 216. The height -1 is
			// MATCH_PARENT.
			RelativeLayout.LayoutParams lp = new   RelativeLayout.LayoutParams(mScreenWidth/5, -1);
			
			rl.setLayoutParams(lp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String,Object> mItem=(Map<String, Object>) getItem(position);
		
		// When DisplayImage returns false, the pic_bg placeholder is shown instead. A missing
		// "picUrl" throws here, because toString() is called on null.
		boolean bool = mImageLoaderHm.DisplayImage(mItem.get("picUrl").toString(), viewHolder.four_one, false);
		if (!bool){
			viewHolder.four_one.setImageResource(R.drawable.pic_bg);
		}
		
		

		return convertView;
	}
	
	
	private class ViewHolder{
		
		 private ImageView four_one;
		
		public ViewHolder(View v){
			
			four_one=(ImageView) v.findViewById(R.id.four_one);
		}
	}

}
