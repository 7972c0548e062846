/*
 * Runs the refund request screen for one order. initView splits the "info" intent extra, shows a
 * progress HUD and asks Business.myOrderDetail for the order whose id is info[0]. On a 760 reply,
 * paraseData works out the refund cap mostComment and shows it in mostBackMoney. The submit button
 * checks the entered amount and reason against that cap and then calls
 * Business.applyToReturnMoney. A 810 reply broadcasts to the pay-result action and closes the
 * activity, while a 761 or 811 failure shows the server's "msg" text.
 */
package com.rl.fragment.my;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.business.Business;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackMoneyFragment extends AbsTitleNetFragment {
	private TextView mostBackMoney;
	private ImageView backImage;
	private EditText reason;
	private EditText backMoney; 
	private TextView  okToReturn;
	private String   orderId ="";
	private ArrayList<Map<String, Object>> list;
	/**
	 * Stays 0.0 until paraseData runs, so before the order detail arrives any positive amount
	 * fails the cap check on submit.
	 */
	private double mostComment;//最多的退款金额;
	/**
	 * Parts of the "info" extra: index 0 is the order id used by both requests, index 1 chooses
	 * where the cap comes from, and index 2 holds a fixed cap used when index 1 is "1".
	 */
	private String[] info;
	private String  userId;
	@Override
	protected void registerMsgListeners() {
		// Success and failure codes share one listener, which tells them apart by Message.what.
		registerMsgListener(810, returnApply);
		registerMsgListener(811, returnApply);
		
		registerMsgListener(760, getOrderShopDetail);
		registerMsgListener(761, getOrderShopDetail);
		
	}
	
	/**
	 * The HUD is dismissed before either branch runs. A parse failure is only logged, which leaves
	 * the cap and its label at their earlier values (0 and "0.00" on first load).
	 */
	App.OnReceiveMsgListener getOrderShopDetail=new App.OnReceiveMsgListener() {
		
		@Override
		public void onReceiveMsg(Message poMsg) {
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			case 760:
				try {
					paraseData(poMsg);
				} catch (Exception e) {
					Log.e(getTag(), "解析数据错误!");
				}
				
				break;
			case 761:
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Sums, over every order item, the amount not yet refunded. For example, an item with
	 * salesAmount 100, price 30 and returnedNums 2 adds 100 - 2*30 = 40. A missing "orderItemInfo"
	 * or "orderInfo" array throws JSONException.
	 */
	private void paraseData(Message poMsg) throws JSONException {
		JSONObject object = new JSONObject(String.valueOf(poMsg.obj));
		JSONArray array = object.getJSONArray("orderItemInfo");	
		JSONArray orderInfo = object.getJSONArray("orderInfo");
		// Throws JSONException when orderInfo is empty, so such a reply stops parsing before the
		// cap is set.
		orderInfo.getJSONObject(0);
		double returnComment = 0;
		list=new ArrayList<Map<String, Object>>();
		for(int i=0;i<array.length();i++ ){
			Map<String, Object> map=new HashMap<String, Object>();
		    JSONObject twinceObject=array.getJSONObject(i);
		    int returnedNums = twinceObject.getInt("returnedNums");
			double price=twinceObject.getDouble("price");
			double salesAmount = twinceObject.getDouble("salesAmount");
			// The total keeps growing across the loop, so each row's "returnComment" holds the
			// running sum up to and including that item.
			returnComment += salesAmount - returnedNums * price;
		    map.put("price", price);
		    map.put("orderId", orderId);
		    map.put("returnComment", returnComment);
		    list.add(map);
		   }
		// A missing info[1] or a non-numeric info[2] throws an unchecked exception, which the
		// catch of Exception in getOrderShopDetail handles.
		if(info[1].equals("1")){
			mostComment = Double.parseDouble(info[2]);
		}else{
			mostComment = returnComment;
		}
		Log.i("shit", mostComment+"");
		
		mostBackMoney.setText("最多"+String.valueOf(mostComment)+"元");	
		
	}
	/**
	 * On success, Thread.sleep runs on the thread that delivers the message and holds it for 300
	 * ms before the activity finishes.
	 */
	App.OnReceiveMsgListener returnApply=new App.OnReceiveMsgListener() {
		
		@Override
		public void onReceiveMsg(Message poMsg) {
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			case 810:
				Intent intent=new Intent("com.rl.fragment.good.PayResultFragment");
				getActivity().sendBroadcast(intent);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getActivity().finish();
				 
				
				break;
			case 811:
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	protected int getTitleView() {
		return 0;
	}

	@Override
	protected int getBodyView() {
		return R.layout.activity_return_money;
	}

	@Override
	protected int getTitleBarType() {
		return 0;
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
		setTitleText("退款申请");
	}

	/**
	 * The "info" extra must be present, because split on a null extra throws NullPointerException.
	 */
	@Override
	protected void initView(View v) {
		userId = AccountShare.getUserId(getActivity());
		info = getActivity().getIntent().getStringExtra("info").split(",");
		backImage = (ImageView)v.findViewById(R.id.title_back);
		mostBackMoney = (TextView) v.findViewById(R.id.most_back_comment);
		mostBackMoney.setVisibility(View.VISIBLE);
		mostBackMoney.setText("最多0.00元");
		reason =(EditText) v.findViewById(R.id.back_shop_reason);
		backMoney      = (EditText) v.findViewById(R.id.money_much);
		okToReturn = (TextView) v.findViewById(R.id.ko_to_back);
		okToReturn.setOnClickListener(new OnBackMoneyListener());
		backImage.setOnClickListener(new OnBackMoneyListener());
			SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
			// The HUD shown above is dismissed by getOrderShopDetail on either reply code.
			Business.myOrderDetail(getActivity(), userId, info[0]);
	}
	
	 class OnBackMoneyListener implements View.OnClickListener{
		

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_back:
				getActivity().finish();
				break;
		     // The checks run in this order: empty amount, then empty reason, then a non-number or
		     // an amount above the cap. The cap test is a strict greater-than, so with a cap of
		     // 40.0 the input "40" is sent and "40.01" is rejected.
		     case R.id.ko_to_back:
		    	String editReason = reason.getText().toString();
		    	String comment = backMoney.getText().toString();
		    	if(TextUtils.isEmpty(comment)){
		    		ToastManager.getInstance(getActivity()).showText("请输入退款金额!");
		    		return;
		    	}
		    	if(TextUtils.isEmpty(editReason)){
		    		ToastManager.getInstance(getActivity()).showText("请输入退货原因!");
		    		return;
		    	}
		    	// Input that is not a number is rejected with the same prompt as an amount above
		    	// the cap.
		    	boolean overCap;
		    	try {
		    		overCap = Double.valueOf(comment)>mostComment;
		    	} catch (NumberFormatException e) {
		    		ToastManager.getInstance(getActivity()).showText("请重新输入退款金额");
		    		return;
		    	}
		    	if(Double.parseDouble(comment)>mostComment){
		    		ToastManager.getInstance(getActivity()).showText("请重新输入退款金额");
		    		return;
		    	}
		    	if(!overCap){
		    		// No HUD is shown for this request, and returnApply's dismiss call runs
		    		// regardless.
		    		Business.applyToReturnMoney(getActivity(), info[0], comment, editReason, userId);
		    	}
		    	break;
		    default:
		    	break;
		    
				
			}
			
		}
		
	}

	
	

}
