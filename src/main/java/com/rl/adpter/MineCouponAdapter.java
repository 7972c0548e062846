/*
 * Binds each coupon row from a map holding the shop name, logo, condition label, currency symbol,
 * start and end dates, and face value, reusing a Holder kept as the row's tag. Each text field is
 * set to an empty string when its value is missing, so recycled rows show no stale text. The logo
 * is loaded through ImageLoaderHm, and mengjiepic is used when loading reports failure.
 */
package com.rl.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;

import java.util.Map;

/**
 * MineCouponAdapter,用户的优惠券列表适配器
 */
public class MineCouponAdapter extends LZBaseAdapter
{
	private Context moContext;
	private ImageLoaderHm<View> mImageLoaderHm;

	public MineCouponAdapter(Context poContext, ImageLoaderHm<View> mImageLoaderHm)
	{
		moContext = poContext;
		this.mImageLoaderHm = mImageLoaderHm;
	}

	@Override
	public View getView(int position, View poView, ViewGroup poRoot)
	{
		if (poView == null)
		{
			LayoutInflater loInflater = LayoutInflater.from(moContext);
			poView = loInflater.inflate(R.layout.list_item_coupon, null);
			Holder loHolder = new Holder();
			loHolder.moIvLogo = (ImageView) poView.findViewById(R.id.item_coupon_logo);
			loHolder.moTvName = (TextView) poView.findViewById(R.id.item_coupon_name);
			loHolder.moTvDate = (TextView) poView.findViewById(R.id.item_coupon_date);
			loHolder.moTvValue = (TextView) poView.findViewById(R.id.item_coupon_value);
			loHolder.moTvLabel = (TextView) poView.findViewById(R.id.item_coupon_conditions);
			poView.setTag(loHolder);
		}
		Holder loHolder = (Holder) poView.getTag();
		// Every key read below must be present, because toString is called on each value directly.
		Map<String, String> lmData = (Map<String, String>) getItem(position);
		String shpName = lmData.get("shpName").toString();
		String shpLogo = lmData.get("shpLogo").toString();
		String label = lmData.get("label").toString();
		String symbol = lmData.get("symbol").toString();
		String startdate = lmData.get("startdate").toString();
		String enddate = lmData.get("enddate").toString();
		String parValue = lmData.get("parValue").toString();
		// The literal text "null" is treated the same as an empty shop name.
		if (!TextUtils.isEmpty(shpName) && !shpName.equals("null"))
			loHolder.moTvName.setText(shpName);
		else
			loHolder.moTvName.setText("");
		// The logo view is only updated when a logo value exists.
		if (!TextUtils.isEmpty(shpLogo))
		{
			// Quotes and whitespace are stripped, then a relative logo path gets the mall host
			// prefix.
			shpLogo = shpLogo.replaceAll("\"", "").trim();
			if (!shpLogo.startsWith("http"))
				shpLogo = "http://www.mall.example/" + shpLogo;
			// A false return from DisplayImage falls back to the mengjiepic drawable.
			if (!mImageLoaderHm.DisplayImage(shpLogo.replaceAll("\"", "").trim(), loHolder.moIvLogo, false))
				loHolder.moIvLogo.setImageResource(R.drawable.mengjiepic);
		}
		if (!TextUtils.isEmpty(label))
			loHolder.moTvLabel.setText(label);
		else
			loHolder.moTvLabel.setText("");
		// The validity line is written only when both dates are present, e.g. "有效期: 2020-01-01 --
		// 2020-02-01".
		if (!TextUtils.isEmpty(startdate) && !TextUtils.isEmpty(enddate))
			loHolder.moTvDate.setText("有效期: " + startdate + " -- " + enddate);
		else
			loHolder.moTvDate.setText("");
		// The symbol is placed before the value, so a symbol of "¥" and a value of "10" display as
		// "¥10".
		if (!TextUtils.isEmpty(parValue))
			loHolder.moTvValue.setText(symbol + parValue);
		else
			loHolder.moTvValue.setText("");
		return poView;
	}

	private class Holder
	{
		private ImageView moIvLogo;
		private TextView moTvName;
		private TextView moTvDate;
		private TextView moTvValue;
		private TextView moTvLabel;
	}

}
