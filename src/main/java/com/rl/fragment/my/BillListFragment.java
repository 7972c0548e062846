/*
 * Lists the user's invoices ten per page, with actions to add, edit, delete and set a default.
 * When the "select" extra is non-empty, tapping a row returns that row as the "fapiao" result and
 * closes the screen. Every list request goes through Business.getBillList and uses the shared page
 * and TypeRequestRefush fields: type 0 replaces the adapter's rows and type 1 appends the next
 * page. A delete success (270), a set-default success (380) and the broadcast receiver all reload
 * from page 1. onGetListMsg dismisses the HUD and stops the XListView refresh and load-more
 * animations.
 */
package com.rl.fragment.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.adpter.BillAdapter;
import com.rl.business.Business;
import com.rl.model.SerlaMap;
import com.rl.storage.AccountShare;
import com.rl.view.refreshlistview.XListView;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillListFragment extends AbsTitleNetFragment {
	private LinearLayout moLlNoContent; //没有开发票的布局
	private XListView myBillList;       //开发票列表
	private TextView titleView;         //标题内容
	private TextView right_btn; 		//标题右边按钮内容
	private TextView dataNone;
	/**
	 * Holds only the rows of the latest successful reply, while the adapter keeps every page
	 * loaded so far.
	 */
	private List<Map<String,Object>> result = null;
	private ImageView back;				//返回按钮
	private AlertDialog alert;
	private BillAdapter adapter ;
	/**
	 * This 1-based page number rises on load-more and is stepped back when that load fails.
	 */
	private int page = 1;               //about page
	/**
	 * Set just before each getBillList call: 0 means the reply replaces the rows, 1 means the
	 * reply is appended.
	 */
	private int TypeRequestRefush = 0;
	private String userId;
	private String select;//非空时为选择发票模式
	private BillListRefush billrefush;
	@Override
	public void onResume() {
		super.onResume();
		
	}
	@Override
	protected void registerMsgListeners() {
		// Each request's success and failure codes share one listener, which tells them apart by
		// Message.what.
		registerMsgListener(300, onGetListMsg);
		registerMsgListener(301, onGetListMsg);

		registerMsgListener(270, onDeleteListMsg);
		registerMsgListener(271, onDeleteListMsg);

		registerMsgListener(380, setBillDefault);
		registerMsgListener(381, setBillDefault);
	}
	
	App.OnReceiveMsgListener setBillDefault = new App.OnReceiveMsgListener() {
		
		@Override
		public void onReceiveMsg(Message poMsg) {
			switch (poMsg.what) {
			case 380:
				// After setting the default, the list is reloaded from page 1. The progress HUD stays
				// up until the list reply (300/301) dismisses it.
				page = 1;
				TypeRequestRefush = 0;
				Business.getBillList(getActivity(),page+"","10",userId);
				break;
				
			case 381:
				SVProgressHUD.dismiss(getActivity());
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				break;

			default:
				break;
			}
			
		}
	};

	/**
	 * Taps do nothing unless select mode is on and at least one reply has produced rows.
	 */
	private AdapterView.OnItemClickListener myItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(!TextUtils.isEmpty(select)){
				if(result != null) {
					if(result != null && result.size() > 0) {
						
						// The click position is one ahead of the list index, so the row at
						// position 1 maps to the adapter's row 0 (all pages loaded so far).
						Map<String, Object> map = (HashMap<String, Object>) adapter.getData().get(position-1);
						if(!TextUtils.isEmpty(select)){
							Intent intent = new Intent();
							// The cast holds because setDataToView builds each row as a HashMap,
							// which is Serializable and can go into the intent.
							intent.putExtra("fapiao",(HashMap<String, Object>)map);
							getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();
						}
					}
					
				}
				
			}
		}
	};

	/**
	 * After a delete succeeds, the list is reloaded from page 1. The HUD shown by the confirm
	 * button is dismissed by the list reply, or here on failure.
	 */
	App.OnReceiveMsgListener onDeleteListMsg = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			switch (poMsg.what) {
			case 270:
				page = 1;
				TypeRequestRefush = 0;
				Business.getBillList(getActivity(),page+"","10",userId);
				alert.cancel();
				break;

			case 271:
				SVProgressHUD.dismiss(getActivity());
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message codes other than 300 and 301 are ignored, apart from the HUD being dismissed.
	 */
	App.OnReceiveMsgListener onGetListMsg = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			case 300:
				try {
					setDataToView(poMsg);
				} catch (JSONException e1) {
					e1.printStackTrace();
					onLoad();
				}


				break;
			case 301:
				// A failed load-more gives its page number back. For example, page 3 falls to 2,
				// so the next pull asks for page 3 again. Refresh failures keep page at 1.
				if (TypeRequestRefush == 1 && page > 1) {
					page = page - 1;
				}
				onLoad();
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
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
		return R.layout.activity_list_bill;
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
		
	}

	/**
	 * The receiver is registered before the first request so that a reload broadcast can arrive at
	 * any time. Load-more stays disabled until a full page comes back.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initView(View v) {
		billrefush = new BillListRefush();
		IntentFilter fileter = new IntentFilter();
		fileter.addAction("com.rl.fragment.my.BillListFragment");
		getActivity().registerReceiver(billrefush, fileter);
		select = getActivity().getIntent().getStringExtra("select");
		userId = AccountShare.getUserId(getActivity());
		back = (ImageView) v.findViewById(R.id.title_back);
		right_btn = (TextView) v.findViewById(R.id.title_btn);
		titleView = (TextView) v.findViewById(R.id.title_text);
		myBillList = (XListView) v.findViewById(R.id.my_bill_lv);
		dataNone = (TextView) v.findViewById(R.id.none_data);
		adapter = new BillAdapter(getActivity(),new OperateBill());
		myBillList.setAdapter(adapter);
		moLlNoContent = (LinearLayout)v.findViewById(R.id.mine_no_content);

		titleView.setText("发票信息");
		right_btn.setText("添加");
		myBillList.setPullLoadEnable(false);
		myBillList.setXListViewListener(new FreshListener());
		myBillList.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The parent may intercept touches again, and returning false lets the list handle
				// the event as usual.
				view.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		myBillList.setOnItemClickListener(myItemListener);
		right_btn.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Model.startNextAct(getActivity(), AddBillFragment.class.getName());
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		SVProgressHUD.showWithMaskType(getActivity(),SVProgressHUD.SVProgressHUDMaskType.Black);
		// The HUD shown here is dismissed by onGetListMsg.
		Business.getBillList(getActivity(), "" + page , "10",userId);
	}

	/**
	 * Uses the first element of "list" as the array of rows. Any missing key makes getInt or
	 * getString throw JSONException, and onGetListMsg then only stops the list animations.
	 */
	private void setDataToView(Message poMsg) throws JSONException {
	
		JSONObject object=new JSONObject(String.valueOf(poMsg.obj));
	
		JSONArray array=object.getJSONArray("list").getJSONArray(0);
		
		result=new ArrayList<Map<String,Object>>();
		for(int i=0;i<array.length();i++){
			
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject twice = (JSONObject) array.get(i);
			
			int rownum = twice.getInt("rownum");
			String id = twice.getString("id");
			String title = twice.getString("title");
			String createTime = twice.getString("createTime");
			int invoiceType = twice.getInt("invoiceType");
            // The server's "isDefault" value is stored under the key "is_default" in the row map.
            String is_default = twice.getString("isDefault");
			map.put("rownum", rownum);
			map.put("id", id);
			map.put("title", title);
			map.put("createTime", createTime);
			map.put("invoiceType", invoiceType);
			map.put("is_default", is_default);
			result.add(map);
		}
		
		
		if(TypeRequestRefush == 0) {// 0为下拉刷新类型
			


				// A full page of 10 rows turns load-more on, because more may follow. A page of 7
				// rows turns it off.
				if (result.size() >= 10) {
					myBillList.setPullLoadEnable(true);
				} else {
					myBillList.setPullLoadEnable(false);
				}
				adapter.setData(result);

		}

		if(TypeRequestRefush == 1) {// 1为加载更多

				if (result.size() >= 10) {
					myBillList.setPullLoadEnable(true);
				} else {
					myBillList.setPullLoadEnable(false);
				}
				// New rows go after every row already loaded.
				adapter.insertData(adapter.getCount(), result);

			
		}
		
		dataNone.setVisibility(View.GONE);
		myBillList.setVisibility(View.VISIBLE);
		
		
		// The empty-state view appears only for an empty refresh. An empty load-more page leaves
		// the rows already loaded on screen.
		if(TypeRequestRefush == 0 && (result == null || result.size() == 0)) {
			
			dataNone.setVisibility(View.VISIBLE);
			myBillList.setVisibility(View.GONE);
		}
	
		onLoad();
	}
	/**
	 * Ends both pull animations whichever kind of request was pending.
	 */
	private void onLoad() {

		myBillList.stopRefresh();
		myBillList.stopLoadMore();
	}

	/**
	 * Pull-to-refresh resets to page 1 in replace mode, and load-more asks for the next page in
	 * append mode.
	 */
	class FreshListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			page = 1;
			TypeRequestRefush = 0;
			Business.getBillList(getActivity(),page+"","10",userId);
		}

		@Override
		public void onLoadMore() {
			page =page+1 ;
			TypeRequestRefush = 1;
			Business.getBillList(getActivity(),page+"","10",userId);
		}
	}
	
	//修改事件和删除事件
	class OperateBill implements BillAdapter.OnMyEventListener{

		/**
		 * Passes the row, wrapped in a SerlaMap, to EditBillFragment under the extra "editmap".
		 */
		@Override
		public void editListener(Map<String,Object> mItem) {
			SerlaMap sermap = new SerlaMap();
			sermap.setMap(mItem);
			Model.startNextAct(getActivity(), EditBillFragment.class.getName(), "editmap",sermap);
		}

		/**
		 * Shows a confirmation dialog. Only the positive button sends the delete request, using
		 * the row's "id".
		 */
		@Override
		public void deleteListener(Map<String,Object> mItem) {
			
			final String buillId = (String) mItem.get("id");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("确定删除？");
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
					Business.deleteBuill(getActivity(), buillId,userId);
					
				}
			});

			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.cancel();
						}
					}).show();
			
			alert = builder.create();
		}

		/**
		 * The Integer unboxing relies on setDataToView storing "invoiceType" as an int. The
		 * success reply 380 then reloads the list.
		 */
		@Override
		public void setDefaultListener(Map<String,Object> mItem) {
			
			String invoiceId = (String) mItem.get("id");
			String title = (String) mItem.get("title");
			int invoiceType = (Integer) mItem.get("invoiceType");
			
			SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
			Business.setDefaultItem(getActivity(), invoiceId, title, String.valueOf(invoiceType),userId);
		}
		
	}
	/**
	 * Unregisters the receiver that initView registered on the same activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(billrefush != null) {
			getActivity().unregisterReceiver(billrefush);
			
		}
	}
	
	/**
	 * Any broadcast of the "com.rl.fragment.my.BillListFragment" action reaches this receiver
	 * while the fragment is alive.
	 */
	private class BillListRefush extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The list is reloaded from page 1 and replaces the rows (reloading the current page
			// after a load-more would append that page a second time).
			if(intent.getAction().equals("com.rl.fragment.my.BillListFragment")) {
				page = 1;
				TypeRequestRefush = 0;
				Business.getBillList(getActivity(),page+"","10",userId);
			}
		}
		
	}


}
