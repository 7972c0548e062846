/*
 * Feeds a grid of Classfy entries, each shown as a name over an image, and also acts as the grid's
 * item-click listener. setData swaps in the caller's list and addData appends to whatever list is
 * current; both refresh the grid. A click looks up the Classfy at that position and passes it to
 * the RightViewOnItemCilck callback given at construction. The owner must register this adapter
 * with setOnItemClickListener for clicks to reach that callback.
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

/**
 * @ClassName: GridviewAdapter
 * @Description: 分类右侧适配器类
 * 
 */
public class GridviewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private LayoutInflater mLayoutInflater;
	private ArrayList<Classfy> datas = new ArrayList<Classfy>();
	private RightViewOnItemCilck rightItemCilck;
	private ImageLoaderHm<View> mImageLoader;

	public GridviewAdapter(Context context, ImageLoaderHm<View> imageLoader,
			RightViewOnItemCilck rightItemCilck) {
		mLayoutInflater = LayoutInflater.from(context);
		this.mImageLoader = imageLoader;
		this.rightItemCilck = rightItemCilck;
	}

	/**
	 * Keeps a reference to the given list rather than copying it, so later addData or clear calls
	 * change the caller's list too.
	 */
	public void setData(ArrayList<Classfy> allDatas) {
		datas = allDatas;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<Classfy> allDatas) {
		datas.addAll(allDatas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}
	
	public void clear(){
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public Classfy getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try {
			HoldChild h;
			if (v == null) {
				h = new HoldChild();
				v = mLayoutInflater.inflate(
						R.layout.list_item_one_classfy,
						null);
				h.name = (TextView) v.findViewById(R.id.name);
				h.url = (ImageView) v.findViewById(R.id.url);

				v.setTag(h);
			}
			h = (HoldChild) v.getTag();
			Classfy item = getItem(position);
			h.name.setText(item.name);
			
			String url = item.imageUrl;
			// Relative image paths get the server base URL prefixed, while values already starting
			// with "http" are used as they are. The placeholder drawable is shown when
			// DisplayImage returns false.
			if (!url.startsWith("http")) {
				url = "http://www.mall-server.example/"+url;
			}
			if (!mImageLoader.DisplayImage(url, h.url, false)) {
				h.url.setImageResource(R.drawable.pic_bg);
			}
		} catch (Exception e) {
			// Any failure while binding, such as a null image path, is logged here, and the row
			// view is returned filled only as far as binding got.
			e.printStackTrace();
		}

		return v;
	}

	private class HoldChild {
		TextView name;
		ImageView url;
	}

	public interface RightViewOnItemCilck {
		void cilckRightItem(Classfy classfy);
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position,
			long arg3) {
		Classfy item = getItem(position);
		rightItemCilck.cilckRightItem(item);
	}
}
