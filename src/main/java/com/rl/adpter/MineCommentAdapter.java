/*
 * Binds each row of a comment list to a map of goods and review data: the goods picture, name and
 * formatted price, up to three buyer photos, three star ratings, and the buyer, store and platform
 * reply texts. getView keeps a Holder as each row's tag, so findViewById runs only when a row is
 * first inflated. A toggle label expands or collapses the reply panel and then scrolls the
 * XListView to that row. Each photo click opens ShowImgFragment with the full photo-URL array that
 * was stored as the tag of that ImageView. setColorText restyles the part of each reply line after
 * its colon.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.rl.Model;
import com.rl.fragment.my.ShowImgFragment;
import com.rl.pic.ImageLoaderHm;
import com.rl.tools.Util;
import com.rl.view.refreshlistview.XListView;
import com.bradetra.mjie.R;

import java.util.Map;

/**
 * MineCommentAdapter,我的评论列表适配器
 */
@SuppressLint("NewApi")
public class MineCommentAdapter extends LZBaseAdapter
{
	/**
	 * Context used to inflate rows and to start the image viewer.
	 */
	private Context moContext;
	private ImageLoaderHm<View> mImageLoaderHm;
	/**
	 * List that owns these rows; the toggle listener calls setSelection on it so the expanded row
	 * is moved into view.
	 */
	private XListView listView;

	public MineCommentAdapter(Context poContext, ImageLoaderHm<View> mImageLoaderHm, XListView moLv)
	{
		moContext = poContext;
		this.mImageLoaderHm = mImageLoaderHm;
		listView = moLv;
	}

