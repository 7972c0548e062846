/*
 * Shows a paged list of the shops of one mall, whose id comes from the launching intent. The list
 * can be narrowed by two filter panels and reordered by two sort toggles, and a search screen
 * started for result code 123 supplies the query text. Every change rebuilds fq from the mallId
 * entry plus any chosen fq2/fq4 filter, resets page to 1, sets isStart1 and calls
 * Business.getDianPuList. Replies come back as messages 440 (data) or 441 (error) to
 * onGetGoodsMsg, and parseGoodToList either replaces or appends rows. The footer LoadMoreView
 * calls onMore to ask for the next page, and staleMore drops replies of load-more requests that a
 * newer query overtook.
 */
package com.rl.fragment.mall;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.activity.StubActivityNoSoft;
import com.rl.adpter.DPList1Adapter;
import com.rl.adpter.FuCengAdapter;
import com.rl.business.Business;
import com.rl.fragment.login.LoginFragment;
import com.rl.fragment.my.MineMsgFragment;
import com.rl.pic.ImageLoaderHm;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App.OnReceiveMsgListener;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The footer view calls onMore when the list is scrolled near its end, which drives paging.
 */
public class MallDPFragment extends AbsTitleNetFragment implements LoadMoreView.OnMoreListener{

	@Override
	protected int getTitleView() {
		return 0;
	}
	@Override
	protected int getBodyView() {
		return R.layout.mall_dp_fragment;
	}
	private ImageView hengOrShu;
	private TextView leiText2,leiText4,leiText5,leiText6;
	private ListView fucengList;
	private LinearLayout fuceng;
	/**
	 * Tells which panel is open: 0 means none, 2 means chooseList2 is shown, 4 means chooseList4
	 * is shown; rstFuCeng sets it back to 0.
	 */
	private int flag = 0;
	/**
	 * Sort state: 0 none, 1 salesVolume desc, 2 salesVolume asc, 3 favNum desc, 4 favNum asc.
	 */
	private int flagSort = 0;
	private TextView fucengText;
	private FuCengAdapter mFuCengAdapter;
	/**
	 * Filled once in init from the groupList extra; each entry holds name, choose ("true"/"false")
	 * and an fq2 filter string of the form "floorId:<id>".
	 */
	private ArrayList<Map<String,Object>> chooseList2 = new ArrayList<Map<String,Object>>();
	/**
	 * Rebuilt from the category facet of a response whenever requestFirst is set; each entry holds
	 * name, choose and an fq4 filter string.
	 */
	private ArrayList<Map<String,Object>> chooseList4 = new ArrayList<Map<String,Object>>();
	/**
	 * Holds at most the keys fq2 and fq4, the filter strings of the selected entries, which are
	 * appended to fq after the mallId entry.
	 */
	private HashMap<String,Object> hasChoose  = new HashMap<String,Object>();
	private ListView listView1;
	private LoadMoreView mLoadMoreView1;
	private DPList1Adapter mDPList1Adapter;
	private ImageLoaderHm<View> mImageLoaderHm;
	/**
	 * Alternates between 1 and 2 and is passed to the adapter through setHengShu.
	 */
	private int flagHengOrShu = 1;
	private AlertDialog mProgress;
	private String mallId;
	private String q = "";
	private String sort = "";
	/**
	 * Starts at 1 for each new query; onMore raises it and a 441 error during a load-more lowers
	 * it again.
	 */
	private int page = 1;
	/**
	 * After each rebuild the first element is "mallId:<id>", followed by the fq2 and then the fq4
	 * filter if chosen.
	 */
	private ArrayList<String> fq = new ArrayList<String>();
	private TextView title_t;
	@Override
	protected void initTitle() {		
	}
	@Override
	protected int getTitleBarType() {
		return 0;
	}
	@Override
	protected boolean onPageNext() {
		return false;
	}
	@Override
	protected boolean onPageBack() {
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 123 is the request started by the hei_search click; a new query clears both filter
		// choices and the sort string.
		if(requestCode == 123){
			if(data == null || !data.hasExtra("input")){
				return;
			}
			q = data.getStringExtra("input");
			if(hasChoose.containsKey("fq2")){
				hasChoose.remove("fq2");
			}
			for (int i = 0; i < chooseList2.size(); i++) {
				chooseList2.get(i).put("choose", "false");
			}
			if(hasChoose.containsKey("fq4")){
				hasChoose.remove("fq4");
			}
			for (int i = 0; i < chooseList4.size(); i++) {
				chooseList4.get(i).put("choose", "false");
			}
			mProgress = SystemUtils.showProgress(getActivity());
			fq.clear();
			sort = "";
			page = 1;
			fq.add("mallId:" + mallId);
			// Both keys were removed just above, so these checks add nothing and fq holds only the
			// mallId entry.
			if(hasChoose.containsKey("fq2")){
				fq.add(hasChoose.get("fq2").toString());
			}
			if(hasChoose.containsKey("fq4")){
				fq.add(hasChoose.get("fq4").toString());
			}
			// A load-more reply still in flight belongs to the old query, so it is counted here
			// and skipped when it arrives.
			if(mLoadMoreView1.isloading()) staleMore++;
			// Makes the next data reply rebuild chooseList4 from its facets.
			requestFirst = true;
			rstFuCeng();
			// isStart1 makes the reply replace the list; paging stays off until parseGoodToList
			// turns it back on.
			isStart1 = true;
			mLoadMoreView1.end();
			mLoadMoreView1.setMoreAble(false);
			Business.getDianPuList(getActivity(),q,sort,page,fq);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void initView(View v) {	
		v.findViewById(R.id.title_b).setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		v.findViewById(R.id.hei_search).setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// The current q is passed along so the input screen receives it, and the entered
				// text comes back through onActivityResult.
				Intent i = new Intent(getActivity(), StubActivityNoSoft.class);
				i.putExtra("fragment", SearchInputFragment.class.getName());
				i.putExtra("search",q);
				startActivityForResult(i, 123);
			}
		});
		v.findViewById(R.id.hei_mess).setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// Users who are not logged in are sent to the login screen instead of the message
				// list.
				if(!AccountShare.getIsLogin(getActivity())){
					Intent i = new Intent(getActivity(), StubActivityNoSoft.class);
					i.putExtra("fragment", LoginFragment.class.getName());
					startActivity(i);
				}else{
					Model.startNextAct(getActivity(), MineMsgFragment.class.getName());
				}
			}
		});
		title_t = (TextView)v.findViewById(R.id.title_t);
		title_t.setText("店铺");
		hengOrShu = (ImageView)v.findViewById(R.id.hengOrShu);
		hengOrShu.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				if(flagHengOrShu == 1){
					flagHengOrShu = 2;
					hengOrShu.setImageResource(R.drawable.p2_list_red);
				}else{
					flagHengOrShu = 1;
					hengOrShu.setImageResource(R.drawable.p1_big_pic_red);
				}
				mDPList1Adapter.setHengShu(flagHengOrShu);
			}
		});
		fucengText = (TextView)v.findViewById(R.id.fucengText);
		fuceng = (LinearLayout)v.findViewById(R.id.fuceng);
		leiText2 = (TextView)v.findViewById(R.id.leiText2);
		leiText4 = (TextView)v.findViewById(R.id.leiText4);
		leiText5 = (TextView)v.findViewById(R.id.leiText5);
		leiText6 = (TextView)v.findViewById(R.id.leiText6);
		fucengList = (ListView)v.findViewById(R.id.fucengList);
		mFuCengAdapter  = new FuCengAdapter(getActivity());
		fucengList.setAdapter(mFuCengAdapter);
		// Clears the choice of the open panel. With flag 2 both the fq2 and fq4 choices are
		// dropped, but only chooseList2 marks are reset; with flag 4 only the category choice is
		// cleared.
		fucengText.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				if(flag == 2){
					if(hasChoose.containsKey("fq2")){
						hasChoose.remove("fq2");
					}
					for (int i = 0; i < chooseList2.size(); i++) {
						chooseList2.get(i).put("choose", "false");
					}
					if(hasChoose.containsKey("fq4")){
						hasChoose.remove("fq4");
					}
				}else if(flag == 4){
					if(hasChoose.containsKey("fq4")){
						hasChoose.remove("fq4");
					}
					for (int i = 0; i < chooseList4.size(); i++) {
						chooseList4.get(i).put("choose", "false");
					}
				}
				mProgress = SystemUtils.showProgress(getActivity());
				fq.clear();
				sort = "";
				page = 1;
				fq.add("mallId:" + mallId);
				if(hasChoose.containsKey("fq2")){
					fq.add(hasChoose.get("fq2").toString());
				}
				if(hasChoose.containsKey("fq4")){
					fq.add(hasChoose.get("fq4").toString());
				}
				if(mLoadMoreView1.isloading()) staleMore++;
				// flag is read here before rstFuCeng sets it to 0; with flag 2 the category list
				// is rebuilt from the new reply.
				if(flag == 2){
					requestFirst = true;
				}
				rstFuCeng();
				isStart1 = true;
				mLoadMoreView1.end();
				mLoadMoreView1.setMoreAble(false);
				Business.getDianPuList(getActivity(),q,sort,page,fq);
			}
		});
		v.findViewById(R.id.lei2).setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// Tapping the tab of the open panel closes it; otherwise the panel shows the floor
				// list and this tab is highlighted while the other is reset.
				if(flag == 2){
					rstFuCeng();
				}else{
					mFuCengAdapter.setData(chooseList2);
					fucengText.setText("楼层");
					if(fuceng.getVisibility() == View.INVISIBLE){
						fuceng.setVisibility(View.VISIBLE);
					}
					// setCompoundDrawables shows nothing for a drawable without bounds, so the
					// bounds are set to its intrinsic minimum size first.
					Drawable p_up = getResources().getDrawable(R.drawable.p_up);
					p_up.setBounds(0, 0, p_up.getMinimumWidth(), p_up.getMinimumHeight());
					leiText2.setCompoundDrawables(null, null, p_up, null);
					leiText2.setTextColor(getActivity().getResources().getColor(R.color.red));

					Drawable p_down = getResources().getDrawable(R.drawable.p_down);
					p_down.setBounds(0, 0, p_down.getMinimumWidth(), p_down.getMinimumHeight());
					leiText4.setCompoundDrawables(null, null, p_down, null);
					leiText4.setTextColor(getActivity().getResources().getColor(R.color.black));
					flag = 2;
				}
			}
		});
		
		v.findViewById(R.id.lei4).setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				if(flag == 4){
					rstFuCeng();
				}else{
					mFuCengAdapter.setData(chooseList4);
					fucengText.setText("类别");
					if(fuceng.getVisibility() == View.INVISIBLE){
						fuceng.setVisibility(View.VISIBLE);
					}
					Drawable p_up = getResources().getDrawable(R.drawable.p_up);
					p_up.setBounds(0, 0, p_up.getMinimumWidth(), p_up.getMinimumHeight());
					leiText4.setCompoundDrawables(null, null, p_up, null);
					leiText4.setTextColor(getActivity().getResources().getColor(R.color.red));
					
					Drawable p_down = getResources().getDrawable(R.drawable.p_down);
					p_down.setBounds(0, 0, p_down.getMinimumWidth(), p_down.getMinimumHeight());
					leiText2.setCompoundDrawables(null, null, p_down, null);
					leiText2.setTextColor(getActivity().getResources().getColor(R.color.black));
					flag = 4;
				}
			}
		});
		v.findViewById(R.id.lei5).setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// From no sort or a favNum sort the first tap gives salesVolume desc, and later
				// taps alternate: 0→1 desc, 1→2 asc, 2→1 desc, and the favNum arrow is removed.
				if(flagSort == 0 || flagSort == 3 || flagSort == 4){
					flagSort = 1;
					sort = "salesVolume desc";
					Drawable p_down = getResources().getDrawable(R.drawable.jian_down);
					p_down.setBounds(0, 0, p_down.getMinimumWidth(), p_down.getMinimumHeight());
					leiText5.setCompoundDrawables(null, null, p_down, null);
					leiText6.setCompoundDrawables(null, null, null, null);
				}else if(flagSort == 1){
					flagSort = 2;
					sort = "salesVolume asc";
					Drawable p_down = getResources().getDrawable(R.drawable.jian_up);
					p_down.setBounds(0, 0, p_down.getMinimumWidth(), p_down.getMinimumHeight());
					leiText5.setCompoundDrawables(null, null, p_down, null);
					leiText6.setCompoundDrawables(null, null, null, null);
				}else if(flagSort == 2){
					flagSort = 1;
					sort = "salesVolume desc";
					Drawable p_down = getResources().getDrawable(R.drawable.jian_down);
					p_down.setBounds(0, 0, p_down.getMinimumWidth(), p_down.getMinimumHeight());
					leiText5.setCompoundDrawables(null, null, p_down, null);
					leiText6.setCompoundDrawables(null, null, null, null);
				}
				// Unlike a search, a sort change keeps the current filters in hasChoose and leaves
				// requestFirst unset, so the category list stays as it is.
				rstFuCeng();
				if(mLoadMoreView1.isloading()) staleMore++;
				mProgress = SystemUtils.showProgress(getActivity());
				fq.clear();
				page = 1;
				fq.add("mallId:" + mallId);
				if(hasChoose.containsKey("fq2")){
					fq.add(hasChoose.get("fq2").toString());
				}
				if(hasChoose.containsKey("fq4")){
					fq.add(hasChoose.get("fq4").toString());
				}
				isStart1 = true;
				mLoadMoreView1.end();
				mLoadMoreView1.setMoreAble(false);
				Business.getDianPuList(getActivity(),q,sort,page,fq);
			}
		});
		v.findViewById(R.id.lei6).setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// Mirrors the lei5 cycle for favNum: from no sort or a sales sort go to desc, then
				// alternate 3→4 asc and 4→3 desc.
				if(flagSort == 0 || flagSort == 1 || flagSort == 2){
					flagSort = 3;
					sort = "favNum desc";
					Drawable p_down = getResources().getDrawable(R.drawable.jian_down);
					p_down.setBounds(0, 0, p_down.getMinimumWidth(), p_down.getMinimumHeight());
					leiText6.setCompoundDrawables(null, null, p_down, null);
					leiText5.setCompoundDrawables(null, null, null, null);
				}else if(flagSort == 3){
					flagSort = 4;
					sort = "favNum asc";
					Drawable p_down = getResources().getDrawable(R.drawable.jian_up);
					p_down.setBounds(0, 0, p_down.getMinimumWidth(), p_down.getMinimumHeight());
					leiText6.setCompoundDrawables(null, null, p_down, null);
					leiText5.setCompoundDrawables(null, null, null, null);
				}else if(flagSort == 4){
					flagSort = 3;
					sort = "favNum desc";
					Drawable p_down = getResources().getDrawable(R.drawable.jian_down);
					p_down.setBounds(0, 0, p_down.getMinimumWidth(), p_down.getMinimumHeight());
					leiText6.setCompoundDrawables(null, null, p_down, null);
					leiText5.setCompoundDrawables(null, null, null, null);
				}
				rstFuCeng();
				if(mLoadMoreView1.isloading()) staleMore++;
				mProgress = SystemUtils.showProgress(getActivity());
				fq.clear();
				page = 1;
				fq.add("mallId:" + mallId);
				if(hasChoose.containsKey("fq2")){
					fq.add(hasChoose.get("fq2").toString());
				}
				if(hasChoose.containsKey("fq4")){
					fq.add(hasChoose.get("fq4").toString());
				}
				isStart1 = true;
				mLoadMoreView1.end();
				mLoadMoreView1.setMoreAble(false);
				Business.getDianPuList(getActivity(),q,sort,page,fq);
			}
		});
		v.findViewById(R.id.fuceng).setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				rstFuCeng();
			}
		});
		fucengList.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks only the tapped row as chosen and the rest as not chosen. A floor pick
				// (flag 2) also drops any category filter and sets requestFirst so categories are
				// rebuilt; a category pick keeps the floor filter.
				ArrayList<Map<String,Object>> allData = (ArrayList<Map<String,Object>>)mFuCengAdapter.getData();
				for (int i = 0; i < allData.size(); i++) {
					HashMap<String,Object> object = (HashMap<String,Object>)allData.get(i);
					if(position == i){
						object.put("choose", "true");
						if(flag == 2){
							hasChoose.put("fq2", object.get("fq2"));
							if(hasChoose.containsKey("fq4")){
								hasChoose.remove("fq4");
							}
						}else if(flag == 4){
							hasChoose.put("fq4", object.get("fq4"));
						}
					}else{
						object.put("choose", "false");
					}
				}
				mFuCengAdapter.notifyDataSetChanged();
				if(mLoadMoreView1.isloading()) staleMore++;
				mProgress = SystemUtils.showProgress(getActivity());
				fq.clear();
				// Picking a filter clears the sort string, so the new request is unsorted.
				sort = "";
				page = 1;
				fq.add("mallId:" + mallId);
				if(hasChoose.containsKey("fq2")){
					fq.add(hasChoose.get("fq2").toString());
				}
				if(hasChoose.containsKey("fq4")){
					fq.add(hasChoose.get("fq4").toString());
				}
				if(flag == 2){
					requestFirst = true;
				}
				rstFuCeng();
				isStart1 = true;
				mLoadMoreView1.end();
				mLoadMoreView1.setMoreAble(false);
				Business.getDianPuList(getActivity(),q,sort,page,fq);
			}
		});
		
		listView1 = (ListView)v.findViewById(R.id.listView1);
		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 1000);
		mDPList1Adapter = new DPList1Adapter(getActivity(),mImageLoaderHm);
		listView1.setAdapter(mDPList1Adapter);
		// The list_footer layout must have a LoadMoreView as its root; the same view serves as the
		// footer and as the list's scroll listener.
		mLoadMoreView1 = (LoadMoreView)LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
		mLoadMoreView1.setOnMoreListener(this);
		listView1.addFooterView(mLoadMoreView1);
		listView1.setOnScrollListener(mLoadMoreView1);
		// Paging stays off until the first data reply enables it.
		mLoadMoreView1.end();
		mLoadMoreView1.setMoreAble(false);
	}
	/**
	 * Closes the panel, resets both tab arrows and colours and sets flag to 0; one drawable
	 * instance is shared by both tabs.
	 */
	public void rstFuCeng() {
		fuceng.setVisibility(View.INVISIBLE);
		Drawable p_down = getResources().getDrawable(R.drawable.p_down);
		p_down.setBounds(0, 0, p_down.getMinimumWidth(), p_down.getMinimumHeight());
		leiText2.setCompoundDrawables(null, null, p_down, null);
		leiText2.setTextColor(getActivity().getResources().getColor(R.color.black));
		leiText4.setCompoundDrawables(null, null, p_down, null);
		leiText4.setTextColor(getActivity().getResources().getColor(R.color.black));
		flag = 0;
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void init(Bundle savedInstanceState) {
		// Each groupList entry must have floorName, floorAliasName and id; the shown name joins
		// the first two, and id becomes the "floorId:<id>" filter.
		mallId = getActivity().getIntent().getStringExtra("id");
		ArrayList<Map<String,Object>> groupList = (ArrayList<Map<String,Object>>)getActivity().getIntent().getSerializableExtra("groupList");
		for (int i = 0; i < groupList.size(); i++) {
			String floorName = groupList.get(i).get("floorName").toString();
			String floorAliasName = groupList.get(i).get("floorAliasName").toString();
			String id = groupList.get(i).get("id").toString();
			HashMap<String,Object> object2 = new HashMap<String,Object>();
			object2.put("name", floorName + floorAliasName);
			object2.put("choose", "false");
			object2.put("fq2", "floorId:" + id);
			chooseList2.add(object2);
		}
		// The first request uses an empty q, an empty sort, page 1 and only the mallId filter.
		mProgress = SystemUtils.showProgress(getActivity());
		fq.add("mallId:" + mallId);
		Business.getDianPuList(getActivity(),q,sort,page,fq);
	}
	@Override
	protected void registerMsgListeners() {
		// 440 carries a data reply and 441 an error; both go to the same listener.
		registerMsgListener(440, onGetGoodsMsg);
		registerMsgListener(441, onGetGoodsMsg);
	}
	OnReceiveMsgListener onGetGoodsMsg = new OnReceiveMsgListener() {
		@Override
		public void onReceiveMsg(Message poMsg) {
			// A page response of a query that was replaced while it was loading is dropped.
			if(staleMore > 0){
				staleMore--;
				return;
			}
			// Any reply that is not skipped closes the progress dialog shown by the request that
			// caused it.
			if(mProgress != null &&  mProgress.isShowing()){
				mProgress.dismiss();
			}
			switch (poMsg.what) {
			case 440:{
				try {
					parseGoodToList(poMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			case 441:{
				@SuppressWarnings("unchecked")
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				// Undoing the increment from onMore lets the same page be asked for again; for
				// example, a failed page 3 sets page back to 2, and the next onMore requests 3
				// again.
				if(mLoadMoreView1.isloading()){
					page--;
					mLoadMoreView1.end();
				}
			}
				break;	
			default:
				break;
			}
		}
	};
	/**
	 * When true, the next data reply also rebuilds chooseList4; it is cleared as soon as that
	 * happens.
	 */
	private boolean requestFirst = true;
	protected void parseGoodToList(Message poMsg) throws JSONException {
		// The message object's string form must be JSON with response.facetFields and
		// response.results.list.
		JSONObject d = new JSONObject(String.valueOf(poMsg.obj));
		JSONObject data = d.getJSONObject("response");
		if(requestFirst){
			requestFirst = false;
			chooseList4.clear();
			JSONArray array = data.getJSONArray("facetFields");
			for (int i = 0; i < array.length(); i++) {
				JSONObject j = array.getJSONObject(i);
				// Only the facet named "category" is read; each of its values gives an entry whose
				// fq4 is the value's asFilterQuery.
				if("category".equals(j.get("name"))){
					JSONArray js_lb = j.getJSONArray("values");
					for (int k = 0; k < js_lb.length(); k++) {
						JSONObject jj = js_lb.getJSONObject(k);
						HashMap<String,Object> o = new HashMap<String,Object>();
						o.put("name", jj.get("name"));
						o.put("choose", "false");
						o.put("fq4", jj.get("asFilterQuery"));
						chooseList4.add(o);
					}
				}
			}
		}
		ArrayList<Map<String,Object>> list1 = new ArrayList<Map<String,Object>>();
		JSONArray list = data.getJSONObject("results").getJSONArray("list");
		// two shops per list row
		for(int i = 0; i< list.length(); i+=2){
			HashMap<String,Object> h = new HashMap<String,Object>();
			JSONObject j1 = list.getJSONObject(i);
			String info1 = j1.toString();
			h.put("info1", info1);
			h.put("bg1", "false");
			h.put("open1", "false");
			// With 5 shops i takes 0, 2 and 4; at i = 4 the check 5 > 5 fails, so the last row has
			// only the info1, bg1 and open1 keys.
			if(list.length() > i+1){
				JSONObject j2 = list.getJSONObject(i+1);
				String info2 = j2.toString();
				h.put("info2", info2);
				h.put("bg2", "false");
				h.put("open2", "false");
			}
			list1.add(h);
		}
		//更新单品数据
		if(isStart1){
			// A fresh query replaces the adapter data; if it returns nothing, paging is turned off.
			isStart1 = false;
			mDPList1Adapter.setData(list1);
			if(list1.size() > 0){
				mLoadMoreView1.setMoreAble(true);
			}else{
				mLoadMoreView1.setMoreAble(false);
			}
		}else if(list1.size() > 0){
			mLoadMoreView1.end();
			mDPList1Adapter.insertData(mDPList1Adapter.getCount(), list1);
		}else{
			mLoadMoreView1.end();
			mLoadMoreView1.setMoreAble(false);
		}
	}
	/**
	 * True while the next data reply is the first page of a new query.
	 */
	private boolean isStart1 = true;
	/**
	 * Count of replies still due from load-more requests that were overtaken by a new query; each
	 * one is dropped on arrival.
	 */
	private int staleMore = 0;
	@Override
	public boolean onMore(AbsListView view) {
		// Only one page request runs at a time, and none runs before a first page has enabled
		// paging.
		if(mLoadMoreView1.getMoreAble() && !mLoadMoreView1.isloading()){
			mLoadMoreView1.loading();
			//获取单品商品数据
			page++;
			Business.getDianPuList(getActivity(),q,sort,page,fq);
		}
		return false;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The image loader built in initView is stopped when the fragment is destroyed.
		if(mImageLoaderHm != null){
			mImageLoaderHm.stop();
		}
	}
	
}
