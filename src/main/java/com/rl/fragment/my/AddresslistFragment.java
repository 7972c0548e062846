/*
 * Shows the signed-in user's delivery addresses and lets them add, edit, delete or set a default
 * address. If the hosting intent carries a non-empty "select" extra, it also lets them pick an
 * address for an order. Each action goes through a Business call, and the reply comes back as an
 * App message with a success code and a failure code (310/311 list, 330/331 delete, 460/461
 * default, 630/631 order address). Those replies are routed to four listeners. In selection mode a
 * row tap first sets the default, then changes the order's address, and on success hands the
 * chosen address back through setResult and finishes. The fields selectMap, params, orderId and
 * user_id carry state from a tap to the later replies.
 */
package com.rl.fragment.my;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.adpter.AdressAdapter;
import com.rl.business.Business;
import com.rl.model.SerlaMap;
import com.rl.storage.AccountShare;
import com.rl.view.RefreshList;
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

public class AddresslistFragment extends AbsTitleNetFragment {
	private List<Map<String, Object>> result;
    private  AdressAdapter  adapter;
	private RefreshList adress_list;
    private TextView  titleView;
    private TextView  right_btn;
    private ImageView  back;
    /**
     * Holds the "select" extra. When non-empty, row taps pick an address for the order, and the
     * adapter's set-default action does nothing.
     */
    private String  params=null;
    private   String  orderId;
    private  String user_id;
    /**
     * Set by deleteListener after the confirmation dialog is shown. It is cancelled when the
     * delete succeeds (330), so it must be assigned before that reply arrives.
     */
    private  AlertDialog  alert;
    private  RefrshListReceiver  refushReceiver;
	@Override
	protected int getTitleView() {
		return 0;
	}

