/*
 * Builds a return request screen for one order: it loads the order's line items, lets the user
 * tick items, enter quantities and refund amounts, attach up to three cropped photos, and submit.
 * initView reads the order from the activity intent and requests its detail. The reply reaches
 * getShopDetail, which parses it into one row per item through paraseData and addItemView. Each
 * row's selection circle and amount field keep the running total in reMoneyMuch current. onOkClick
 * checks the ticked rows, joins their values into comma lists and sends them with the reason and
 * photo paths; the reply goes to applyReturnShop.
 */
package com.rl.fragment.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.business.Business;
import com.rl.storage.AccountShare;
import com.rl.tools.Util;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;
import com.wavefar.camera.crop.PictureActivityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyBackShop extends AbsTitleNetFragment {

	/**
	 * facePath1 to facePath3 hold the paths of the cropped pictures for the three picture slots,
	 * set in onActivityResult and sent in slot order on submit; strId, str06 and str07 hold the
	 * comma-joined item ids, quantities and amounts from the last submit.
	 */
	private String userId,returnAmount,reason,OrderId,facePath1 = "",facePath2 = "",
			facePath3 = "",strId,itemIds,quantities,itemAmounts,str06,str07;
	private TextView reMoneyMuch,writereason;
	private TextView[] view;
	private TextView[] toDoThing;
	private TextView okReturnShop;
	private LinearLayout moLlShopView;
	private ImageView imgack;
	private ImageView[] selectPic;
	/**
	 * Item maps built by paraseData; each row view carries its map as a tag.
	 */
	private List<Map<String, Object>> list;
	private Map<String, String> editnum = new HashMap<String, String>();
	private Map<String, String> editmoney = new HashMap<String, String>();
	/**
	 * One selection circle per item row, in row order; each circle's tag is its row view, so
	 * totals and validation reach a row's fields through it, and index i maps to row number i + 1
	 * in messages.
	 */
	private ArrayList<ImageView> mlItemView = new ArrayList<ImageView>();
	private ArrayList<EditText> mlEtViews = new ArrayList<EditText>();
	/**
	 * Which picture slot was last tapped, passed to PictureActivityUtil so the crop result can be
	 * routed back to that slot.
	 */
	private int REQUEST_PIC_IMG_CODE;
	
	/**
	 * Handles the reply to the submit call: 740 broadcasts to the pay result receiver, waits 300
	 * ms, then closes the activity; 741 shows the server's "msg" text.
	 */
	App.OnReceiveMsgListener applyReturnShop = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			// The progress mask shown before the request is cleared first for either outcome.
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			case 740:
				
				Intent intent =new Intent("com.rl.fragment.good.PayResultFragment");
                getActivity().sendBroadcast(intent);
                
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getActivity().finish();
				break;
			case 741:
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				break;
			}
		}
	};
	
	
	/**
	 * Handles the reply to the order detail call: 760 builds the item rows, 761 shows the server's
	 * "msg" text.
	 */
	App.OnReceiveMsgListener getShopDetail = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			SVProgressHUD.dismiss(getActivity());

			switch (poMsg.what) {
			case 760:
				
				try {
					// Any parse failure, including a missing JSON key, is only logged, so the
					// screen then shows no item rows.
					paraseData(poMsg);
				} catch (Exception e) {
					Log.e(getTag(), "解析数据错误!");
				}
				
				break;
			case 761:
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				break;
			}

		}
	};
	

	/**
	 * Routes both outcomes of each call to the same listener, which then switches on Message.what.
	 */
	@Override
	protected void registerMsgListeners() {
		this.registerMsgListener(740, applyReturnShop);
		this.registerMsgListener(741, applyReturnShop);

		this.registerMsgListener(760, getShopDetail);
		this.registerMsgListener(761, getShopDetail);
	}

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.activity_return_shop;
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
		setTitleText("退货申请");
	}

	@Override
	protected void initView(View v) {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The "been" extra must be a map with an "id" entry; OrderId is taken from its string form
		// and used for both the detail and the submit calls.
		Map<String, Object> orderBeen = (Map<String, Object>) getActivity()
				.getIntent().getSerializableExtra("been");
		userId = AccountShare.getUserId(getActivity());

		OrderId = orderBeen.get("id").toString();

		okReturnShop = (TextView) v.findViewById(R.id.ko_to_submit);
		moLlShopView = (LinearLayout) v.findViewById(R.id.shop_info);
		okReturnShop.setOnClickListener(new onOkClick());
		reMoneyMuch = (TextView) v.findViewById(R.id.returnMoney10);
		// The total starts at "0.00" and is replaced by the row listeners and again on submit.
		reMoneyMuch.setText("0.00");
		reMoneyMuch.setVisibility(View.VISIBLE);

		writereason = (TextView) v.findViewById(R.id.returnMoney11);

		// The three picture slots share one listener, which tells them apart by view id.
		selectPic = new ImageView[] { (ImageView) v.findViewById(R.id.select01),
				(ImageView) v.findViewById(R.id.select02),
				(ImageView) v.findViewById(R.id.select03), };

		for (ImageView pic : selectPic) {
			pic.setOnClickListener(new OnSelectPicCilck());

		}

		// The mask stays up until getShopDetail or applyReturnShop dismisses it; item rows exist
		// only after the detail reply, so a submit before then finds nothing selected.
		SVProgressHUD.showWithMaskType(getActivity(),
				SVProgressHUD.SVProgressHUDMaskType.Black);
		Business.myOrderDetail(getActivity(), userId, OrderId);
	}

	/**
	 * Inflates one row per item into shop_info in list order; the row's tag is its item map.
	 */
	private void addItemView(List<Map<String, Object>> plOrderGoods) {

		for (int i = 0; i < plOrderGoods.size(); i++) {
			View view = View.inflate(getActivity(), R.layout.item_retrurn_shop,
					null);
			moLlShopView.addView(view);
			view.setTag(plOrderGoods.get(i));
			initItemView(view, plOrderGoods.get(i));
		}

	}

	/**
	 * Fills one row from an item map. The casts need the boxed types paraseData stores: Double for
	 * "price" and "returnComment", Integer for counts, String for text.
	 */
	private void initItemView(View v, Map<String, Object> mapItem) {

		ImageView imageChoiced = (ImageView) v.findViewById(R.id.image_circle);
		TextView OrderIdTv = (TextView) v.findViewById(R.id.returnMoney01);
		TextView tvinfo2 = (TextView) v.findViewById(R.id.returnMoney02);
		TextView tvinfo3 = (TextView) v.findViewById(R.id.returnMoney03);
		TextView tvinfo4 = (TextView) v.findViewById(R.id.returnMoney04);// 可退量
		TextView tvinfo5 = (TextView) v.findViewById(R.id.returnMoney05);// 已退量
		TextView tvinfo8 = (TextView) v.findViewById(R.id.returnMoney08);// 最大退款金额
																			// 默认退总金额
		EditText text = (EditText) v.findViewById(R.id.returnMoney06);// 退量
		EditText editmoney = (EditText) v.findViewById(R.id.returnMoney07);// 退款金额
		TextView tvinfo9 = (TextView) v.findViewById(R.id.returnMoney09);// itemid
		// The row holding the item id stays hidden, but onOkClick still reads the id from its text
		// view.
		v.findViewById(R.id.row09).setVisibility(View.GONE);

		String name = (String) mapItem.get("title");
		double price = (Double) mapItem.get("price");
		String partNumber = (String) mapItem.get("partNumber");
		int returnedNums = (Integer) mapItem.get("returnedNums");// 已退量
		int canReturnNum = (Integer) mapItem.get("canReturnNum");

		String itemId = (String) mapItem.get("itemId");
		double mostReturn = (Double) mapItem.get("returnComment");

		// Registers the amount field; the total itself is computed from the rows reached through
		// mlItemView.
		mlEtViews.add(editmoney);

		if (!TextUtils.isEmpty(String.valueOf(returnedNums))) {
			tvinfo5.setText(returnedNums + "");
		}

		if (!TextUtils.isEmpty(String.valueOf(mostReturn))) {
			// The row's maximum refund is shown here and is the limit onOkClick compares the
			// entered amount against.
			tvinfo8.setText(String.valueOf(mostReturn));
		}

		if (!TextUtils.isEmpty(String.valueOf(canReturnNum))) {
			tvinfo4.setText(canReturnNum + "");// 可退量
		} else {
			tvinfo4.setText("0");// 可退量
		}

		if (!TextUtils.isEmpty(name)) {
			tvinfo2.setText(name);
		}

		if (!TextUtils.isEmpty(String.valueOf(price))) {
			tvinfo3.setText(Util.getMoney(price));
		}

		if (!TextUtils.isEmpty(partNumber)) {
			OrderIdTv.setText(partNumber);// 编号
		}

		if (!TextUtils.isEmpty(itemId)) {
			tvinfo9.setText(itemId);
		}

		// Links the circle to its row so the listeners below and onOkClick can find the row's
		// fields.
		imageChoiced.setTag(v);

		mlItemView.add(imageChoiced);

		// Toggles the row's selection and recomputes the total over every selected row.
		imageChoiced.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());

				// Clearing the amount of an unticked row also fires that field's text watcher,
				// which recomputes the total as well.
				if (!v.isSelected()) {// 没有选中情况--设置editmoney为空
					View v1 = (View) v.getTag();
					EditText loEt = (EditText) v1
							.findViewById(R.id.returnMoney07);
					loEt.setText("");

				}

				double all = 0;
				// The total is reset so that it reads "0.00" when no row is selected.
				reMoneyMuch.setText("0.00");

				for (int i = 0; i < mlItemView.size(); i++) {
					// View.findViewById returns the view itself when its own id matches, so this
					// yields the circle stored in the list.
					ImageView img = (ImageView) mlItemView.get(i).findViewById(
							R.id.image_circle);
					if (img.isSelected()) {

						View view = (View) img.getTag();
						EditText loEt = (EditText) view
								.findViewById(R.id.returnMoney07);
						String lsValue = loEt.getText().toString();

						if (!TextUtils.isEmpty(lsValue)) {
							try {
								// Text that does not parse counts as zero; for example, selected
								// rows holding "10" and "abc" give a total of 10.0.
								all += Double.parseDouble(lsValue);
							} catch (NumberFormatException e) {
								all += 0;
							}
						} else {
							all += 0;
						}

						reMoneyMuch.setText(String.valueOf(all));
					}

				}

			}
		});

		// Recomputes the same total on every edit of this row's amount, summing only selected
		// rows, so amounts typed into unticked rows do not count.
		editmoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				double all = 0;
				for (int i = 0; i < mlItemView.size(); i++) {
					ImageView img = (ImageView) mlItemView.get(i).findViewById(
							R.id.image_circle);
					if (img.isSelected()) {

						View view = (View) img.getTag();
						EditText loEt = (EditText) view
								.findViewById(R.id.returnMoney07);
						String lsValue = loEt.getText().toString();

						if (!TextUtils.isEmpty(lsValue)) {
							try {
								all += Double.parseDouble(lsValue);
							} catch (NumberFormatException e) {
								all += 0;
							}
						} else {
							all += 0;
						}
						reMoneyMuch.setText(all + "");
					}

				}

			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 168 and 169 both lead to cropping, from the capture path or the picked photo
		// path. Request 170 then carries the cropped file's URI in the intent action and is routed
		// by the stored slot id.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 168:
				PictureActivityUtil.doCropPhoto(getActivity(),
						PictureActivityUtil.CAPTURE_IMAGE_TARGET_PATH, "camera");
				break;
			case 169:
				String path = PictureActivityUtil.getPickPhotoPath(getActivity(), data);
				PictureActivityUtil.doCropPhoto(getActivity(), path, "photo");
				break;
			case 170:
				// The id read here is the one OnSelectPicCilck stored through initViewId, so the
				// cropped image lands in the slot that was tapped.
				int viewId = PictureActivityUtil.getViwId();
				if (viewId == 2000) {
					Uri uri = Uri.parse(data.getAction());
					facePath1 = uri.getPath();
					Bitmap bitmap = BitmapFactory.decodeFile(facePath1);
					selectPic[0].setImageBitmap(bitmap);
				} else if (viewId == 2001) {
					Uri uri = Uri.parse(data.getAction());
					facePath2 = uri.getPath();
					Bitmap bitmap = BitmapFactory.decodeFile(facePath2);
					selectPic[1].setImageBitmap(bitmap);
				} else if (viewId == 2002) {
					Uri uri = Uri.parse(data.getAction());
					facePath3 = uri.getPath();
					Bitmap bitmap = BitmapFactory.decodeFile(facePath3);
					selectPic[2].setImageBitmap(bitmap);
				}
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// a cancelled picker may return no intent at all
			String type = data != null ? data.getStringExtra("type") : null;
			if (!TextUtils.isEmpty(type)) {
				if (type.equals("camera")) {
					PictureActivityUtil.doTakePhoto(getActivity());
				}
			}
		}
	}

	/**
	 * Parses the detail JSON: "orderItemInfo" supplies the rows and "orderInfo" must hold at least
	 * one object. Each item needs partNumber, returnedNums, canReturnNum, price, title, id and
	 * salesAmount, or a JSONException ends the parse.
	 */
	private void paraseData(Message poMsg) throws JSONException {

		JSONObject object = new JSONObject(String.valueOf(poMsg.obj));
		JSONArray array = object.getJSONArray("orderItemInfo");
		JSONArray orderInfo = object.getJSONArray("orderInfo");
		JSONObject order = orderInfo.getJSONObject(0);

		order.getDouble("salesAmount");
		list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < array.length(); i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject twinceObject = array.getJSONObject(i);

			String partNumber = twinceObject.getString("partNumber");
			int returnedNums = twinceObject.getInt("returnedNums");
			int canReturnNum = twinceObject.getInt("canReturnNum");

			double price = twinceObject.getDouble("price");
			String title = twinceObject.getString("title");
			String itemId = twinceObject.getString("id");

			// totalAmount-->salesAmount--(price*returnedNums)
			String salesAmount = twinceObject.getString("salesAmount");
			double sales = Double.parseDouble(salesAmount);
			// The maximum refund is the item's sales amount less what was already refunded at unit
			// price; for example, salesAmount "100.00", returnedNums 2 and price 30 give 40.0.
			double returnComment = sales - returnedNums * price;

			map.put("partNumber", partNumber);
			map.put("returnedNums", returnedNums);
			map.put("canReturnNum", canReturnNum);
			map.put("price", price);
			map.put("itemId", itemId);

			map.put("title", title);
			map.put("returnComment", returnComment); // 最大退款金额
														// 默认为可退总金额

			list.add(map);
		}

		// Rows are appended to the layout, so the views are added each time this runs.
		addItemView(list);

	}

	/**
	 * Validates and submits the ticked rows. A reason is required, and checks run row by row,
	 * stopping with a toast at the first failure. Each row needs a quantity no larger than its
	 * returnable count, and an amount that parses and does not exceed its maximum refund.
	 */
	private class onOkClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			String[] picPath = { facePath1, facePath2, facePath3 };

			// BigDecimal sums the amounts, so the total sent is exact in decimal text; for
			// example, 12.5 and 7.5 give "20.0".
			BigDecimal returnAllComment = BigDecimal.ZERO;
			boolean isHasSelected = false;
			int rowShop = 0;

			reason = writereason.getText().toString();

			if (TextUtils.isEmpty(reason)) {
				ToastManager.getInstance(getActivity()).showText("请填写退货原因!");
				return;
			}

			StringBuffer buf06 = new StringBuffer();
			StringBuffer buf07 = new StringBuffer();
			StringBuffer bufId = new StringBuffer();
			double allValue = 0;

			for (int i = 0; i < mlItemView.size(); i++) {

				ImageView img = (ImageView) mlItemView.get(i).findViewById(
						R.id.image_circle);

				if (img.isSelected()) {

					isHasSelected = true;

					View view = (View) img.getTag();
					EditText moEt06 = (EditText) view
							.findViewById(R.id.returnMoney06);// 退量
					EditText moEt07 = (EditText) view
							.findViewById(R.id.returnMoney07);// 退款金额
					TextView tvNum = (TextView) view
							.findViewById(R.id.returnMoney04);// 可退量
					TextView tvItemId = (TextView) view
							.findViewById(R.id.returnMoney09);// itemid

					TextView mostReturnMoney = (TextView) view
							.findViewById(R.id.returnMoney08);

					String edit06 = moEt06.getText().toString(); // returnNum
					String edit07 = moEt07.getText().toString(); // returnComment
					String itemId = tvItemId.getText().toString(); // itemId

					if (TextUtils.isEmpty(edit06)) {
						ToastManager.getInstance(getActivity()).showText(
								"退货的数量不能为空");
						return;
					}

					if (Integer.valueOf(edit06) > Integer.valueOf(tvNum
							.getText().toString())) {
						// One-based row number for the message, so the first row is reported as 1.
						rowShop = i + 1;
						ToastManager
								.getInstance(getActivity())
								.showText(
										"第" + rowShop + "件商品退货数量不能大于购买数量!");
						return;
					}

					if (TextUtils.isEmpty(edit07)) {
						ToastManager.getInstance(getActivity()).showText(
								"退款金额不能为空!");
						return;
					}

					try {
						Double.parseDouble(edit07);
					} catch (NumberFormatException e) {
						ToastManager.getInstance(getActivity()).showText("请重新输入退款金额");
						return;
					}

					String edReturnMoney = mostReturnMoney.getText().toString();

					if (Double.parseDouble(edit07) > Double
							.parseDouble(edReturnMoney)) {

						ToastManager.getInstance(getActivity()).showText(
								"退款金額不能大于最大退款金額");
						return;
					}

					if (TextUtils.isEmpty(edit07)) {
						allValue += 0;
					} else {
						allValue += Double.parseDouble(edit07);
					}

					if (TextUtils.isEmpty(itemId)) {
						itemId = "";
					}

					// Each value gets a trailing comma that is cut after the loop; quantities 1
					// and 3 become "1,3".
					buf06.append(edit06 + ",");
					buf07.append(edit07 + ",");
					bufId.append(itemId + ",");

					returnAllComment = returnAllComment.add(BigDecimal.valueOf(Double.parseDouble(edit07)));

				}

			}

			// The trims below need at least one selected row, otherwise the buffers would be
			// empty; this flag guarantees that.
			if (isHasSelected) {

				strId = bufId.substring(0, bufId.length() - 1);
				str06 = buf06.toString();
				str06 = str06.substring(0, str06.length() - 1);
				
				str07 = buf07.toString();
				str07 = str07.substring(0, str07.length() - 1);

				reMoneyMuch.setVisibility(View.VISIBLE);
				reMoneyMuch.setText(returnAllComment.toPlainString());

				SVProgressHUD.showWithMaskType(getActivity(),
						SVProgressHUD.SVProgressHUDMaskType.Black);

				// The id, quantity and amount lists share one order, so the server pairs them by
				// position.
				Business.applyToReturnShop(getActivity(), OrderId, userId,
						returnAllComment.toPlainString(), reason, strId, str06,
						str07, picPath);

			} else {
				ToastManager.getInstance(getActivity()).showText("请选择退货商品!");
			}

		}
	}

	/**
	 * Records which slot was tapped, then opens the photo picker; an unknown id leaves the
	 * previous slot value in place.
	 */
	class OnSelectPicCilck implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select01:
				REQUEST_PIC_IMG_CODE = 2000;
				break;
			case R.id.select02:
				REQUEST_PIC_IMG_CODE = 2001;
				break;
			case R.id.select03:
				REQUEST_PIC_IMG_CODE = 2002;
				break;

			default:
				break;
			}
			PictureActivityUtil.initViewId(REQUEST_PIC_IMG_CODE);
			PictureActivityUtil.doPickPhotoAction(getActivity());
		}

	}

}
