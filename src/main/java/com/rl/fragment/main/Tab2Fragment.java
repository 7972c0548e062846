/*
 * Shows a brand list sorted by CompareSort, with a letter sidebar for jumping through it. initView
 * hides the title button and back view, wires the list and sidebar, requests the brand list and
 * shows a progress view. The reply arrives as message 410 or 411 and is handled by getBrandList.
 * operatorResult parses a successful reply into per-brand maps that back a new BrandAdapter, and a
 * tap reads the same list to open a search screen with that brand's map. Pull-to-refresh repeats
 * the request, and every reply path ends the refresh.
 */
package com.rl.fragment.main;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.adpter.BrandAdapter;
import com.rl.business.Business;
import com.rl.fragment.home.SearchFragment;
import com.rl.model.CompareSort;
import com.rl.view.LetterIndexView;
import com.rl.view.RefreshList;
import com.bradetra.mjie.R;
import com.ui.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab2Fragment extends TabContentFragment implements
        LetterIndexView.OnLetterTouchListener {
	private TextView title_name;
	private TextView title_btn;
	private RefreshList brand_list;

	/**
	 * Assigned only by operatorResult; item clicks read it, so it is null until a reply has been
	 * parsed.
	 */
	private List<Map<String, Object>> list;
	
	private LetterIndexView letterIndexView;
	
	/**
	 * Overlay showing the touched letter; it is visible only from onLetterTouch until onActionUp
	 * or onStop.
	 */
	private TextView letter;
	private View line;
	private RelativeLayout f2_progress;

	@Override
	protected int getTitleView() {
		return 0;
	}

	@Override
	protected int getBodyView() {
		return R.layout.tab2_fragment;
	}

	@Override
	protected void initView(View v) {
		title_btn=(TextView) v.findViewById(R.id.title_btn);
		title_btn.setVisibility(View.GONE);
		letterIndexView = (LetterIndexView) v.findViewById(R.id.sidebar);
		letterIndexView.setOnLetterTouchListener(this);
		letter=(TextView) v.findViewById(R.id.show_letter);
		v.findViewById(R.id.title_back).setVisibility(View.GONE);
		line=v.findViewById(R.id.letter_line);
		f2_progress=(RelativeLayout) v.findViewById(R.id.f2_progress);
		brand_list = (RefreshList) v.findViewById(R.id.brand_list);
		brand_list.setOnItemClickListener(new OnItemCilck());
		 title_name=(TextView) v.findViewById(R.id.title_text);
		 title_btn=(TextView) v.findViewById(R.id.title_btn);
		title_name.setText("品牌库");
		brand_list.setRefreshListListener(new RefreshListener());
		line.setVisibility(View.GONE);
		letter.setVisibility(View.GONE);
		Business.getBrandList(getActivity());
		f2_progress.setVisibility(View.VISIBLE);
	}

	@Override
	protected boolean isTouchMaskForNetting() {
		return true;
	}
@Override
protected void init(Bundle savedInstanceState) {
	
}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Hands the back action to the registered fragment listener, if there is one, and reports it
	 * handled.
	 */
	@Override
	protected boolean onPageBack() {
		if (mOnFragmentListener != null)
			mOnFragmentListener.onFragmentBack(this);

		return true;
	}
	
	/**
	 * Hides the overlay so it does not stay up when the screen stops in the middle of a touch.
	 */
	@Override
	public void onStop() {
		super.onStop();
		letter.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
	}
	

	@Override
	protected boolean onPageNext() {
		pageNextComplete();
		return true;
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected int getTitleBarType() {
		return 0;
	}

	@Override
	protected void registerMsgListeners() {
		registerMsgListener(410, getBrandList);
		registerMsgListener(411, getBrandList);
	}

	/**
	 * For 411 the payload is a Map whose msg entry is toasted. getActivity is checked before each
	 * toast because it returns null when the fragment is not attached.
	 */
	App.OnReceiveMsgListener getBrandList = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			switch (poMsg.what) {
			case 410:
				// The progress view is hidden before parsing, so it disappears even when parsing
				// throws. Any exception ends the refresh and shows a toast.
				try {
					f2_progress.setVisibility(View.GONE);
					operatorResult(poMsg);
				} catch (Exception e) {
					brand_list.stopRefresh();
					if (getActivity() != null) {
						ToastManager.getInstance(getActivity()).showText("没有数据");
					}
				}
				break;
			case 411:
				f2_progress.setVisibility(View.GONE);
				brand_list.stopRefresh();
				@SuppressWarnings("unchecked")
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				if (getActivity() != null) {
					ToastManager.getInstance(getActivity()).showText(
							(String) lmResult.get("msg"));
				}
			
				break;
			}
		}
	};

	/**
	 * A reply that is exactly the string failed ends the refresh with a toast. Otherwise only the
	 * first inner array of list is read, and each brand must have all eight string fields or
	 * getString throws, which the caller turns into the no-data toast. The maps are sorted and
	 * given to a new adapter, and the sidebar is pointed at the list so letters can scroll it.
	 */
	private void operatorResult(Message poMsg) throws JSONException {
		if(!String.valueOf(poMsg.obj).equals("failed")){
		JSONObject object = new JSONObject(String.valueOf(poMsg.obj));
		JSONArray array = object.getJSONArray("list");
		JSONArray array_zero = array.getJSONArray(0);
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array_zero.length(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject twince = (JSONObject) array_zero.get(i);
			String id = twince.getString("id");
			String createBy = twince.getString("createBy");
			String name = twince.getString("name");
			String logoUrl = twince.getString("logoUrl");
			String siteId = twince.getString("siteId");
			String label = twince.getString("label");
			String remark = twince.getString("remark");
			String firstCharacter = twince.getString("firstCharacter");
			map.put("id", id);
			map.put("createBy", createBy);
			map.put("logoUrl", logoUrl);
			map.put("siteId", siteId);
			map.put("label", label);
			map.put("name", name);
			map.put("remark", remark);
			map.put("firstCharacter", firstCharacter);
			list.add(map);
		}
		// Sorting before the adapter is set keeps list positions aligned with the rows, which the
		// click handler relies on.
		Collections.sort(list, new CompareSort());
		BrandAdapter brand = new BrandAdapter(getActivity().getApplication());
		brand.setData(list);
		brand_list.setAdapter(brand);
		letterIndexView.setListView(brand_list);
		brand_list.stopRefresh();
		}else{
		    brand_list.stopRefresh();
		    ToastManager.getInstance(getActivity()).showText("没有数据");
		}
	}

	@Override
	public void onLetterTouch(String lettersposition, int position) {
     letter.setVisibility(View.VISIBLE);
     letter.setText(lettersposition);
     line.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onActionUp() {
		letter.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		
	}

	class OnItemCilck implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// the list has a header row, so item positions start at 1
			HashMap<String, Object> map = (HashMap<String, Object>) list
					.get(arg2 - 1);

			// The cast needs list to hold HashMaps, as operatorResult builds them; the tapped
			// brand's map goes to the search screen under the tag from.
			Model.startNextAct(getActivity(),
					SearchFragment.class.getName(), "from", map);
		}
	}

	/**
	 * Only startToRefresh sends the request again; the reply handlers call stopRefresh to end the
	 * refresh.
	 */
	class RefreshListener implements
			com.rl.view.RefreshList.IRefreshListViewListener {

		@Override
		public void onRefresh() {
		}

		@Override
		public void startToRefresh() {
			Business.getBrandList(getActivity());

		}

		@Override
		public void endToRefresh() {

		}
	}
	
	class ClassiftyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			ToastManager.getInstance(getActivity()).showText("分类");
			
		}
		
	}

}
