/*
 * Binds favourite-goods cells, sizing each cell to half the screen width minus a margin and
 * showing the goods picture, price and name. A selection marker is shown only when moTag is 1.
 * Tapping the marker clears isSelect in every map returned by getData, sets it on the tapped item,
 * and calls notifyDataSetChanged, so at most one item is selected at a time.
 */
package com.rl.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.lib.LZBaseAdapter;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;

import java.util.List;
import java.util.Map;

/**
 * MyCollectGoodsAdapter,我收藏的宝贝适配器
 */
public class MyCollectGoodsAdapter extends LZBaseAdapter
{
	private Context moContext;

	/** 屏幕宽 */
	private int miScreenWidth = 0;

	/**
	 * Loader used for goods pictures; a false return from DisplayImage falls back to pic_bg.
	 */
	private ImageLoaderHm<View> mlImageLoader;

	/**
	 * Display mode; a value of 1 shows the selection marker on each cell and any other value hides
	 * it.
	 */
	private int moTag = 0;

	public MyCollectGoodsAdapter(Context poContext, ImageLoaderHm<View> plImageLoader)
	{
		moContext = poContext;
		mlImageLoader = plImageLoader;
		// Screen width is read once here and used for every cell sized later.
		miScreenWidth = SystemUtils.getScreenWH(poContext)[0];
	}

	public void setMoTag(int moTag)
	{
		this.moTag = moTag;
	}

	@Override
	public View getView(int position, View poView, ViewGroup poRoot)
	{
		if (poView == null)
		{
			LayoutInflater loInflater = LayoutInflater.from(moContext);
			poView = loInflater.inflate(R.layout.list_item_collect_goods, null);
			Holder loHolder = new Holder();
			loHolder.moLlGoods = (LinearLayout) poView.findViewById(R.id.list_item_collect_ll);
			loHolder.moIvGoodsPic = (ImageView) poView.findViewById(R.id.list_item_collect_goods_pic);
			loHolder.moTvGoodsName = (TextView) poView.findViewById(R.id.list_item_collect_goods_name);
			loHolder.moTvGoodsValue = (TextView) poView.findViewById(R.id.list_item_collect_goods_value);
			loHolder.moIvState = (ImageView) poView.findViewById(R.id.list_item_collect_goods_state);

			// With a width of 1080 and a margin of 30, (1080 - 30) / 2 gives 525, so the picture
			// is 525×525 and the cell height comes from my_collect_goods_height.
			int liImgWidth = (int) ((miScreenWidth - moContext.getResources().getDimension(R.dimen.my_collect_goods_margin)) / 2.0f);
			int liHeight = (int) (moContext.getResources().getDimension(R.dimen.my_collect_goods_height));
			LinearLayout.LayoutParams lpGoods = new LinearLayout.LayoutParams(liImgWidth, liHeight);
			FrameLayout.LayoutParams lpPic = new FrameLayout.LayoutParams(liImgWidth, liImgWidth);

			// Sizes are applied only when a cell is inflated; recycled cells keep them.
			loHolder.moLlGoods.setLayoutParams(lpGoods);
			loHolder.moIvGoodsPic.setLayoutParams(lpPic);

			poView.setTag(loHolder);
		}
		Holder loHolder = (Holder) poView.getTag();
		if (moTag == 1)
			loHolder.moIvState.setVisibility(View.VISIBLE);
		else
			loHolder.moIvState.setVisibility(View.GONE);

		Map<String, Object> lmItem = (Map<String, Object>) getItem(position);
		String lsPic = lmItem.get("picurl").toString();
		String lsPrice = lmItem.get("price").toString();
		String lsName = lmItem.get("remark").toString();
		// Each map must hold a Boolean isSelect value, because it is unboxed directly.
		boolean lbIsSelect = (Boolean) lmItem.get("isSelect");
		loHolder.moIvState.setSelected(lbIsSelect);

		if (lsPic != null)
		{
			// A relative picture path gets the mall host prefix, and quotes and surrounding spaces
			// are stripped before loading.
			if (!lsPic.startsWith("http"))
				lsPic = "http://www.mall.example/" + lsPic;
			if (!mlImageLoader.DisplayImage(lsPic.replaceAll("\"", "").trim(), loHolder.moIvGoodsPic, false))
			{
				loHolder.moIvGoodsPic.setImageResource(R.drawable.pic_bg);
			}
		}
		if (!TextUtils.isEmpty(lsPrice))
			loHolder.moTvGoodsValue.setText(lsPrice);
		else
			loHolder.moTvGoodsValue.setText("");
		if (!TextUtils.isEmpty(lsName))
			loHolder.moTvGoodsName.setText(lsName);
		else
			loHolder.moTvGoodsName.setText("");
		loHolder.moIvState.setTag(lmItem);
		loHolder.moIvState.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The map of the tapped row, attached as the marker's tag above.
				Map<String, Object> map = (Map<String, Object>) v.getTag();
				boolean isFlag = false;
				if (v.isSelected())
				{
					isFlag = false;
				}
				else
				{
					isFlag = true;
				}
				v.setSelected(isFlag);
				List<Map<String, Object>> lmData = getData();
				// Clearing every row before setting the tapped one keeps selection single; tapping
				// an item that is already selected leaves nothing selected.
				for (int i = 0; i < lmData.size(); i++)
				{
					lmData.get(i).put("isSelect", false);
				}
				map.put("isSelect", isFlag);
				// Rebinds the visible rows so that each marker reflects its map's isSelect value.
				notifyDataSetChanged();
			}
		});
		return poView;
	}

	private class Holder
	{
		private LinearLayout moLlGoods;
		private ImageView moIvGoodsPic;
		private TextView moTvGoodsValue;
		private TextView moTvGoodsName;
		private ImageView moIvState;
	}

}