	@Override
	protected int getBodyView() {
		return R.layout.activity_address_list;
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

	@Override
	protected void initView(View v) 
	{  
	   // The receiver is registered on the activity and unregistered in onDestroy. Its action
	   // string must match the one checked in onReceive, or reload broadcasts are ignored.
	   refushReceiver=new RefrshListReceiver();
	   IntentFilter  filter =new IntentFilter();
	   filter.addAction("com.rl.fragment.my.AddresslistFragment");
	   getActivity().registerReceiver(refushReceiver, filter);
	   
	   // Both extras come from the hosting activity's intent. orderId is used only in selection
	   // mode, when the 460 reply arrives.
	   params=getActivity().getIntent().getStringExtra("select");
	   orderId=getActivity().getIntent().getStringExtra("orderId");
	   user_id=AccountShare.getUserId(getActivity());
		back=(ImageView)v.findViewById(R.id.title_back);
		right_btn=(TextView)v.findViewById(R.id.title_btn);
		titleView=(TextView)v.findViewById(R.id.title_text);
		adress_list=(RefreshList)v.findViewById(R.id.myAddress_list);
		// A pull-to-refresh calls startToRefresh, which reloads the list. The 310 or 311 reply
		// then stops the refresh indicator.
		adress_list.setRefreshListListener(new RefreshListener());
		titleView.setText("我的收货地址");
		right_btn.setText("添加");
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Model.startNextAct(getActivity(), AddAddressFragment.class.getName());
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
              getActivity().finish();
			}
		});
		adress_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!TextUtils.isEmpty(params))
				{
					// The click position is shifted down by one before indexing the adapter, so
					// position 1 reads item 0. selectMap is kept so the 460 reply can reuse its id
					// for modifyOrderAdd.
					selectMap=(HashMap<String, Object>)adapter.getItem(position-1);
					SVProgressHUD.showWithMaskType(getActivity(),
							SVProgressHUD.SVProgressHUDMaskType.Black);
					Business.setAddressDefault(getActivity(), null, null, selectMap.get("id").toString(),
							user_id);
				}
			}
		});
		// The progress HUD shown here stays up until the adressList listener dismisses it on
		// either reply.
		SVProgressHUD.showWithMaskType(getActivity(),
				SVProgressHUD.SVProgressHUDMaskType.Black);
		Business.getAdressList(getActivity(), user_id);

	}

	/**
	 * The address chosen by the last row tap in selection mode. It is read again when setting the
	 * default succeeds.
	 */
	protected  HashMap<String, Object>  selectMap;
	/*
	 * 注册消息监听器
	 */
	@Override
	protected void registerMsgListeners()
	{
		// Each operation registers both its success code and its failure code on the same
		// listener, which then switches on msg.what.
		registerMsgListener(310, adressList);
		registerMsgListener(311, adressList);
		registerMsgListener(330, deleteAdress);
		registerMsgListener(331, deleteAdress);
		registerMsgListener(460, setDefaultAdress);
		registerMsgListener(461, setDefaultAdress);
		registerMsgListener(630, onModifyMsg);
		registerMsgListener(631, onModifyMsg);
	}

	App.OnReceiveMsgListener   onModifyMsg=new App.OnReceiveMsgListener() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onReceiveMsg(Message poMsg) 
		{  
			// The HUD is dismissed before parsing, so it also goes away on a parse error or a
			// non-success reply.
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			case 630:
				try {
					// A malformed reply is only printed, so the page stays open without feedback.
					parseModifyMsg(poMsg);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				break;
			case 631:
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText(
						(String) lmResult.get("msg"));
				break;

			}
		}
	};

	App.OnReceiveMsgListener  setDefaultAdress = new App.OnReceiveMsgListener() 
    { 
		@SuppressWarnings("unchecked")
		@Override
		public void onReceiveMsg(Message poMsg)
		{
			
			switch (poMsg.what) {
			case 460:  
				// In selection mode, a successful default is step one of two. The order address
				// change follows, keeping the HUD up until its 630/631 reply. Otherwise the list
				// is reloaded so the new default flag shows.
				if (!TextUtils.isEmpty(params)) {
					Business.modifyOrderAdd(getActivity(), selectMap.get("id").toString(), orderId, user_id);
				} else {
					Business.getAdressList(getActivity(), user_id);
				}
				break;
				
			case 461:
				SVProgressHUD.dismiss(getActivity());
				Map<String, Object>  lmResult=(Map<String, Object>)poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				break;
			
			}
		}
	};
	
	App.OnReceiveMsgListener  deleteAdress = new App.OnReceiveMsgListener() 
	 { 
		 
		@SuppressWarnings("unchecked")
		@Override
		public void onReceiveMsg(Message poMsg) 
		{
			switch (poMsg.what) {
			case 330:
				// The list reload after a delete reuses the HUD shown in the confirm handler.
				// adressList dismisses it.
				alert.cancel();
				Business.getAdressList(getActivity(), user_id);
				break;
			case 331:
				// A failed delete clears both the HUD and any pull-to-refresh in progress before
				// showing the server's "msg".
				SVProgressHUD.dismiss(getActivity());
				adress_list.stopRefresh();
				Map<String, Object>  lmResult=(Map<String, Object>)poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				break;
			
			}
		}
	};

	App.OnReceiveMsgListener  adressList = new App.OnReceiveMsgListener()
    {  
		@SuppressWarnings("unchecked")
		@Override
		public void onReceiveMsg(Message poMsg) 
		{  
			// Dismissed for both outcomes, including refreshes started by the receiver or by
			// pulling, which never showed the HUD.
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			case 310:
				try {
					treatmentResult(poMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 311:
				adress_list.stopRefresh();
				Map<String, Object>  lmResult=(Map<String, Object>)poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				break;
			
			}
		}
	};
 
	private void treatmentResult(Message poMsg) throws JSONException  
	{  
		// The message object is turned into a string and parsed. The address rows are the first
		// array nested inside "list". A missing key throws and leaves the old list shown.
		JSONObject  mapData=new JSONObject(String.valueOf(poMsg.obj));
		JSONArray  once=mapData.getJSONArray("list").getJSONArray(0);
		result=new ArrayList<Map<String,Object>>();
		for (int i = 0; i < once.length(); i++) 
		{  
		   Map<String, Object>  map=new HashMap<String, Object>();
		   JSONObject twice=(JSONObject) once.get(i);
		   String  id=twice.getString("id");
		   String  firstName=twice.getString("firstName");
		   String  mobile=twice.getString("mobile");
		   String  districtLabel=twice.getString("districtLabel");
		   String  districtId=twice.getString("districtId");
		   String  email=twice.getString("email");
		   String  street=twice.getString("street");
		   // Each row becomes a map keyed by the JSON field names; the adapter and the edit screen
		   // read these keys.
		   boolean  defaultAddress=Boolean.valueOf(twice.getBoolean("defaultAddress"));
		   map.put("id", id);
		   map.put("firstName", firstName);
		   map.put("street", street);
		   map.put("email", email);
		   map.put("mobile", mobile);
		   map.put("districtLabel", districtLabel);
		   map.put("districtId", districtId);
		   map.put("defaultAddress", defaultAddress);
		   result.add(map);
		}
		// A new adapter, with a new event listener, replaces the old one on every load instead of
		// updating it in place.
		adapter=new AdressAdapter(getActivity().getApplication(), new OperatorAdress());
		adapter.setData(result);
		adress_list.setAdapter(adapter);
		adress_list.stopRefresh();
	}
	
	protected void parseModifyMsg(Message poMsg)
			throws JSONException 
	{  
		JSONObject map = new JSONObject(String.valueOf(poMsg.obj));
        JSONObject  ob=map.getJSONObject("object");
        // Only a "success" value of "1" returns a result. Any other value leaves the page open
        // with the HUD already dismissed.
        if (ob!=null&&ob.getString("success").equals("1"))
        {
        	HashMap<String, Object>  once=new HashMap<String, Object>();
        	// The first entry of the first array under "list" is the address sent back.
        	JSONObject  twice= map.getJSONArray("list").getJSONArray(0).getJSONObject(0);
            once.put("firstName", twice.getString("firstName"));
            once.put("mobile", twice.getString("mobile"));
            once.put("districtLabel", twice.getString("districtLabel"));
            Intent  intent =new Intent();
            // Only the name, mobile and district label go back to the caller, under the extra
            // "map".
            intent.putExtra("map", once);
            getActivity().setResult(getActivity().RESULT_OK, intent);
            getActivity().finish();
        }
	}

	 
	 @Override
	 public void onDestroy() 
	 {
		 super.onDestroy();
		   // The receiver is unregistered only if initView created it.
		   if(refushReceiver!=null)
		   {
			   getActivity().unregisterReceiver(refushReceiver);
		   }
	 }
	class  OperatorAdress  implements  AdressAdapter.OnMyAdressEventListener
	{

		@Override
		public void editListener(Map<String, Object> mItem) 
		{  
			   // The row map is wrapped in SerlaMap so it can travel as the "editAddress" extra to
			   // the edit screen.
			   SerlaMap  once=new SerlaMap();
			   once.setMap(mItem);
			   Model.startNextAct(getActivity(), EditAdressFragment.class.getName(),"editAddress",once);
		}

		@Override
		public void deleteListener(final Map<String, Object> mItem) {  
			  AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
			       builder.setMessage("确定删除？");
			       builder.setTitle("提示");
			       builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						 // The id is read when the user confirms, not when the dialog opens.
						 String adress_id=(String) mItem.get("id");
						 SVProgressHUD.showWithMaskType(getActivity(),
									SVProgressHUD.SVProgressHUDMaskType.Black);
						 Business.deleteAdress(getActivity(), adress_id, null, null, user_id);
					}
				});
			       builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
			    // alert holds the builder's create() result; the dialog on screen came from show()
			    // above.
			    alert=builder.create();
		}

		@Override
		public void setDefaultListener(Map<String, Object> mItem)
		{
			// Ignored in selection mode, where a row tap already sets the default as part of
			// picking.
			if (TextUtils.isEmpty(params))
			{
				 String  adress_id=(String) mItem.get("id");
				 SVProgressHUD.showWithMaskType(getActivity(),
							SVProgressHUD.SVProgressHUDMaskType.Black);
				 Business.setAddressDefault(getActivity(), null, null, adress_id, user_id);
			}
		}
		
	}
	
    class  RefreshListener  implements  RefreshList.IRefreshListViewListener{
		
		@Override
		public void startToRefresh() {  
			// Same request as the initial load, without the HUD; adressList stops the refresh on
			// either reply.
			Business.getAdressList(getActivity(), user_id);
		}

		@Override
		public void endToRefresh() {
		}

		@Override
		public void onRefresh() 
		{}
	
	}
    private class RefrshListReceiver extends  BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Matches the action registered in initView, so any sender of that broadcast triggers
			// a reload.
			if(intent.getAction().equals("com.rl.fragment.my.AddresslistFragment"))
			{  
				Business.getAdressList(getActivity(), user_id);
			}
		}
    	
    }
}
