/*
 * Builds a review screen with one inflated row per purchased item from the launching Intent's
 * "list" extra; each row holds a text box, three rating bars and three picture slots. Every
 * picture slot gets an id from a fragment-wide counter and is kept in one shared list, so the crop
 * result in onActivityResult can find the slot by id and store the file path as its tag. Tapping a
 * row's OK control gathers that row's paths, text and ratings and sends them through
 * Business.publishComment. The reply arrives as message 470 or 471 on onPublishCommentMsg, which
 * removes the reviewed row and finishes the activity once no rows remain.
 */
package com.rl.fragment.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.business.Business;
import com.rl.pic.ImageLoaderHm;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;
import com.wavefar.camera.crop.PictureActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishCommentFragment extends AbsTitleNetFragment {

	/**
	 * Container for item rows; addItemView fills it, and each successful review removes one row
	 * from it.
	 */
	private LinearLayout moLlView;

	private ArrayList<Map<String, Object>> mLOrderGoods;

	/**
	 * Thumbnail loader created in initWidgets and stopped in onDestroy.
	 */
	private ImageLoaderHm<View> mImageLoaderHm;

	/** 存储状态 */
	final String start = Environment.getExternalStorageState();

	/**
	 * Row whose OK control was tapped last; onOkClick sets it and the 470 handler removes it from
	 * moLlView, so it must still point at the submitted row when the reply arrives.
	 */
	public View selectView;

	/** skuId */
	private String skuId = null;
	private String itemId = null;

	/** 图片View集合 */
	private ArrayList<View> mlItemImageView = new ArrayList<View>();

	/**
	 * Next id for a picture slot; each row takes three consecutive values, so row 0 uses 0, 1, 2
	 * and row 1 uses 3, 4, 5, which keeps ids unique across rows.
	 */
	private int count = 0;

	@Override
	protected void registerMsgListeners() {
		// Both codes go to the same listener, which branches on Message.what.
		this.registerMsgListener(470, this.onPublishCommentMsg);
		this.registerMsgListener(471, this.onPublishCommentMsg);
	}

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.publish_comment_fragment;
	}

	@Override
	protected int getTitleBarType() {
		return 3;
	}

	@Override
	protected boolean onPageBack() {
		return false;
	}

	@Override
	protected boolean onPageNext() {
		return false;
	}

	@Override
	protected void initTitle() {
		this.setTitleText("订单评价");
	}

	@Override
	protected void initView(View v) {
		this.initMembers(v);
		this.initWidgets();
	}

	private void initMembers(View v) {
		moLlView = (LinearLayout) v.findViewById(R.id.publish_comment_Ll);
	}

	private void initWidgets() {
		this.mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 600);

		@SuppressWarnings("unchecked")
		Map<String, Object> poOrderBeen = (Map<String, Object>) this.getActivity().getIntent().getSerializableExtra("orderBeen");
		// The "list" extra must be present, because addItemView reads its size at once and a null
		// list throws NullPointerException there.
		mLOrderGoods = (ArrayList<Map<String, Object>>) this.getActivity().getIntent().getSerializableExtra("list");

		this.addItemView(mLOrderGoods);
	}

	private void addItemView(ArrayList<Map<String, Object>> pLOrderGoods) {

		for (int i = 0; i < pLOrderGoods.size(); i++) {
			View loView = View.inflate(getActivity(), R.layout.item_publish_comment, null);
			moLlView.addView(loView);
			// Each row is tagged with its goods map so onOkClick can later read skuId and itemId
			// from the row itself.
			loView.setTag(pLOrderGoods.get(i));
			this.initItemView(loView, pLOrderGoods.get(i), i);
		}

	}

	// ---------------------------------------------------------------------------------------------

	private void initItemView(View v, Map<String, Object> poOrderGoods, int index) {
		// 商品图片
		ImageView moIvGoodsImg = (ImageView) v.findViewById(R.id.publish_comment_iv_goods_img);
		// 商品名称
		TextView moTvGoodsName = (TextView) v.findViewById(R.id.publish_comment_tv_goods_name);
		// 商品类型
		TextView moTvGoodsType = (TextView) v.findViewById(R.id.publish_comment_tv_goods_type);
		// 评论
		EditText moEt = (EditText) v.findViewById(R.id.publish_comment_et);
		ImageView moIvImg1 = (ImageView) v.findViewById(R.id.publish_comment_iv_img1);
		ImageView moIvImg2 = (ImageView) v.findViewById(R.id.publish_comment_iv_img2);
		ImageView moIvImg3 = (ImageView) v.findViewById(R.id.publish_comment_iv_img3);
		// 描述相符
		RatingBar moRb1 = (RatingBar) v.findViewById(R.id.publish_comment_rb1);
		// 服务态度
		RatingBar moRb2 = (RatingBar) v.findViewById(R.id.publish_comment_rb2);
		// 物流速度
		RatingBar moRb3 = (RatingBar) v.findViewById(R.id.publish_comment_rb3);
		TextView moTvOk = (TextView) v.findViewById(R.id.publish_comment_tv_ok);
		TextView moTvIsPublish = (TextView) v.findViewById(R.id.publish_comment_show);

		// Looked up inside the inflated row, not the fragment body, and shadows the field, so the
		// toggle below shows or hides only this row's own section.
		final LinearLayout moLlView = (LinearLayout) v.findViewById(R.id.publish_comment_Ll);

		moTvIsPublish.setSelected(false);

		// This row's three slot ids are recorded so onOkClick can pick out only its slots from
		// mlItemImageView; for the second row the list is [3, 4, 5] and count ends at 6.
		List<Integer> llTag = new ArrayList<Integer>();
		llTag.add(count);
		moIvImg1.setId(count++);
		llTag.add(count);
		moIvImg2.setId(count++);
		llTag.add(count);
		moIvImg3.setId(count++);

		/** 将图片View存起来 **/
		mlItemImageView.add(moIvImg1);
		mlItemImageView.add(moIvImg2);
		mlItemImageView.add(moIvImg3);

		Map<String, Object> lmMap = new HashMap<String, Object>();

		lmMap.put("view", v);
		lmMap.put("index", llTag);

		// The OK control carries the row view and its slot ids, which is everything onOkClick
		// reads.
		moTvOk.setTag(lmMap);

		// "isComment" must be present; "0" leaves the toggle enabled, while any other value shows
		// the reviewed label and disables it.
		String isComment = poOrderGoods.get("isComment").toString();

		if (isComment.equals("0")) {
			moTvIsPublish.setText("立即评论");
			moTvIsPublish.setEnabled(true);
		} else {
			moTvIsPublish.setText("已评论");
			moTvIsPublish.setEnabled(false);
		}

		String msTitle = poOrderGoods.get("title").toString();

		if (!TextUtils.isEmpty(msTitle)) {
			moTvGoodsName.setText(msTitle);
		}

		// Paths without an "http" start get a fixed host prefix, quotes are stripped before
		// loading, and the placeholder drawable is set when DisplayImage returns false.
		String lsUrl = poOrderGoods.get("picUrl").toString();
		if (!TextUtils.isEmpty(lsUrl)) {

			if (!lsUrl.startsWith("http")) {
				lsUrl = "http://www.shop.example/" + lsUrl;
			}

			if (lsUrl != null) {
				if (!mImageLoaderHm.DisplayImage(lsUrl.replaceAll("\"", "").trim(), moIvGoodsImg, false)) {
					moIvGoodsImg.setImageResource(R.drawable.pic_bg);
				}
			}

		}

		moIvImg1.setOnClickListener(new onImgClick());
		moIvImg2.setOnClickListener(new onImgClick());
		moIvImg3.setOnClickListener(new onImgClick());

		moRb1.setOnRatingBarChangeListener(new onRbDescribeDegreeClick());
		moRb2.setOnRatingBarChangeListener(new onRbServiceAttitudeClick());
		moRb3.setOnRatingBarChangeListener(new onRbDeliverySpeedClick());

		moTvOk.setOnClickListener(new onOkClick());

		moTvIsPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The selected state serves as the expand flag: the first tap selects and shows
				// the section, and the next tap deselects and hides it.
				v.setSelected(!v.isSelected());
				if (v.isSelected()) {
					moLlView.setVisibility(View.VISIBLE);
				} else {
					moLlView.setVisibility(View.GONE);
				}

			}
		});

	}

	// --------------------------------------------------------------------------------------------

	/** 描述相符 **/
	private class onRbDescribeDegreeClick implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			// Each rating listener sets the bar to the value it was given.
			ratingBar.setRating(rating);
		}

	}

	/** 服务态度 **/
	private class onRbServiceAttitudeClick implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			ratingBar.setRating(rating);
		}

	}

	/** 物流速度 **/
	private class onRbDeliverySpeedClick implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			ratingBar.setRating(rating);
		}

	}

	/** 图片 **/
	private class onImgClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			/** 传递图片View的id */
			PictureActivityUtil.initViewId(v.getId());
			// The tapped slot's id is handed to PictureActivityUtil first and read back through
			// getViwId when the crop result (code 170) arrives.
			PictureActivityUtil.doPickPhotoAction(getActivity());
		}

	}

	/** 评论 **/
	private class onOkClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			@SuppressWarnings("unchecked")
			Map<String, Object> lmMap = (Map<String, Object>) v.getTag();

			selectView = (View) lmMap.get("view");
			@SuppressWarnings("unchecked")
			List<Integer> llIndex = (List<Integer>) lmMap.get("index");

			// The array has one slot per picture view on the whole screen, not per row; only
			// indices whose view belongs to this row and has a path tag are filled, and the rest
			// stay null. With two rows and one picture only in row 1's first slot, the array is
			// [null, null, null, path, null, null].
			String[] lsFilePath = new String[mlItemImageView.size()];
			for (int i = 0; i < mlItemImageView.size(); i++) {
				for (int j = 0; j < llIndex.size(); j++) {
					if (mlItemImageView.get(i).getId() == llIndex.get(j)) {
						if (mlItemImageView.get(i).getTag() != null) {
							lsFilePath[i] = mlItemImageView.get(i).getTag().toString();
						}
					}
				}
			}

			EditText loEt = (EditText) selectView.findViewById(R.id.publish_comment_et);

			String lsContent = loEt.getText().toString().trim();
			// Empty or whitespace-only text shows a prompt and sends nothing.
			if (TextUtils.isEmpty(lsContent)) {
				ToastManager.getInstance(getActivity()).showText("请输入评价");
			} else {
				RatingBar loRb1 = (RatingBar) selectView.findViewById(R.id.publish_comment_rb1);
				RatingBar loRb2 = (RatingBar) selectView.findViewById(R.id.publish_comment_rb2);
				RatingBar loRb3 = (RatingBar) selectView.findViewById(R.id.publish_comment_rb3);

				// Ratings are cut to whole numbers by the cast, so 3.5 becomes 3.
				int liRb1 = (int) loRb1.getRating();
				int liRb2 = (int) loRb2.getRating();
				int liRb3 = (int) loRb3.getRating();

				// A rating of zero, including an untouched bar, is sent as 5.
				if (liRb1 == 0) {
					liRb1 = 5;
				}
				if (liRb2 == 0) {
					liRb2 = 5;
				}
				if (liRb3 == 0) {
					liRb3 = 5;
				}

				@SuppressWarnings("unchecked")
				Map<String, Object> poGoodsInfo = (Map<String, Object>) selectView.getTag();
				// Both keys must be present in the goods map tagged on the row in addItemView,
				// since toString is called on each value.
				skuId = poGoodsInfo.get("skuId").toString();
				itemId = poGoodsInfo.get("itemId").toString();

				// The masked HUD stays up until onPublishCommentMsg dismisses it on either reply
				// code.
				SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);

				Business.publishComment(getActivity(), skuId, itemId, lsContent, lsFilePath, liRb1, liRb2, liRb3, AccountShare.getUserId(getActivity()));
			}

		}

	}

	// -------------------------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String lsPath = null;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Code 168 follows a camera shot and crops the fixed capture path; 169 follows a
			// gallery pick and resolves its path first; 170 delivers the cropped file.
			case 168:
				PictureActivityUtil.doCropPhoto(getActivity(), PictureActivityUtil.CAPTURE_IMAGE_TARGET_PATH, "camera");

				break;
			case 169:
				lsPath = PictureActivityUtil.getPickPhotoPath(getActivity(), data);
				PictureActivityUtil.doCropPhoto(getActivity(), lsPath, "photo");

				break;
			case 170:

				// The crop result carries the file URI in the Intent's action string.
				final String mstImagePath = Uri.parse(data.getAction()).getPath();

				ImageView imaCorrect = null;
				// Finds the slot by the id stored in onImgClick; the path set as its tag is what
				// onOkClick later gathers for upload.
				for (View loView : mlItemImageView) {
					if (loView.getId() == PictureActivityUtil.getViwId()) {
						imaCorrect = (ImageView) loView;
						break;
					}
				}

				imaCorrect.setTag(mstImagePath);
				imaCorrect.setImageBitmap(BitmapFactory.decodeFile(mstImagePath));

				break;

			}

		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled result whose "type" extra is "camera" opens the camera again.
			if (data != null) {
				String lsType = data.getStringExtra("type");
				if (!TextUtils.isEmpty(lsType)) {
					if (lsType.equals("camera")) {
						PictureActivityUtil.doTakePhoto(getActivity());
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the loader when the fragment is destroyed.
		if (mImageLoaderHm != null) {
			mImageLoaderHm.stop();
		}
	}

	// -----------------------------------------------------------------------------
	/**
	 * 
	 * [发布评论]
	 */
	App.OnReceiveMsgListener onPublishCommentMsg = new App.OnReceiveMsgListener() {

		public void onReceiveMsg(Message poMsg) {
			SVProgressHUD.dismiss(PublishCommentFragment.this.getActivity());
			switch (poMsg.what) {

			case 470:

				try {

					// A 470 reply is JSON whose "success" must equal "1"; any other value only
					// dismisses the HUD.
					JSONObject loJsonObject = new JSONObject(String.valueOf(poMsg.obj));
					String lsSuccess = loJsonObject.getString("success");

					if (lsSuccess.equals("1")) {
						ToastManager.getInstance(getActivity()).showText("评价成功");

						// Removes the reviewed row and broadcasts two actions named after other
						// fragments, then finishes the activity once the container holds no rows.
						moLlView.removeView(selectView);

						Intent loIntent = new Intent("com.rl.fragment.main_Tab5Fragment");
						getActivity().sendBroadcast(loIntent);

						loIntent = new Intent("com.rl.fragment.good.PayResultFragment");
						getActivity().sendBroadcast(loIntent);

						Log.i("shit", moLlView.getChildCount() + "");
						if (moLlView.getChildCount() == 0) {
							getActivity().finish();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case 471:

				@SuppressWarnings("unchecked")
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(PublishCommentFragment.this.getActivity()).showText((String) lmResult.get("msg"));

				break;

			}
		}
	};

}
