/*
 * Fills each cell of the nested goods list with a square picture and a formatted price, reading
 * picUrl and offerPrice from the item map. The screen width is read once, in the constructor, and
 * used to size every picture.
 */
package com.rl.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.lib.LZBaseAdapter;
import com.rl.pic.ImageLoaderHm;
import com.rl.tools.Util;
import com.bradetra.mjie.R;

import java.util.Map;

public class MyCollectStoreImgAdapter extends LZBaseAdapter {
	private Context moContext;
	private ImageLoaderHm<View> mImageLoaderHm;
	private int miScreenWidth=0;
	public MyCollectStoreImgAdapter(Context poContext, ImageLoaderHm<View> imageLoaderHm) {
		moContext = poContext;
		mImageLoaderHm = imageLoaderHm;
		miScreenWidth=SystemUtils.getScreenWH(moContext)[0];
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		if(convertView == null){
			convertView = LayoutInflater.from(moContext).inflate(R.layout.list_item_my_collect_store_img, null);
			Holder loHolder = new Holder();
			loHolder.moTvValue = (TextView) convertView.findViewById(R.id.item_collect_store_value);
			loHolder.moIvImg = (ImageView) convertView.findViewById(R.id.item_collect_store_img);
			loHolder.moLl = (LinearLayout) convertView.findViewById(R.id.item_collect_store_ll);
			
			// The width is the screen width minus six my_collect_img_margin values, divided by
			// three. Example: a 1080px screen with a 10px margin gives (1080 − 60) / 3 = 340px.
			// The size is worked out only when a cell is first inflated.
			int liWidth = (int) ((miScreenWidth-moContext.getResources().getDimension(R.dimen.my_collect_img_margin)*6)/3);
			Log.i("shit", String.valueOf(liWidth));
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(liWidth, liWidth);
			// FIT_XY stretches the image to fill the square set in the layout params.
			loHolder.moIvImg.setScaleType(ImageView.ScaleType.FIT_XY);
			loHolder.moIvImg.setLayoutParams(lp);
			convertView.setTag(loHolder);
		}

		final Holder loHolder = (Holder) convertView.getTag();

		final @SuppressWarnings("unchecked")
		Map<String, Object> lmItem = (Map<String, Object>) getItem(position);
		// Both keys must be present, or toString() throws.
		String lsPic = lmItem.get("picUrl").toString();
		String lsValue = lmItem.get("offerPrice").toString();
		
		
		if(lsPic != null) {
			// Relative picture paths get the same site root as the store logo, and quotes and
			// spaces are removed before loading.
			if(!lsPic.startsWith("http"))
				lsPic = "http://www.shop.example/" + lsPic;
			if(!mImageLoaderHm.DisplayImage(lsPic.replaceAll("\"", "").trim(), loHolder.moIvImg, false)) {
				// 加载缺省图片
				loHolder.moIvImg.setBackgroundResource(R.drawable.pic_bg);
			}
		}
		
		// offerPrice must parse as a double, or parseDouble throws NumberFormatException. An empty
		// value clears the text so a recycled cell shows no old price.
		if(!TextUtils.isEmpty(lsValue)){
			loHolder.moTvValue.setText(Util.getMoney(Double.parseDouble(lsValue)));
		} else {
			loHolder.moTvValue.setText("");
		}
		
		
		return convertView;
	}

	private class Holder{
		private TextView moTvValue;//商品价格
		private ImageView moIvImg;//商品图片
		private LinearLayout moLl;//item
	}
}
