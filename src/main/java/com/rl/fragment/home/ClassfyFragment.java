/*
 * Shows a two-pane category screen: a list of top-level categories on the left and a grid of image
 * subcategories on the right. initView shows a progress dialog and requests the category list. The
 * 450 reply goes to disposeResult, which fills the left list and at once requests details for the
 * first category. Details replies (600/601) go to parseResult, which builds a new grid adapter
 * each time. Clicking a left item requests that category's details again, and clicking a grid item
 * turns its query into search extras for SearchFragment.
 */
package com.rl.fragment.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.activity.StubActivityNoSoft;
import com.rl.adpter.AllClassfyAdapter;
import com.rl.adpter.GridviewAdapter;
import com.rl.adpter.QiangGouAdapter;
import com.rl.business.Business;
import com.rl.fragment.login.LoginFragment;
import com.rl.fragment.my.MineMsgFragment;
import com.rl.model.Classfy;
import com.rl.model.ClassfyList;
import com.rl.pic.ImageLoaderHm;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类页面<br/>
 *  
 */
public class ClassfyFragment extends AbsTitleNetFragment {
	
	private ListView listAllClassfy,listQiangGou;
	private ArrayList<Classfy> datas1;
	private AllClassfyAdapter mAllClassfyAdapter;
	private QiangGouAdapter mQiangGouAdapter;
	/**
	 * Static, so these two are reachable without an instance; they are set in initView and
	 * parseResult and nulled in onDestroy.
	 */
	public static GridView mGridView;	
	/**
	 * disposeResult hands AllClassfyAdapter whatever this holds at that moment, while parseResult
	 * replaces it with a new adapter on every details reply.
	 */
	public static GridviewAdapter mGridviewAdapter;	
	private ImageLoaderHm<View> mImageLoaderHm;
	/**
	 * Reassigned on each left-item click; progressDis dismisses only the dialog this currently
	 * refers to.
	 */
	private AlertDialog mProgress;
	private LinearLayout mLL_msg;
	@Override
	protected int getTitleView() {
		return 0;
	}

	@Override
	protected int getBodyView() {
		return R.layout.classfy_fragment;
	}

	@Override
	protected int getTitleBarType() {
		return 0;
	}

