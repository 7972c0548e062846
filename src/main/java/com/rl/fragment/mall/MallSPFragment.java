/*
 * Shows the goods of one mall in a paged list that can be narrowed by a sort order, a floor, a
 * brand and a category, each picked from a drop-down panel. Every change of choice or search text
 * rebuilds the shared query state (q, sort, fq, page), resets the list footer and calls
 * Business.getGoodsList. The answer arrives as message 250 or 251 at onGetGoodsMsg, which passes
 * successes to parseGoodToList. The first page of a query replaces the list, and later pages
 * requested by onMore are appended. Brand and category options come from the facets of a response,
 * so they are read again only while requestFirst is set: at start, after a new search and after a
 * floor change.
 */
package com.rl.fragment.mall;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.activity.StubActivityNoSoft;
import com.rl.adpter.FuCengAdapter;
import com.rl.adpter.SPList1Adapter;
import com.rl.business.Business;
import com.rl.fragment.login.LoginFragment;
import com.rl.fragment.my.MineMsgFragment;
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

public class MallSPFragment extends AbsTitleNetFragment implements LoadMoreView.OnMoreListener {
	/**
	 * The list footer listens to the list's scroll and calls onMore; its loading and moreAble
	 * states decide whether a next page may be requested.
	 */
	private LoadMoreView mLoadMoreView1;
	private ListView listView1;
	private TextView title_t;
	private ImageView hengOrShu;
	private TextView fucengText;
	private LinearLayout fuceng;
	private TextView leiText1;
	private TextView leiText2;
	private TextView leiText3;
	private TextView leiText4;
	private ListView fucengList;
	/**
	 * Shown for each new query and dismissed by the next message that is not discarded.
	 */
	private AlertDialog mProgress;
	private FuCengAdapter mFuCengAdapter;
	private SPList1Adapter mSPList1Adapter;
	/**
	 * Shared with the goods adapter and stopped in onDestroy.
	 */
	private ImageLoaderHm<View> mImageLoaderHm;

	/**
	 * Read from the intent's "id" extra; it is always the first entry of fq.
	 */
	private String mallId;
	
	@Override
	protected int getTitleView() {
		return 0;
	}

