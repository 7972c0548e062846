/*
 * Shows the user's history footprint list. initView takes the title views from the body layout,
 * sends one Business.getHistoryFootprint request with the stored user id and shows a progress
 * view. getHistoryFootprint hides that view on either reply, then parses the JSON into row maps
 * and a new HistoryAdapter on 1100, or toasts the error message on 1101. Tapping a row opens
 * GoodInfoFragment for that item, reading the same row list that backs the adapter.
 */
package com.rl.fragment.my;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.adpter.HistoryAdapter;
import com.rl.business.Business;
import com.rl.fragment.good.GoodInfoFragment;
import com.rl.pic.ImageLoaderHm;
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

public class MineHistoryFootprintFragment extends AbsTitleNetFragment {
	private TextView title_name;
	private ImageView back;
	private ImageLoaderHm<View> mImageLoaderHm; 
	private ListView mHistoryList;
	/**
	 * Rows of the last reply; list positions index it directly in the item click handler.
	 */
	private ArrayList<Map<String, Object>> mList;
	private RelativeLayout f2_progress;
	private HistoryAdapter historyAdapter; 
	
	@Override
	protected void registerMsgListeners() {
		registerMsgListener(1100, getHistoryFootprint);
		registerMsgListener(1101, getHistoryFootprint);
	}
	
	App.OnReceiveMsgListener getHistoryFootprint = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(Message poMsg) {
            switch (poMsg.what) {
                case 1100:
                	f2_progress.setVisibility(View.GONE);
                    try {
                        operatorResult(poMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1101:
                	f2_progress.setVisibility(View.GONE);
                    @SuppressWarnings("unchecked")
					Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    // The toast needs the activity as its context, and getActivity returns null
                    // once the fragment is detached.
                    if(getActivity() != null){
                    	ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
                    }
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
		return R.layout.mine_historyfootprint_fragment;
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
	protected void initView(View v) {
		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 600);
		mHistoryList = (ListView) v.findViewById(R.id.list);
		// The back button and the title text come from the body layout, not from a separate title
		// view.
		back = (ImageView) v.findViewById(R.id.title_back);
		title_name = (TextView) v.findViewById(R.id.title_text);
		f2_progress = (RelativeLayout) v.findViewById(R.id.f2_progress);
		title_name.setText("历史足迹");
		String user_id = AccountShare.getUserId(getActivity());
		Business.getHistoryFootprint(getActivity(), user_id,"1","5");
		// The progress view is shown after the request is sent and is hidden by either reply.
		f2_progress.setVisibility(View.VISIBLE);
		initListener();
	}
	/**
	 * Flattens the reply: "list" is an array of arrays, and each object inside any inner array
	 * becomes one row. For example, inner arrays of 2 and 3 objects give 5 rows in that order.
	 * Each call builds a fresh list and a fresh adapter.
	 */
	protected void operatorResult(Message poMsg) throws JSONException {
        String ls_Result = String.valueOf(poMsg.obj);
        JSONObject loJson = new JSONObject(ls_Result);
        JSONArray array = loJson.getJSONArray("list");
        System.out.println(array);
        mList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < array.length(); i++) {
			JSONArray array_zero = array.getJSONArray(i);
			for (int j = 0; j < array_zero.length(); j++) {
				Map<String, Object> map =  new HashMap<String, Object>();
				// getString throws JSONException on a missing key, which stops parsing for the
				// whole reply.
				JSONObject twince = (JSONObject)array_zero.get(j);
				String commodityNum = twince.getString("commodityNum");
				String createBy  = twince.getString("createBy");
				String entityName= twince.getString("entityName");
				String id = twince.getString("id");
				String listPrice = twince.getString("listPrice");
				String offerPrice  = twince.getString("offerPrice");
				String sku= twince.getString("sku");
				String skuNum   = twince.getString("skuNum");
				String skuPicUrls = twince.getString("skuPicUrls");
				// The "fullTitle" value is stored under "title".
				String title = twince.getString("fullTitle");
				String updateBy = twince.getString("updateBy");
				String weight = twince.getString("weight");
				// updateTime keeps whatever JSON type it has and is not converted to a string.
				Object updateTime = twince.get("updateTime");
				map.put("updateTime", updateTime);
				map.put("commodityNum", commodityNum);
				map.put("skuNum", skuNum);
				map.put("id", id);
				map.put("entityName", entityName);
				map.put("createBy", createBy);
				map.put("weight", weight);
				map.put("updateBy", updateBy);
				map.put("title", title);
				map.put("sku", sku);
				map.put("skuPicUrls", skuPicUrls);
				map.put("offerPrice", offerPrice);
				map.put("listPrice", listPrice);
				mList.add(map);
			}
		}
        historyAdapter = new HistoryAdapter(getActivity(),mImageLoaderHm,mList);
        mHistoryList.setAdapter(historyAdapter);
	}
	private void initListener(){
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the item's commodityNum under "entityName", plus its sku, to
				// GoodInfoFragment through Model.startNextAct with the "goodInfo" argument.
				HashMap<String, Object> map = (HashMap<String, Object>) mList.get(position);
			    HashMap<String, Object> selectMap = new HashMap<>();
			    selectMap.put("entityName", map.get("commodityNum").toString());
			    selectMap.put("sku", map.get("sku").toString());
			    Model.startNextAct(getActivity(), GoodInfoFragment.class.getName(), "goodInfo",selectMap);
			}
		});
	}
}