	@Override
	protected void initTitle() {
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
	protected void initView(View v) {
		mLL_msg = (LinearLayout) v.findViewById(R.id.mLL_msg);
		mLL_msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Logged-out users get LoginFragment, hosted in StubActivityNoSoft through the
				// "fragment" extra; logged-in users go to the message page.
				if(!AccountShare.getIsLogin(getActivity())){
					Intent i = new Intent(getActivity(),StubActivityNoSoft.class);
					i.putExtra("fragment", LoginFragment.class.getName());
					startActivity(i);
				}else{
					Model.startNextAct(getActivity(), MineMsgFragment.class.getName());
				}
				
			}
		});
		v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		v.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Model.startNextAct(getActivity(), SearchFragment.class.getName());
			}
		});
		listAllClassfy = (ListView) v.findViewById(R.id.listAllClassfy);
		mGridView = (GridView) v.findViewById(R.id.GridView);
		
		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(),600);
		// The dialog stays up across both requests: the list reply does not dismiss it on success,
		// and the details reply that follows does.
		mProgress = SystemUtils.showProgress(getActivity());
		Business.getClassify(getActivity());
	}
	
	 /**
	  * Handles category-detail replies. Both codes dismiss the progress dialog first. A parse
	  * exception is only logged, so the grid keeps its previous adapter. On 601, obj is a map
	  * whose "msg" text is toasted.
	  */
	 App.OnReceiveMsgListener getClassifyInfoList = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			progressDis();
			switch(poMsg.what)
			{
			case 600:
				try {
					parseResult(poMsg);
				} catch (Exception e) {
					Log.i(getTag(), "解析数据失败");
				}
				break;
			case 601:
				Map<String,Object> lmResult = (Map<String,Object>) poMsg.obj;
				// 失败
				ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
				break;
			}
			
		}
	};
	
	/**
	 * Handles the top-level list reply. On 450 success the dialog is left showing, because
	 * disposeResult chains a details request whose reply dismisses it. Only a parse failure or a
	 * 451 dismisses it here.
	 */
	App.OnReceiveMsgListener getClassifyList = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			switch(poMsg.what)
			{
			case 450:
				try {
					disposeResult(poMsg);
				} catch (Exception e) {
					progressDis();
					Log.i(getTag(), "解析结果出错!");
				}
				break;
			case 451:
				progressDis();
				Map<String,Object> lmResult = (Map<String,Object>) poMsg.obj;
				// 失败
				ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
				break;
			}
		}
	};
	
	
	/**
	 * 解析左侧分类列表的结果
	 * @param poMsg
	 */
	private void disposeResult(Message poMsg)throws JSONException
	{
		String result = poMsg.obj.toString();
		JSONObject joResult = new JSONObject(result);
		// Expects {"list":[[{"id":..,"label":..},..]]}; only the first inner array is read, and a
		// missing key throws JSONException.
		JSONArray joList = joResult.getJSONArray("list");
		JSONArray joZero = joList.getJSONArray(0);
		ArrayList<ClassfyList> datas0 = new ArrayList<ClassfyList>();
		for(int i=0;i<joZero.length();i++)
		{
			JSONObject twince = joZero.getJSONObject(i);
			ClassfyList classList = new ClassfyList();
			classList.id = twince.getString("id");
			classList.name = twince.getString("label");
			datas0.add(classList);
		}
		// An empty inner array makes get(0) throw IndexOutOfBoundsException; the listener's
		// catch-all then dismisses the dialog and logs it.
		ClassfyList classifty = datas0.get(0);
		//请求第一个分类的详情
		Business.getClassifyInfo(getActivity(),classifty.id);
		// The left adapter gets the grid and the current grid adapter, plus LeftItemCilck so its
		// clicks request details.
		mAllClassfyAdapter = new AllClassfyAdapter(getActivity().getApplication(),mGridView,mGridviewAdapter,new LeftItemCilck());
		mAllClassfyAdapter.setData(datas0);
		listAllClassfy.setAdapter(mAllClassfyAdapter);
		listAllClassfy.setOnItemClickListener(mAllClassfyAdapter);
	}
	
	@Override
	protected void registerMsgListeners()
	{
		// Two listeners cover four codes: 450/451 for the category list and 600/601 for a
		// category's details.
		registerMsgListener(450, getClassifyList);
		registerMsgListener(451, getClassifyList);
		registerMsgListener(600, getClassifyInfoList);
		registerMsgListener(601, getClassifyInfoList);
	}
	
	private void progressDis(){
		if(null!=mProgress&&mProgress.isShowing())
			mProgress.dismiss();
	}

	@Override
	public void onDestroy() {
		// Stops the image loader and clears the static grid references before the base class tears
		// down.
		if(null!=mImageLoaderHm)
			mImageLoaderHm.stop();
		mGridView = null;
		mGridviewAdapter = null;
		super.onDestroy();
	}
	
	/**
	 * 右侧分类项点击, 按查询条件跳转搜索
	 */
	class OnRightItemCilck implements GridviewAdapter.RightViewOnItemCilck
	{
				@Override
		public void cilckRightItem(Classfy item) {
					// query is a JSON string whose "q" holds '&'-separated pairs. For example, q
					// "fq=a&q=b" yields fq "a" and q "b". Keys that are absent stay "", and a
					// repeated key keeps its last value.
					String query = item.query;
					try {
						JSONObject object = new JSONObject(query);
						String externalQ = object.getString("q");
					// Also rejects the literal text "null", which org.json's getString returns for
					// a JSON null.
					if(!TextUtils.isEmpty(externalQ)&&!externalQ.equals("null")){
						String[] spilt = externalQ.split("&");
						String q = "";
						String fq = "";
						for (int i = 0; i < spilt.length; i++) {
							String key = spilt[i].split("=")[0];
							if(key.equals("fq")){
								// The limit of -1 keeps a trailing empty part, so "fq=" gives an
								// empty fq. A value such as "q=a=b" keeps only "a".
								fq = spilt[i].split("=", -1)[1];
							}
							if(key.equals("q")){
								q = spilt[i].split("=", -1)[1];
							}
						}
						Model.startNextAct(getActivity(),SearchFragment.class.getName(), "fq", fq,"q",q );
					}else{
						ToastManager.getInstance(getActivity()).showText("没有相关查询链接!");
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
		}
	/**
   	 * 
   	 * 进行筛选分类
   	 * <br/>
   	 */
	 class LeftItemCilck implements AllClassfyAdapter.LeftItemCilckListener
	 {
		
		/**
		 * Shows a new progress dialog and requests the clicked category's details; the reply
		 * arrives at getClassifyInfoList.
		 */
		@Override
		public void disposeItemRequest(ClassfyList item) {
			String id = item.id;
			mProgress = SystemUtils.showProgress(getActivity());
			Business.getClassifyInfo(getActivity(),id);
		}
	 }
	 
	 private void parseResult(Message poMsg)throws JSONException
	 {
		 // 解析分类详情数据
		 String result = String.valueOf(poMsg.obj);
		 JSONObject joResult = new JSONObject(result);
		 // Each item must carry id, label, imageUrl and query; one missing key aborts the whole
		 // parse and leaves the old grid in place.
		 JSONArray array_twince = joResult.getJSONArray("list").getJSONArray(0);
		 ArrayList<Classfy> classfyList = new ArrayList<Classfy>();
		 for(int i = 0; i<array_twince.length();i++)
		 {
			 JSONObject objTwince = array_twince.getJSONObject(i);
			 Classfy classfy = new Classfy();
			classfy.id = objTwince.getString("id");
			classfy.name = objTwince.getString("label");
			classfy.imageUrl = objTwince.getString("imageUrl");
			classfy.query = objTwince.getString("query");
			classfyList.add(classfy);
		 }
		 	// A new adapter is built for every reply rather than updating the old one, and the
		 	// static reference is updated to match.
		 	mGridviewAdapter = new GridviewAdapter(getActivity().getApplication(),mImageLoaderHm,new OnRightItemCilck());
			mGridviewAdapter.setData(classfyList); 
			mGridView.setAdapter(mGridviewAdapter);
			mGridView.setOnItemClickListener(mGridviewAdapter);
	 }
}
