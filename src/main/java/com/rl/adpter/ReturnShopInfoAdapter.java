/*
 * Shows the goods of a return request, one row per OrderGoods in allGoods. A new row is inflated
 * with five info TextViews and two EditTexts for quantity and amount, and they are kept in a
 * ViewHolder stored in the row's tag. setAllGoods must be called before the list asks for its
 * count.
 */
package com.rl.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.rl.model.OrderGoods;
import com.bradetra.mjie.R;

import java.util.ArrayList;

public class ReturnShopInfoAdapter extends BaseAdapter {

	private ArrayList<OrderGoods> allGoods;
	private Context context;

	public ReturnShopInfoAdapter(Context pocontext) {
		this.context = pocontext;
	}
	/**
	 * The list is stored without notifyDataSetChanged, so the caller must refresh the list view
	 * after replacing it.
	 */
	public void setAllGoods(ArrayList<OrderGoods> allGoods) {
		this.allGoods = allGoods;
	}
	@Override
	public int getCount() {
		// allGoods must not be null.
		return allGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return allGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_retrurn_shop, null);
			ViewHolder holder = new ViewHolder();
			holder.tvinfo = new TextView[] {
					(TextView) convertView.findViewById(R.id.returnMoney02),
					(TextView) convertView.findViewById(R.id.returnMoney03),
					(TextView) convertView.findViewById(R.id.returnMoney04),
					(TextView) convertView.findViewById(R.id.returnMoney05),
					(TextView) convertView.findViewById(R.id.returnMoney08) };
			holder.editnum = (EditText) convertView
					.findViewById(R.id.returnMoney06);
			holder.editmoney = (EditText) convertView
					.findViewById(R.id.returnMoney07);
			// Each EditText gets its own string tag, separate from the ViewHolder that is stored
			// on the row view.
			holder.editnum.setTag("editnum");
			holder.editmoney.setTag("editmoney");
			convertView.setTag(holder);
		} else {
			ViewHolder tag = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	class ViewHolder {
		TextView[] tvinfo;
		EditText editnum;
		EditText editmoney;
	}
}
