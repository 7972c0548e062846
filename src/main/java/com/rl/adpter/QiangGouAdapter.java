/*
 * Shows a list of Classfy items, each with an image and a time value shown as hours, minutes and
 * seconds. setData replaces the backing list, addData appends to it and clear empties it, and each
 * of these calls notifyDataSetChanged. Any exception inside getView is caught and printed, and the
 * view is still returned.
 */
package com.rl.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rl.model.Classfy;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class QiangGouAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private LayoutInflater mLayoutInflater;

	private ImageLoaderHm<View> mImageLoader;

	private ArrayList<Classfy> datas = new ArrayList<Classfy>();


	public QiangGouAdapter(Context context,ImageLoaderHm<View> imageLoader) {
		mLayoutInflater = LayoutInflater.from(context);
		mImageLoader = imageLoader;
	}

	public void setData(ArrayList<Classfy> datas) {
		// The caller's list is kept by reference, so later addData and clear change that same
		// list, and it must not be null.
		this.datas=datas;
		notifyDataSetChanged();
	}
	public void addData(ArrayList<Classfy> allDatas) {
		this.datas.addAll(allDatas);
		notifyDataSetChanged();
	}
	public int getCount() {
		return datas.size();
	}
	public void clear(){
		this.datas.clear();
		notifyDataSetChanged();
	}
	public Classfy getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HoldChild h = null;
		View v = convertView;
		// Any exception while binding is printed, and the row may be left partly filled.
		try {
			if (v == null) {
				h = new HoldChild();
				v = mLayoutInflater.inflate(R.layout.list_item_one_classfy_spec, null);
				h.url = (ImageView) v.findViewById(R.id.url);
				h.time=(TextView) v.findViewById(R.id.time);
				v.setTag(h);
			}
			h = (HoldChild) v.getTag();
			Classfy item = getItem(position);
			String url = item.imageUrl;
			// If DisplayImage returns false, pic_bg is shown instead.
			if (!mImageLoader.DisplayImage(url, h.url, false)) {
				h.url.setImageResource(R.drawable.pic_bg);
			}
			
			// time is split as seconds. Example: 3725 gives 1, 2 and 5, shown as "01时 02分 05秒 ".
			// Hours are not capped, so 90000 gives 25.
			long hourNum=item.time/3600;
			long minuteNum=(item.time%3600)/60;
			long secNum=(item.time%3600)%60;
			
			h.time.setText(changeNum(""+hourNum)+"时 "+changeNum(""+minuteNum)+"分 "+changeNum(""+secNum)+"秒 ");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}
	private class HoldChild {
		ImageView url;
		TextView time;
	}


	public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {
		Classfy item = getItem(position);
		
	}

	/**
	 * Pads only the strings "0" to "9" to two digits. Any other string, such as "12" or "-5", is
	 * returned unchanged.
	 */
	public String changeNum(String num){
		if ("0".equals(num)) {
			num="00";
		}else if ("1".equals(num)) {
			num="01";
		}else if ("2".equals(num)) {
			num="02";
		}else if ("3".equals(num)) {
			num="03";
		}else if ("4".equals(num)) {
			num="04";
		}else if ("5".equals(num)) {
			num="05";
		}else if ("6".equals(num)) {
			num="06";
		}else if ("7".equals(num)) {
			num="07";
		}else if ("8".equals(num)) {
			num="08";
		}else if ("9".equals(num)) {
			num="09";
		}
		return num;
	}

	

}
