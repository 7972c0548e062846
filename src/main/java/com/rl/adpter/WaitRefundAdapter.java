/*
 * Binds map rows taken from LZBaseAdapter's getItem to a refund or return record layout. whichtab
 * picks the label texts (0 for refund, anything else for return) and the status table (1 for
 * return codes, anything else for refund codes), so it must be set before rows are drawn. Each
 * field is shown only when text() finds a real value. Tapping the order area opens
 * MyOrderDetailFragment through Model.startNextAct, using the order id stored in that row's tag.
 */
package com.rl.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.rl.Model;
import com.rl.fragment.my.MyOrderDetailFragment;
import com.bradetra.mjie.R;

import java.util.Map;

public class WaitRefundAdapter extends LZBaseAdapter{

	/**
	 * Overwritten on every bind; the per-row id lives in the click layout's tag.
	 */
	private String orderId;
	private  Context context;
	private int whichtab;
	
	public WaitRefundAdapter(Context poContext){
		this.context = poContext;
	}

	public void setWhichtab(int whichtab) {
		this.whichtab = whichtab;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_wait_refund, null);
			holder = new ViewHolder();
			holder.returnInfo = new TextView[] {(TextView) convertView.findViewById(R.id.return01),
					(TextView) convertView.findViewById(R.id.return02),
					(TextView) convertView.findViewById(R.id.return03),
					(TextView) convertView.findViewById(R.id.return04),
					(TextView) convertView.findViewById(R.id.return05),
					(TextView) convertView.findViewById(R.id.return06)};
			holder.orderId = (TextView) convertView.findViewById(R.id.return00);
			holder.paramsName = new TextView[] {(TextView)convertView.findViewById(R.id.paramsName01),
					(TextView)convertView.findViewById(R.id.paramsName02)};
			holder.clicklayout = (LinearLayout) convertView.findViewById(R.id.orderId_layout);
			// The listener is attached once per inflated view and reads the tag at click time, so
			// recycled rows open their current order.
			holder.clicklayout.setOnClickListener(new OnDetails());
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		if (whichtab == 0) {
			holder.orderId.setText("退款单号 :");
			holder.paramsName[0].setText("退款申请时间 :");
			holder.paramsName[1].setText("退款原因 :");
		}else{
			holder.orderId.setText("退货单号 :");
			holder.paramsName[0].setText("退货申请时间 :");
			holder.paramsName[1].setText("退货原因 :");
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> item = (Map<String, Object>) getItem(position);
		// text() turns a missing value or the text "null" into null, so TextUtils.isEmpty skips it.
		String createTime = text(item.get("createTime"));
		String.valueOf(item.get("id"));
		String reason = text(item.get("reason"));
		String status = text(item.get("status"));
		String returnAmount = text(item.get("returnAmount"));
	    String orderNumber = text(item.get("orderNumber"));
	    // Unlike the other fields, orderId skips text(), so a missing value becomes the text
	    // "null" and is still stored in the tag.
	    orderId = String.valueOf(item.get("orderId"));
	    // 每行记住自己的订单号，点击时打开对应订单
	    holder.clicklayout.setTag(orderId);
	    String billNumber = text(item.get("billNumber"));
	    // A missing field leaves its TextView's current text unchanged, which on a recycled row is
	    // whatever it last showed.
	    if (!TextUtils.isEmpty(createTime)) {
	    	holder.returnInfo[4].setText(createTime);
		}
	    if (!TextUtils.isEmpty(billNumber)) {
	    	holder.returnInfo[0].setText(billNumber);
		}
	    if (!TextUtils.isEmpty(orderNumber)) {
	    	holder.returnInfo[1].setText(orderNumber);
		}
	    if (!TextUtils.isEmpty(returnAmount)) {
	    	// Shown with a yuan sign, e.g. "12.5" becomes "￥12.5".
	    	holder.returnInfo[2].setText("￥"+returnAmount);
		}
	    if (!TextUtils.isEmpty(status)) {
	    	String state=null;
	    	// Codes outside a table leave state null, so the status view shows empty text.
	    	if (whichtab == 1) {//退货状态(0待审核 1已审核 2已取消 3已入库 4已完成  5退货失败)
	    		switch (status) {
				case "0":
					state = "待审核";
					break;
				case "1":
					state = "已审核";
					break;
				case "2":
					state = "已取消";
					break;
				case "3":
					state = "已入库";
					break;
				case "4":
					state = "已完成";
					break;
				case "5":
					state = "退货失败";
					break;
				}
			}else{//退款状态(0待审核 1已审核 2已取消  3已退款)
				switch (status) {
				case "0":
					state = "待审核";
					break;
				case "1":
					state = "已审核";
					break;
				case "2":
					state = "已取消";
					break;
				case "3":
					state = "已退款";
					break;
				}
			}
	    	holder.returnInfo[3].setText(state);
		}
	    if (!TextUtils.isEmpty(reason)) {
	    	holder.returnInfo[5].setText(reason);
		}
		return convertView;
	}
	

	/**
	 * Maps null and the string "null" to null and any other value to its string form, e.g. 12
	 * gives "12".
	 */
	private static String text(Object value) {
		return value == null || "null".equals(String.valueOf(value)) ? null : String.valueOf(value);
	}

	class ViewHolder {
		TextView[] returnInfo;
		LinearLayout clicklayout;
		TextView orderId;
		TextView[] paramsName;
	}

	
	class OnDetails implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Model.startNextAct(WaitRefundAdapter.this.context, MyOrderDetailFragment.class.getName(), "orderId",
					(String) v.getTag());
		}
	}
}
