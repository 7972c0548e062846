/*
 * Shows one category label per row: getView inflates or reuses a row, keeps its TextView in a
 * Holder stored as the view's tag, and sets the text from the item map's "label" entry.
 */
package com.rl.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.bradetra.mjie.R;

import java.util.Map;

/**
 * 孟点分类
 * 
 */
public class MengDianClassifyAdapter extends LZBaseAdapter{

	private Context moContext;
	
	public MengDianClassifyAdapter(Context poContext){
		this.moContext = poContext;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder loHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(moContext).inflate(R.layout.list_item_mengdian_classify, null);
			loHolder = new Holder();
			loHolder.moTvClassifyNmae = (TextView)convertView.findViewById(R.id.item_tv_classify_name);
			
			convertView.setTag(loHolder);
		}
		// Read back in both branches so new and recycled rows are filled the same way.
		loHolder = (Holder)convertView.getTag();
		@SuppressWarnings("unchecked")
		Map<String ,String> lmData = (Map<String, String>)getItem(position);
		// Each item must be a Map with a "label" entry; a missing entry makes toString throw
		// NullPointerException.
		loHolder.moTvClassifyNmae.setText(lmData.get("label").toString());
		return convertView;
	}
	
	private class Holder{
		private TextView moTvClassifyNmae;
	}
	
}