	@Override
	protected int getBodyView() {
		return R.layout.mall_sp_fragment;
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
	 * Open panel: 0 none, 1 sort, 2 floor, 3 brand, 4 category. The tab and item handlers use it
	 * to pick which hasChoose key to change, and rstFuCeng sets it back to 0.
	 */
	private int flag = 0;
	/**
	 * Panel options. Each entry holds "name", "choose" as the text "true" or "false", and one of
	 * "sort", "fq2", "fq3" or "fq4" with the value sent in the request. Lists 1 and 2 are built in
	 * init, lists 3 and 4 from response facets.
	 */
	private ArrayList<Map<String, Object>> chooseList1 = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> chooseList2 = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> chooseList3 = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> chooseList4 = new ArrayList<Map<String, Object>>();
	/**
	 * Current choice per panel, keyed "sort", "fq2", "fq3" and "fq4". sort and fq are always
	 * rebuilt from this map before a new query.
	 */
	private HashMap<String, Object> hasChoose = new HashMap<String, Object>();
	/**
	 * Layout mode, 1 or 2, handed to the goods adapter.
	 */
	private int flagHengOrShu = 1;
	private String q = "";
	private String sort = "";
	/**
	 * One-based page number; onMore raises it and a failure during loading lowers it again.
	 */
	private int page = 1;
	/**
	 * Filter queries in a fixed order: "mallId:<id>" first, then floor, brand and category when
	 * chosen.
	 */
	private ArrayList<String> fq = new ArrayList<String>();
	/**
	 * While true, the next successful response reloads chooseList3 and chooseList4 from its
	 * facets.
	 */
	private boolean requestFirst = true;
	/**
	 * While true, the next successful response replaces the list instead of appending to it.
	 */
	private boolean isStart1 = true;
	/**
	 * Number of pending page responses to throw away. Example: page 3 is loading when a brand is
	 * picked, so this becomes 1 and the next message to arrive is swallowed without touching the
	 * list or the progress dialog.
	 */
	private int staleMore = 0;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 123 is the search screen. A result without data or without an "input" extra
		// leaves all state as it was; super is called for every code.
		if(requestCode == 123){
			if(data == null || !data.hasExtra("input"))
			return;
			// New search text drops every panel choice, so the query starts over with only the
			// mall filter.
			q = data.getStringExtra("input");
			if(hasChoose.containsKey("sort"))
			hasChoose.remove("sort");
			for(int i=0;i<chooseList1.size();i++){
				chooseList1.get(i).put("choose", "false");
			}
			if(hasChoose.containsKey("fq2"))
			hasChoose.remove("fq2");
			for(int i=0;i<chooseList2.size();i++){
				chooseList2.get(i).put("choose", "false");
			}
			if(hasChoose.containsKey("fq3"))
			hasChoose.remove("fq3");
			for(int i=0;i<chooseList3.size();i++){
				chooseList3.get(i).put("choose", "false");
			}
			if(hasChoose.containsKey("fq4"))
			hasChoose.remove("fq4");
			for(int i=0;i<chooseList4.size();i++){
				chooseList4.get(i).put("choose", "false");
			}
			mProgress = SystemUtils.showProgress(getActivity());
			
			// All choices were just removed, so the checks below add nothing: fq ends as the
			// single mall entry and sort stays empty.
			fq.clear();
			sort = "";
			page = 1;
			
			fq.add("mallId:" + mallId);
			if(hasChoose.containsKey("fq2")){
				fq.add(hasChoose.get("fq2").toString());
			}
			if(hasChoose.containsKey("fq3")){
				fq.add(hasChoose.get("fq3").toString());
			}
			if(hasChoose.containsKey("fq4")){
				fq.add(hasChoose.get("fq4").toString());
			}
			if(hasChoose.containsKey("sort")){
				sort = hasChoose.get("sort").toString();
			}
			
			// New text can change which brands and categories exist, so the facet lists are read
			// again.
			requestFirst = true;
			rstFuCeng();
			// The in-flight page must be counted before end() clears the loading state; otherwise
			// its response would be appended to the new list.
			if(mLoadMoreView1.isloading()) staleMore++;
			isStart1 = true;
			mLoadMoreView1.end();
			// Paging stays off until the first page of the new query arrives with rows.
			mLoadMoreView1.setMoreAble(false);
			Business.getGoodsList(getActivity(), q, sort, page, fq);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initView(View v) {
		v.findViewById(R.id.title_b).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back closes the hosting activity.
				getActivity().finish();
			}
		});
		v.findViewById(R.id.hei_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the search screen in a stub activity with the current text prefilled; its
				// result returns to onActivityResult with code 123.
				Intent i = new Intent(getActivity(), StubActivityNoSoft.class);
				i.putExtra("fragment", SearchInputFragment.class.getName());
				i.putExtra("search", q);
				startActivityForResult(i, 123);
			}
		});
		v.findViewById(R.id.hei_mess).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Users who are not logged in get the login screen instead of their messages.
				if(!AccountShare.getIsLogin(getActivity())){
					Intent i = new Intent(getActivity(),StubActivityNoSoft.class);
					i.putExtra("fragment", LoginFragment.class.getName());
					startActivity(i);
				}else{
					Model.startNextAct(getActivity(), MineMsgFragment.class.getName());
				}
			}
		});
		title_t = (TextView) v.findViewById(R.id.title_t);
		title_t.setText("商品");
		
		hengOrShu = (ImageView) v.findViewById(R.id.hengOrShu);
		/**
		 * 横竖切换
		 */
		hengOrShu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switches between mode 1 and 2 and changes the icon; the adapter then redraws its
				// rows in the new mode.
				if(flagHengOrShu == 1){
					flagHengOrShu = 2;
					hengOrShu.setImageResource(R.drawable.p2_list_red);
				}else{
					flagHengOrShu = 1;
					hengOrShu.setImageResource(R.drawable.p1_big_pic_red);
				}
				mSPList1Adapter.setHengShu(flagHengOrShu);
			}
		});
		//浮层
		fucengText = (TextView) v.findViewById(R.id.fucengText);
		fuceng = (LinearLayout) v.findViewById(R.id.fuceng);
		leiText1 = (TextView) v.findViewById(R.id.leiText1);
		leiText2 = (TextView) v.findViewById(R.id.leiText2);
		leiText3 = (TextView) v.findViewById(R.id.leiText3);
		leiText4 = (TextView) v.findViewById(R.id.leiText4);
		fucengList = (ListView) v.findViewById(R.id.fucengList);
		mFuCengAdapter = new FuCengAdapter(getActivity());
		fucengList.setAdapter(mFuCengAdapter);
		
		// Clears the choice of the open panel only and sends a fresh query. Clearing the floor
		// also drops brand and category, because those options were read from floor-filtered
		// results. With flag 0 nothing is cleared, but the query is still sent.
		fucengText.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				if(flag == 1){
					if(hasChoose.containsKey("sort"))
					hasChoose.remove("sort");
					for(int i=0;i<chooseList1.size();i++){
						chooseList1.get(i).put("choose", "false");
					}
				}else if(flag == 2){
					if(hasChoose.containsKey("fq2"))
					hasChoose.remove("fq2");
					for(int i=0;i<chooseList2.size();i++){
						chooseList2.get(i).put("choose", "false");
					}
					if(hasChoose.containsKey("fq3"))
					hasChoose.remove("fq3");
					if(hasChoose.containsKey("fq4"))
					hasChoose.remove("fq4");
				}else if(flag == 3){
					if(hasChoose.containsKey("fq3"))
					hasChoose.remove("fq3");
					for(int i=0;i<chooseList3.size();i++){
						chooseList3.get(i).put("choose", "false");
					}
				}else if(flag == 4){
					if(hasChoose.containsKey("fq4"))
					hasChoose.remove("fq4");
					for(int i=0;i<chooseList4.size();i++){
						chooseList4.get(i).put("choose", "false");
					}
				}
				
				// Same rebuild as after a search and an item click: back to page 1, fq rebuilt
				// from hasChoose in fixed order, then sort.
				mProgress = SystemUtils.showProgress(getActivity());
				
				fq.clear();
				sort = "";
				page = 1;
				
				fq.add("mallId:" + mallId);
				if(hasChoose.containsKey("fq2")){
					fq.add(hasChoose.get("fq2").toString());
				}
				if(hasChoose.containsKey("fq3")){
					fq.add(hasChoose.get("fq3").toString());
				}
				if(hasChoose.containsKey("fq4")){
					fq.add(hasChoose.get("fq4").toString());
				}
				if(hasChoose.containsKey("sort")){
					sort = hasChoose.get("sort").toString();
				}
				
				// Only a floor change needs new brand and category options.
				if(flag == 2){
					requestFirst = true;
				}
				
				// rstFuCeng sets flag to 0, so every use of flag has to come before this call.
				rstFuCeng();
				if(mLoadMoreView1.isloading()) staleMore++;
				isStart1 = true;
				mLoadMoreView1.end();
				mLoadMoreView1.setMoreAble(false);
				Business.getGoodsList(getActivity(), q, sort, page, fq);
			}
		});
		v.findViewById(R.id.lei1).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				// Tapping the tab of the open panel closes it. Otherwise the panel shows the sort
				// options, this tab turns red with an up arrow, the other three turn black with a
				// down arrow, and flag becomes 1. The other three tabs follow the same pattern.
				if(flag == 1){
					rstFuCeng();
				}else{
					mFuCengAdapter.setData(chooseList1);
					fucengText.setText("综合");
					// rstFuCeng hides the panel with INVISIBLE, so that is the only hidden state
					// checked here.
					if(fuceng.getVisibility() == View.INVISIBLE)
					fuceng.setVisibility(View.VISIBLE);
					Drawable p_up = getResources().getDrawable(R.drawable.p_up);
					// setCompoundDrawables draws nothing useful without bounds, so each drawable
					// is sized to its minimum width and height.
					p_up.setBounds(0, 0, p_up.getMinimumWidth(), p_up.getMinimumHeight());
					leiText1.setCompoundDrawables(null, null, p_up, null);
					leiText1.setTextColor(getActivity().getResources().getColor(R.color.red));
					Drawable p_down = getResources().getDrawable(R.drawable.p_down);
					p_down.setBounds(0, 0, p_down.getMinimumWidth(), p_down.getMinimumHeight());
					leiText2.setCompoundDrawables(null, null, p_down, null);
					leiText2.setTextColor(getActivity().getResources().getColor(R.color.black));
					leiText3.setCompoundDrawables(null, null, p_down, null);
					leiText3.setTextColor(getActivity().getResources().getColor(R.color.black));
					leiText4.setCompoundDrawables(null, null, p_down, null);
					leiText4.setTextColor(getActivity().getResources().getColor(R.color.black));
					
					flag = 1;
				}
			}
		});
		v.findViewById(R.id.lei2).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				// Floor tab; its options come from the intent in init.
				if(flag == 2){
					rstFuCeng();
				}else{
					mFuCengAdapter.setData(chooseList2);
					fucengText.setText("楼层");
					if(fuceng.getVisibility() == View.INVISIBLE)
					fuceng.setVisibility(View.VISIBLE);
					Drawable p_up = getResources().getDrawable(R.drawable.p_up);
					p_up.setBounds(0, 0, p_up.getMinimumWidth(), p_up.getMinimumHeight());
					leiText2.setCompoundDrawables(null, null, p_up, null);
					leiText2.setTextColor(getActivity().getResources().getColor(R.color.red));
					Drawable p_down = getResources().getDrawable(R.drawable.p_down);
					p_down.setBounds(0, 0, p_down.getMinimumWidth(), p_down.getMinimumHeight());
					leiText1.setCompoundDrawables(null, null, p_down, null);
					leiText1.setTextColor(getActivity().getResources().getColor(R.color.black));
					leiText3.setCompoundDrawables(null, null, p_down, null);
					leiText3.setTextColor(getActivity().getResources().getColor(R.color.black));
					leiText4.setCompoundDrawables(null, null, p_down, null);
					leiText4.setTextColor(getActivity().getResources().getColor(R.color.black));
					
					flag = 2;
				}
			}
		});
		v.findViewById(R.id.lei3).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				// Brand tab; its options stay empty until the first successful response is parsed.
				if(flag == 3){
					rstFuCeng();
				}else{
					mFuCengAdapter.setData(chooseList3);
					fucengText.setText("品牌");
					if(fuceng.getVisibility() == View.INVISIBLE)
					fuceng.setVisibility(View.VISIBLE);
					Drawable p_up = getResources().getDrawable(R.drawable.p_up);
					p_up.setBounds(0, 0, p_up.getMinimumWidth(), p_up.getMinimumHeight());
					leiText3.setCompoundDrawables(null, null, p_up, null);
					leiText3.setTextColor(getActivity().getResources().getColor(R.color.red));
					Drawable p_down = getResources().getDrawable(R.drawable.p_down);
					p_down.setBounds(0, 0, p_down.getMinimumWidth(), p_down.getMinimumHeight());
					leiText1.setCompoundDrawables(null, null, p_down, null);
					leiText1.setTextColor(getActivity().getResources().getColor(R.color.black));
					leiText2.setCompoundDrawables(null, null, p_down, null);
					leiText2.setTextColor(getActivity().getResources().getColor(R.color.black));
					leiText4.setCompoundDrawables(null, null, p_down, null);
					leiText4.setTextColor(getActivity().getResources().getColor(R.color.black));
					
					flag = 3;
				}
			}
		});
		v.findViewById(R.id.lei4).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				// Category tab; it is filled from the facets like the brand tab.
				if(flag == 4){
					rstFuCeng();
				}else{
					mFuCengAdapter.setData(chooseList4);
					fucengText.setText("类别");
					if(fuceng.getVisibility() == View.INVISIBLE)
					fuceng.setVisibility(View.VISIBLE);
					Drawable p_up = getResources().getDrawable(R.drawable.p_up);
					p_up.setBounds(0, 0, p_up.getMinimumWidth(), p_up.getMinimumHeight());
					leiText4.setCompoundDrawables(null, null, p_up, null);
					leiText4.setTextColor(getActivity().getResources().getColor(R.color.red));
					Drawable p_down = getResources().getDrawable(R.drawable.p_down);
					p_down.setBounds(0, 0, p_down.getMinimumWidth(), p_down.getMinimumHeight());
					leiText1.setCompoundDrawables(null, null, p_down, null);
					leiText1.setTextColor(getActivity().getResources().getColor(R.color.black));
					leiText2.setCompoundDrawables(null, null, p_down, null);
					leiText2.setTextColor(getActivity().getResources().getColor(R.color.black));
					leiText3.setCompoundDrawables(null, null, p_down, null);
					leiText3.setTextColor(getActivity().getResources().getColor(R.color.black));
					
					flag = 4;
				}
			}
		});
		v.findViewById(R.id.fuceng).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the panel area closes it and leaves all choices and the query unchanged.
				rstFuCeng();
			}
		});
		
		fucengList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({ "deprecation", "unchecked" })
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks only the tapped row as chosen and stores its value under the key of the
				// open panel. Example: with flag 3 and a tap on row 2, row 2 gets "true", every
				// other row gets "false", and hasChoose["fq3"] takes that row's "fq3" value.
				ArrayList<Map<String, Object>> allData = (ArrayList<Map<String, Object>>) mFuCengAdapter.getData();
				for (int i = 0; i < allData.size(); i++) {
					HashMap<String, Object> object = (HashMap<String, Object>) allData.get(i);
					if(position == i){
						object.put("choose", "true");
						if(flag == 1){
							hasChoose.put("sort", object.get("sort"));
						}else if(flag == 2){
							// A new floor makes any brand or category choice out of date, so both
							// are dropped.
							hasChoose.put("fq2", object.get("fq2"));
							if(hasChoose.containsKey("fq3"))
							hasChoose.remove("fq3");
							if(hasChoose.containsKey("fq4"))
							hasChoose.remove("fq4");
						}else if(flag == 3){
							hasChoose.put("fq3", object.get("fq3"));
						}else if(flag == 4){
							hasChoose.put("fq4", object.get("fq4"));
						}
					}else{
						object.put("choose", "false");
					}
				}
				// The "choose" flags were changed in place, so the panel list has to redraw.
				mFuCengAdapter.notifyDataSetChanged();
				
				mProgress = SystemUtils.showProgress(getActivity());
				
				fq.clear();
				sort = "";
				page = 1;
				
				fq.add("mallId:" + mallId);
				if(hasChoose.containsKey("fq2")){
					fq.add(hasChoose.get("fq2").toString());
				}
				if(hasChoose.containsKey("fq3")){
					fq.add(hasChoose.get("fq3").toString());
				}
				if(hasChoose.containsKey("fq4")){
					fq.add(hasChoose.get("fq4").toString());
				}
				if(hasChoose.containsKey("sort")){
					sort = hasChoose.get("sort").toString();
				}
				
				// As in the clear handler, only a floor choice reloads the facet lists.
				if(flag == 2){
					requestFirst = true;
				}
				
				rstFuCeng();
				if(mLoadMoreView1.isloading()) staleMore++;
				isStart1 = true;
				mLoadMoreView1.end();
				mLoadMoreView1.setMoreAble(false);
				Business.getGoodsList(getActivity(), q, sort, page, fq);
			}
		});
		//宝贝
		listView1 = (ListView) v.findViewById(R.id.listView1);
		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 1000);
		mSPList1Adapter = new SPList1Adapter(getActivity(), mImageLoaderHm);
		listView1.setAdapter(mSPList1Adapter);
		// The inflated footer is both the list's scroll listener and the source of onMore calls.
		mLoadMoreView1 = (LoadMoreView) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
		mLoadMoreView1.setOnMoreListener(this);
		listView1.addFooterView(mLoadMoreView1);
		listView1.setOnScrollListener(mLoadMoreView1);
		// Paging stays off until the first page arrives with rows.
		mLoadMoreView1.end();
		mLoadMoreView1.setMoreAble(false);
	}
	
	public void rstFuCeng(){
		// Hides the panel, returns all four tabs to black with a down arrow and sets flag to 0.
		// Choices and the query are left as they are.
		fuceng.setVisibility(View.INVISIBLE);
		Drawable p_down = getResources().getDrawable(R.drawable.p_down);
		p_down.setBounds(0, 0, p_down.getMinimumWidth(), p_down.getMinimumHeight());
		leiText1.setCompoundDrawables(null, null, p_down, null);
		leiText1.setTextColor(getActivity().getResources().getColor(R.color.black));
		leiText2.setCompoundDrawables(null, null, p_down, null);
		leiText2.setTextColor(getActivity().getResources().getColor(R.color.black));
		leiText3.setCompoundDrawables(null, null, p_down, null);
		leiText3.setTextColor(getActivity().getResources().getColor(R.color.black));
		leiText4.setCompoundDrawables(null, null, p_down, null);
		leiText4.setTextColor(getActivity().getResources().getColor(R.color.black));
		
		flag = 0;
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		// Reads the mall id and floor list from the intent, builds the floor and sort options,
		// then requests the first page.
		mallId = getActivity().getIntent().getStringExtra("id");
		
		@SuppressWarnings("unchecked")
		ArrayList<Map<String, Object>> groupList = (ArrayList<Map<String, Object>>) getActivity().getIntent().getSerializableExtra("groupList");
		for (int i = 0; i < groupList.size(); i++) {
			// Each floor entry must hold "floorName", "floorAliasName" and "id"; its label joins
			// the two names.
			String floorName = groupList.get(i).get("floorName").toString();
			String floorAliasName = groupList.get(i).get("floorAliasName").toString();
			String id = groupList.get(i).get("id").toString();
			HashMap<String, Object> object2 = new HashMap<String, Object>();
			object2.put("name", floorName + floorAliasName);
			String intentId = getActivity().getIntent().getStringExtra("floor");
			// A "floor" extra that matches an id preselects that floor and stores its filter, so
			// the first request is already narrowed. Example: floor "7" gives fq ["mallId:<id>",
			// "floorId:7"].
			if(intentId == null || "".equals(intentId)){
				object2.put("choose", "false");
			}else if(id.equals(intentId)){
				object2.put("choose", "true");
				hasChoose.put("fq2", "floorId:" + intentId);
			}else{
				object2.put("choose", "false");
			}
			object2.put("fq2", "floorId:" + id);
			
			chooseList2.add(object2);
		}
		
		// Four fixed sort options, each descending by one field. None is chosen at start, so sort
		// stays empty.
		HashMap<String, Object> object1_0 = new HashMap<String, Object>();
		object1_0.put("name", "最新");
		object1_0.put("choose", "false");
		object1_0.put("sort", "publishDate desc");
		chooseList1.add(object1_0);
		HashMap<String, Object> object1_1 = new HashMap<String, Object>();
		object1_1.put("name", "销量");
		object1_1.put("choose", "false");
		object1_1.put("sort", "salesVolume desc");
		chooseList1.add(object1_1);
		HashMap<String, Object> object1_2 = new HashMap<String, Object>();
		object1_2.put("name", "人气");
		object1_2.put("choose", "false");
		object1_2.put("sort", "favoriteNum desc");
		chooseList1.add(object1_2);
		HashMap<String, Object> object1_3 = new HashMap<String, Object>();
		object1_3.put("name", "价格");
		object1_3.put("choose", "false");
		object1_3.put("sort", "minOfferPrice desc");
		chooseList1.add(object1_3);
		
		// requestFirst and isStart1 start true, so the first response fills the brand and category
		// options and replaces the list.
		mProgress = SystemUtils.showProgress(getActivity());
		fq.add("mallId:" + mallId);
		if(hasChoose.containsKey("fq2")){
			fq.add(hasChoose.get("fq2").toString());
		}
		if(hasChoose.containsKey("fq3")){
			fq.add(hasChoose.get("fq3").toString());
		}
		if(hasChoose.containsKey("fq4")){
			fq.add(hasChoose.get("fq4").toString());
		}
		if(hasChoose.containsKey("sort")){
			sort = hasChoose.get("sort").toString();
		}
		Business.getGoodsList(getActivity(), q, sort, page, fq);
	}

	@Override
	protected void registerMsgListeners() {
		// Both outcomes of a goods request go to one listener: 250 carries JSON text, 251 carries
		// a map with an error "msg".
		registerMsgListener(250, onGetGoodsMsg);
		registerMsgListener(251, onGetGoodsMsg);
	}
	
	App.OnReceiveMsgListener onGetGoodsMsg = new App.OnReceiveMsgListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceiveMsg(Message poMsg) {
			// A page response of a query that was replaced while it was loading is dropped.
			if(staleMore > 0){
				staleMore--;
				return;
			}
			// Any message that gets past the discard check ends the progress dialog.
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (poMsg.what) {
			case 250:
				try {
					parseGoodToList(poMsg);
				} catch (JSONException e) {
					// A response that cannot be parsed is only printed, and the list stays as it
					// was.
					e.printStackTrace();
				}
				break;
			case 251:
				// The error text is shown as a toast. If a page was loading, page is lowered again
				// so the next onMore asks for the same page.
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				if (mLoadMoreView1.isloading()) {
					mLoadMoreView1.end();
					page = page - 1;
				}
				break;
			default:
				break;
			}
		}
	};
	
	protected void parseGoodToList(Message poMsg) throws JSONException {
		// poMsg.obj is read as JSON text; "facetFields" is needed only while requestFirst is set,
		// and "results.list" is always needed.
		JSONObject data = new JSONObject(String.valueOf(poMsg.obj));
		
		if(requestFirst){
			requestFirst = false;
			// The lists are cleared first, so each read replaces the old options. Only facets
			// named for brand and category are used; each value gives a label and its
			// "asFilterQuery" string, which is sent as the fq entry.
			chooseList3.clear();
			chooseList4.clear();
			JSONArray array = data.getJSONArray("facetFields");
			for (int i = 0; i < array.length(); i++) {
				JSONObject j = array.getJSONObject(i);
				if("品牌".equals(j.get("name"))){
					JSONArray js_pp = j.getJSONArray("values");
					for (int k = 0; k < js_pp.length(); k++) {
						JSONObject jj = js_pp.getJSONObject(k);
						HashMap<String ,Object> o = new HashMap<String ,Object>();
						o.put("name", jj.get("name"));
						o.put("choose", "false");
						o.put("fq3", jj.get("asFilterQuery"));
						chooseList3.add(o);
					}
				}
				if("类别".equals(j.get("name"))){
					JSONArray js_lb = j.getJSONArray("values");
					for (int k = 0; k < js_lb.length(); k++) {
						JSONObject jj = js_lb.getJSONObject(k);
						HashMap<String ,Object> o = new HashMap<String ,Object>();
						o.put("name", jj.get("name"));
						o.put("choose", "false");
						o.put("fq4", jj.get("asFilterQuery"));
						chooseList4.add(o);
					}
				}
			}
		}
		
		ArrayList<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
		JSONArray list = data.getJSONObject("results").getJSONArray("list");
		// Packs two goods into each row, with keys ending in 1 and 2. Example: 5 goods give rows
		// at i = 0, 2 and 4, and the last row holds only the "…1" keys.
		for (int i = 0; i < list.length(); i += 2) {
			HashMap<String, Object> h = new HashMap<String, Object>();
			
			JSONObject j1= list.getJSONObject(i);
			// Only the first picture, offer price and sku are used; an empty array leaves "".
			String picUrl1 = "";
			JSONArray pp1 = j1.getJSONArray("skuPics");
			if(pp1.length() > 0){
				picUrl1 = pp1.getString(0);
			}
			h.put("picUrl1", picUrl1);
			String title1 = j1.get("title").toString();
			h.put("title1", title1);
			String offerPrice1 = "";
			JSONArray oo1 = j1.getJSONArray("skuOfferPrices");
			if(oo1.length() > 0){
				offerPrice1 = oo1.getString(0);
			}
			h.put("offerPrice1", offerPrice1);
			String salesVolume1 = j1.get("salesVolume").toString();
			h.put("salesVolume1", salesVolume1);
			String sku1 = "";
			JSONArray ss1 = j1.getJSONArray("sku");
			if(ss1.length() > 0){
				sku1 = ss1.getString(0);
			}
			h.put("sku1", sku1);
			String entityName1 = j1.get("entityName").toString();
			h.put("entityName1", entityName1);
			
			// The second slot is filled only when an item exists at i+1.
			if(list.length() > (i+1)){
				JSONObject j2 = list.getJSONObject(i + 1);
				String picUrl2 = "";
				JSONArray pp2 = j2.getJSONArray("skuPics");
				if(pp2.length() > 0){
					picUrl2 = pp2.getString(0);
				}
				h.put("picUrl2", picUrl2);
				String title2 = j2.get("title").toString();
				h.put("title2", title2);
				String offerPrice2 = "";
				JSONArray oo2 = j2.getJSONArray("skuOfferPrices");
				if(oo2.length() > 0){
					offerPrice2 = oo2.getString(0);
				}
				h.put("offerPrice2", offerPrice2);
				String salesVolume2 = j2.get("salesVolume").toString();
				h.put("salesVolume2", salesVolume2);
				String sku2 = "";
				JSONArray ss2 = j2.getJSONArray("sku");
				if(ss2.length() > 0){
					sku2 = ss2.getString(0);
				}
				h.put("sku2", sku2);
				String entityName2 = j2.get("entityName").toString();
				h.put("entityName2", entityName2);
			}
			list1.add(h);
		}
		
		// First page of a query: rows replace the list and enable paging, and an empty result
		// clears the list and keeps paging off.
		if(isStart1){
			isStart1 = false;
			if(list1.size() > 0){
				mLoadMoreView1.setMoreAble(true);
				mSPList1Adapter.clearData();
				mSPList1Adapter.setData(list1);
			}else{
				mLoadMoreView1.setMoreAble(false);
				mSPList1Adapter.clearData();
			}
		}else{
			// A later page is appended after the current rows, and an empty page ends paging.
			if(list1.size() > 0){
				mLoadMoreView1.end();
				mSPList1Adapter.insertData(mSPList1Adapter.getCount(), list1);
			}else{
				mLoadMoreView1.end();
				mLoadMoreView1.setMoreAble(false);
			}
		}
	}
	
	@Override
	public boolean onMore(AbsListView view) {
		// Allows only one page in flight. page is raised before the request, which reuses the
		// current q, sort and fq. The method returns false in every case.
		if (mLoadMoreView1.getMoreAble() && !mLoadMoreView1.isloading()) {
			mLoadMoreView1.loading();
			
			page = page+1;
			Business.getGoodsList(getActivity(), q, sort, page, fq);
		}
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the image loader created in initView once the fragment is destroyed.
		if(mImageLoaderHm != null){
			mImageLoaderHm.stop();
		}
	}
}
