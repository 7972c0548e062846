/*
 * Lists malls. init shows a progress dialog and calls Business.getMallList, and the listener
 * registered for message codes 690 and 691 handles the replies. On 690, parseMsg turns each mall
 * in the JSON "list" into a map and hands the whole list to MallAdapter. On 691, the map's "msg"
 * text is shown as a toast. Tapping a row opens MallInfoFragment with that row's map as the "mall"
 * extra.
 */
package com.rl.fragment.mall;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.adpter.MallAdapter;
import com.rl.business.Business;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallListFragment extends AbsTitleNetFragment {
	private ImageLoaderHm<View> mImageLoaderHm;
	private ListView mListView_mall;
	private MallAdapter mallAdapter;
	/**
	 * Created in init and dismissed when either message arrives.
	 */
	private AlertDialog mProgress;
	@Override
	protected void registerMsgListeners() {
		registerMsgListener(690, onGetMallListMsg);
		registerMsgListener(691, onGetMallListMsg);
	}

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.activity_mall_list;
	}

	@Override
	protected int getTitleBarType() {
		return 2;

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
		setTitleText("商场");
	}

	@Override
	protected void initView(View v) {
		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 1000);
		mListView_mall = (ListView) v.findViewById(R.id.mListView_mall);
		mallAdapter=new MallAdapter(getActivity(), mImageLoaderHm);
		mListView_mall.setAdapter(mallAdapter);
		setListener();
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		mProgress= SystemUtils.showProgress(getActivity());
		Business.getMallList(getActivity(),"24.3324","43.45445");
	}

	private void setListener() {
		mListView_mall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast relies on the adapter returning the entries that parseMsg builds, each
				// a HashMap.
				HashMap<String, Object> map = (HashMap<String, Object>) mallAdapter.getItem(position);
				Model.startNextAct(getContext(), MallInfoFragment.class.getName(), "mall", map);
			}
		});
	}

	protected void parseMsg(Object obj) throws JSONException {
		// obj goes through String.valueOf, so it must be a JSON string or an object whose toString
		// is JSON. A missing key in any mall throws before setData, so the adapter keeps its
		// previous data.
		JSONObject jsonObject = new JSONObject(String.valueOf(obj));
		JSONArray result = jsonObject.getJSONArray("list");
		ArrayList<Map<String, Object>> list= new ArrayList<Map<String,Object>>();
		for (int i = 0; i < result.length(); i++) {
			JSONObject object = result.getJSONObject(i);
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("id", object.getString("id"));
			map.put("malName", object.getString("malName"));
			map.put("phone", object.getString("phone"));
			map.put("scope", object.getString("scope"));
			map.put("logo", object.getString("logo"));
			map.put("street", object.getString("street"));
			map.put("districtLabel", object.getString("districtLabel"));
			String ob = object.getString("bussinesstime");
			String[] arr = ob.split(",");
			// This keeps the text right after the first colon, leading space included: "start:
			// 09:00" gives " 09:00". An entry without a comma in bussinesstime gets an empty end time.
			map.put("startTime", arr[0].substring(arr[0].indexOf(":")+1,arr[0].length()));
			map.put("endTime", arr.length > 1 ? arr[1].substring(arr[1].indexOf(":")+1,arr[1].length()) : "");
			list.add(map);
		}
		mallAdapter.setData(list);
	}
	

	App.OnReceiveMsgListener onGetMallListMsg = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			// The dialog is closed before the switch, so it closes for every message code.
			if(mProgress != null && mProgress.isShowing()){
				mProgress.dismiss();
			}
			switch (poMsg.what) {
			case 690:
				try {
					parseMsg(poMsg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 691:
				@SuppressWarnings("unchecked")
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
			break;

			default:
				break;
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the image loader shared with the adapter.
		if (mImageLoaderHm != null) {
			mImageLoaderHm.stop();
		}
	}

}