	@Override
	@SuppressLint("NewApi")
	@TargetApi(11)
	public View getView(final int position, View poView, ViewGroup poRoot)
	{
		// Final copy of the position, captured by the toggle listener below.
		final int pos = position;
		if (poView == null)
		{
			LayoutInflater loInflater = LayoutInflater.from(moContext);
			poView = loInflater.inflate(R.layout.list_item_mine_comment, null);
			Holder loHolder = new Holder();

			loHolder.moIvGoodsImg = (ImageView) poView.findViewById(R.id.item_comment_img);
			loHolder.moTvGoodsName = (TextView) poView.findViewById(R.id.item_comment_name);
			loHolder.moTvGoodsValue = (TextView) poView.findViewById(R.id.item_comment_value);

			loHolder.moTvShowComment = (TextView) poView.findViewById(R.id.item_comment_show);

			loHolder.moLlView = (LinearLayout) poView.findViewById(R.id.item_comment_ll);
			/** 评论的内容 **/
			loHolder.moTvUserComment = (TextView) poView.findViewById(R.id.item_comment_tv_user_comment);
			loHolder.moTvStoreComment = (TextView) poView.findViewById(R.id.item_comment_tv_store_comment);
			loHolder.moTvPlatformComment = (TextView) poView.findViewById(R.id.item_comment_tv_platform_comment);
			/** 评论的分数 **/
			loHolder.moRbDescribeDegree = (RatingBar) poView.findViewById(R.id.item_comment_rb_describeDegree);
			loHolder.moRbDeliverySpeed = (RatingBar) poView.findViewById(R.id.item_comment_rb_deliverySpeed);
			loHolder.moRbServiceAttitude = (RatingBar) poView.findViewById(R.id.item_comment_rb_serviceAttitude);
			/** 评论的照片 **/
			loHolder.moIvImg = new ImageView[]
			{ (ImageView) poView.findViewById(R.id.item_comment_iv_img1),
					(ImageView) poView.findViewById(R.id.item_comment_iv_img2),
					(ImageView) poView.findViewById(R.id.item_comment_iv_img3) };
			loHolder.moLlImg = (LinearLayout) poView.findViewById(R.id.item_comment_ll_img);
			// The Holder is stored as the row's tag so that recycled rows read it back at the next
			// getView instead of repeating the lookups.
			poView.setTag(loHolder);
		}
		final Holder loHolder = (Holder) poView.getTag();
		Map<String, Object> lmData = (Map<String, Object>) getItem(position);

		// Rows must contain the title, picUrl and isComment keys, because toString is called on
		// their values directly.
		String lsGoodsName = lmData.get("title").toString();
		String lsGoodsPic = lmData.get("picUrl").toString();
		// String.valueOf turns a numeric or string price into text, which is parsed as a double
		// further down.
		String lsGoodsVlaue = String.valueOf(lmData.get("price"));
		// The store and platform replies start as null and the buyer reply starts empty;
		// TextUtils.isEmpty treats both as absent, so a missing key hides that reply line.
		String lsImgUrl = "", lsUserReply = "", lsStoreReply = null, lsPlatformReply = null;
		if (lmData.containsKey("maijia_pics"))
		{
			lsImgUrl = lmData.get("maijia_pics").toString();
			// A trailing comma is dropped, e.g. "a.jpg,b.jpg," becomes "a.jpg,b.jpg".
			if (lsImgUrl.endsWith(","))
				lsImgUrl = lsImgUrl.substring(0, lsImgUrl.length() - 1);
		}
		if (lmData.containsKey("maijia_settings"))
		{
			lsUserReply = lmData.get("maijia_settings").toString();
		}
		if (lmData.containsKey("dianjia_settings"))
		{
			lsStoreReply = lmData.get("dianjia_settings").toString();
		}
		if (lmData.containsKey("pingtai_settings"))
		{
			lsPlatformReply = lmData.get("pingtai_settings").toString();
		}
		if (!TextUtils.isEmpty(lsImgUrl))
		{
			String[] lsPics = lsImgUrl.split(",");
			// At most three photos are shown, because the holder has three image views; any extra
			// URLs stay in the array that is passed to the viewer through the tag.
			for (int i = 0, ci = lsPics.length; i < ci && i < 3; i++)
			{
				// A relative path gets the mall host prefix; a path that already starts with
				// "http" is kept as is.
				if (!lsPics[i].startsWith("http"))
				{
					lsPics[i] = "http://www.mall.example/" + lsPics[i];
				}
				if (!TextUtils.isEmpty(lsPics[i]))
				{
					// Each branch shows its own view and hides the ones after it. With two URLs,
					// i=0 shows view 0 and hides views 1 and 2, then i=1 shows view 1 and hides
					// view 2, which leaves views 0 and 1 visible.
					if (i == 0)
					{
						// Quotes and surrounding spaces are stripped before loading; a false
						// return from DisplayImage puts the pic_bg placeholder in the view
						// instead.
						if (!mImageLoaderHm.DisplayImage(lsPics[0].replaceAll("\"", "").trim(), loHolder.moIvImg[0], false))
						{
							loHolder.moIvImg[0].setImageResource(R.drawable.pic_bg);
						}
						loHolder.moIvImg[0].setVisibility(View.VISIBLE);
						loHolder.moIvImg[1].setVisibility(View.GONE);
						loHolder.moIvImg[2].setVisibility(View.GONE);
					}
					else if (i == 1)
					{
						if (!mImageLoaderHm.DisplayImage(lsPics[1].replaceAll("\"", "").trim(), loHolder.moIvImg[1], false))
						{
							loHolder.moIvImg[1].setImageResource(R.drawable.pic_bg);
						}
						loHolder.moIvImg[1].setVisibility(View.VISIBLE);
						loHolder.moIvImg[2].setVisibility(View.GONE);
					}
					else if (i == 2)
					{
						if (!mImageLoaderHm.DisplayImage(lsPics[2].replaceAll("\"", "").trim(), loHolder.moIvImg[2], false))
						{
							loHolder.moIvImg[2].setImageResource(R.drawable.pic_bg);
						}
						loHolder.moIvImg[2].setVisibility(View.VISIBLE);
					}
				}
				// Every visited view gets the whole URL array, which onShowImgClick reads back as
				// the extra for the viewer.
				loHolder.moIvImg[i].setTag(lsPics);
			}
			loHolder.moLlImg.setVisibility(View.VISIBLE);
		}
		else
		{
			loHolder.moLlImg.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(lsGoodsPic))
		{
			// The goods picture is prefixed with the host unless it already starts with "http".
			if (!lsGoodsPic.startsWith("http"))
				lsGoodsPic = "http://www.mall.example/" + lsGoodsPic;
			if (!mImageLoaderHm.DisplayImage(lsGoodsPic, loHolder.moIvGoodsImg, false))
				loHolder.moIvGoodsImg.setImageResource(R.drawable.pic_bg);
		}
		if (!TextUtils.isEmpty(lsGoodsVlaue))
		{
			double ldPrice = Double.parseDouble(lsGoodsVlaue);
			loHolder.moTvGoodsValue.setText(Util.getMoney(ldPrice));
		}
		if (!TextUtils.isEmpty(lsGoodsName))
			loHolder.moTvGoodsName.setText(lsGoodsName);

		// Ratings are stored as Integer objects; an absent key resets the bar to 0 so a recycled
		// row does not keep the previous row's stars.
		if (lmData.containsKey("maijia_describeDegree"))
		{
			int describeDegree = (Integer) lmData.get("maijia_describeDegree");
			loHolder.moRbDescribeDegree.setRating(describeDegree);
		}
		else
			loHolder.moRbDescribeDegree.setRating(0);
		if (lmData.containsKey("maijia_deliverySpeed"))
		{
			int deliverySpeed = (Integer) lmData.get("maijia_deliverySpeed");
			loHolder.moRbDeliverySpeed.setRating(deliverySpeed);
		}
		else
			loHolder.moRbDeliverySpeed.setRating(0);
		if (lmData.containsKey("maijia_serviceAttitude"))
		{
			int serviceAttitude = (Integer) lmData.get("maijia_serviceAttitude");
			loHolder.moRbServiceAttitude.setRating(serviceAttitude);
		}
		else
			loHolder.moRbServiceAttitude.setRating(0);

		// For example, "买家评价 : 好" has its colon at index 5, so the span runs from 6 to the end and
		// styles only " 好".
		if (!TextUtils.isEmpty(lsUserReply))
		{
			String ls = "买家评价 : " + lsUserReply;
			loHolder.moTvUserComment.setText(setColorText(ls, Color.parseColor("#999999"), ls.indexOf(":") + 1, ls.length()));
			loHolder.moTvUserComment.setVisibility(View.VISIBLE);
		}
		else
		{
			loHolder.moTvUserComment.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(lsStoreReply))
		{
			String ls = "店铺回评 : " + lsStoreReply;
			loHolder.moTvStoreComment.setText(setColorText(ls, Color.parseColor("#999999"), ls.indexOf(":") + 1, ls.length()));
			loHolder.moTvStoreComment.setVisibility(View.VISIBLE);
		}
		else
		{
			loHolder.moTvStoreComment.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(lsPlatformReply))
		{
			String ls = "平台回评 : " + lsPlatformReply;
			loHolder.moTvPlatformComment.setText(setColorText(ls, Color.parseColor("#999999"), ls.indexOf(":") + 1, ls.length()));
			loHolder.moTvPlatformComment.setVisibility(View.VISIBLE);
		}
		else
		{
			loHolder.moTvPlatformComment.setVisibility(View.GONE);
		}

		// The toggle and the panel are reset on every bind, so a recycled row always starts
		// collapsed.
		loHolder.moTvShowComment.setSelected(false);
		loHolder.moLlView.setVisibility(View.GONE);
		// Only when isComment is the string "1" does the row offer a way to expand its replies.
		if (lmData.get("isComment").toString().equals("1"))
		{
			loHolder.moTvShowComment.setVisibility(View.VISIBLE);
			loHolder.moTvShowComment.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The toggle's own selected state records whether the panel is expanded.
					v.setSelected(!v.isSelected());
					if (v.isSelected())
					{
						loHolder.moLlView.setVisibility(View.VISIBLE);
					}
					else
					{
						loHolder.moLlView.setVisibility(View.GONE);
					}
					listView.setSelection(pos);
				}

			});
		}
		else
		{
			loHolder.moTvShowComment.setVisibility(View.GONE);
		}
		// A new listener is attached to all three photo views on each bind, including views that
		// are hidden.
		for (ImageView loImg : loHolder.moIvImg)
		{
			loImg.setOnClickListener(new onShowImgClick());
		}
		return poView;
	}

	/**
	 * Applies a colour and a 40-pixel absolute text size to the range [start, end);
	 * EXCLUSIVE_INCLUSIVE means text inserted at end would also take both styles.
	 */
	private SpannableString setColorText(String str, int color, int start, int end)
	{
		SpannableString sp = new SpannableString(str);
		sp.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		sp.setSpan(new AbsoluteSizeSpan(40), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return sp;
	}

	/**
	 * Opens ShowImgFragment through Model.startNextAct, passing the tapped view's URL array under
	 * the "pic_path" key.
	 */
	private class onShowImgClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			String[] lsPic = (String[]) v.getTag();
			Model.startNextAct(moContext, ShowImgFragment.class.getName(), "pic_path", lsPic);
		}

	}

	/**
	 * Caches a row's views so that rebinding does not search the view tree again.
	 */
	private class Holder
	{
		private ImageView moIvGoodsImg;
		private TextView moTvGoodsName;
		private TextView moTvGoodsValue;
		private ImageView[] moIvImg;
		private TextView moTvUserComment;
		private TextView moTvStoreComment;
		private TextView moTvPlatformComment;
		private RatingBar moRbDescribeDegree;
		private RatingBar moRbDeliverySpeed;
		private RatingBar moRbServiceAttitude;
		private LinearLayout moLlImg;
		private LinearLayout moLlView;
		private TextView moTvShowComment;
	}
}
