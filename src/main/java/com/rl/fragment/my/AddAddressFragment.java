/*
 * Form for a new delivery address: name, phone, a region picked on three chained wheels, and a
 * street line. The region dialog is built on first open and requests provinces; each reply reaches
 * onRegionMsg, fills one wheel and requests the next level for that wheel's current row, so a
 * province change reloads cities and a city change reloads districts. Confirming stores the
 * district id and shows the three names. commit validates the fields and calls save, whose reply
 * in onSaveMsg broadcasts a list refresh and closes the activity; save and onSaveMsg are protected
 * so a subclass can send another request and reuse the reply handling.
 */
package com.rl.fragment.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.base.utils.Utils;
import com.rl.adpter.WheelViewAdapter;
import com.rl.business.Business;
import com.rl.business.MsgTypes;
import com.rl.provice.OnWheelChangedListener;
import com.rl.provice.OnWheelClickedListener;
import com.rl.provice.WheelView;
import com.rl.storage.AccountShare;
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

/**
 * 新增收货地址：收货人、手机、所在地区（省/市/区三个滚轮，数据向服务器逐级取）、详细地址。
 * 保存成功后广播刷新地址列表并关闭。
 */
public class AddAddressFragment extends AbsTitleNetFragment {

	protected EditText moEtName;
	protected EditText moEtPhone;
	protected TextView moTvRegion;
	protected EditText moEtStreet;
	private TextView moTvSure;

	/** 选中的区（县）id 和 "省 市 区" 文字 */
	protected String msDistrictId;

	/**
	 * Null until the first showRegionDialog; the wheels and adapters below are created together
	 * with it.
	 */
	private Dialog moRegionDialog;
	private WheelView moWvProvince;
	private WheelView moWvCity;
	private WheelView moWvDistrict;
	/**
	 * Each adapter holds one level's list; setting new data makes its wheel return to row 0.
	 */
	private RegionAdapter moProvinceAdapter;
	private RegionAdapter moCityAdapter;
	private RegionAdapter moDistrictAdapter;

	/**
	 * Shown by commit just before save and dismissed in onSaveMsg for both outcomes.
	 */
	protected AlertDialog mProgress;

	@Override
	protected void registerMsgListeners() {
		// All six region ids share onRegionMsg, which tells them apart by message id.
		registerMsgListener(MsgTypes.GET_PROVINCE_SUCCESS, onRegionMsg);
		registerMsgListener(MsgTypes.GET_PROVINCE_FAILED, onRegionMsg);
		registerMsgListener(MsgTypes.GET_COUNTRY_SUCCESS, onRegionMsg);
		registerMsgListener(MsgTypes.GET_COUNTRY_FAILED, onRegionMsg);
		registerMsgListener(MsgTypes.GET_TOWN_SUCCESS, onRegionMsg);
		registerMsgListener(MsgTypes.GET_TOWN_FAILED, onRegionMsg);
		registerMsgListener(MsgTypes.ADD_ADDRESS_SUCCESS, onSaveMsg);
		registerMsgListener(MsgTypes.ADD_ADDRESS_FAILED, onSaveMsg);
	}

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.activity_add_address;
	}

	@Override
	protected int getTitleBarType() {
		return 3;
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
		setTitleText("新增收货地址");
	}

	@Override
	protected void initView(View v) {
		moEtName = (EditText) v.findViewById(R.id.receive_name);
		moEtPhone = (EditText) v.findViewById(R.id.receive_phone);
		moTvRegion = (TextView) v.findViewById(R.id.select_city);
		moEtStreet = (EditText) v.findViewById(R.id.detail_address);
		moTvSure = (TextView) v.findViewById(R.id.sure_btn);

		v.findViewById(R.id.select_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegionDialog();
			}
		});
		moTvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	// 提交前依次检查必填项，只提示第一个没填好的
	private void commit() {
		// Trimming makes input made only of spaces count as empty.
		String lsName = moEtName.getText().toString().trim();
		String lsPhone = moEtPhone.getText().toString().trim();
		String lsStreet = moEtStreet.getText().toString().trim();
		if (TextUtils.isEmpty(lsName)) {
			ToastManager.getInstance(getActivity()).showText("请输入收货人姓名");
		} else if (TextUtils.isEmpty(lsPhone)) {
			ToastManager.getInstance(getActivity()).showText("请输入您的手机号码");
		} else if (lsPhone.length() != 11 || !Utils.isMobileVallid(lsPhone)) {
			ToastManager.getInstance(getActivity()).showText("手机号格式有误，请您核对后重新输入");
		} else if (TextUtils.isEmpty(msDistrictId)) {
			ToastManager.getInstance(getActivity()).showText("请选择所在地区");
		} else if (TextUtils.isEmpty(lsStreet)) {
			ToastManager.getInstance(getActivity()).showText("请输入详细地址");
		} else {
			// Shown before the request so the reply handler finds it showing and dismisses it.
			mProgress = SystemUtils.showProgress(getActivity());
			save(lsName, lsPhone, lsStreet);
		}
	}

	protected void save(String psName, String psPhone, String psStreet) {
		// The request carries the district id, not the region text shown on screen.
		Business.addAddress(getActivity(), AccountShare.getUserId(getActivity()), psName, psPhone, msDistrictId,
				psStreet);
	}

	// 地区选择框：第一次打开时向服务器取省份，省变了取市，市变了取区
	private void showRegionDialog() {
		// Built only once; later opens reuse the dialog, and the wheels keep the lists they
		// already loaded.
		if (moRegionDialog == null) {
			moRegionDialog = new Dialog(getActivity(), R.style.dialog);
			moRegionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			moRegionDialog.setContentView(R.layout.dialog_select_pdc);
			Window window = moRegionDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			moWvProvince = (WheelView) moRegionDialog.findViewById(R.id.id_province);
			moWvCity = (WheelView) moRegionDialog.findViewById(R.id.id_city);
			moWvDistrict = (WheelView) moRegionDialog.findViewById(R.id.id_district);
			moProvinceAdapter = new RegionAdapter();
			moCityAdapter = new RegionAdapter();
			moDistrictAdapter = new RegionAdapter();
			moWvProvince.setViewAdapter(moProvinceAdapter);
			moWvCity.setViewAdapter(moCityAdapter);
			moWvDistrict.setViewAdapter(moDistrictAdapter);

			OnWheelClickedListener loClick = new OnWheelClickedListener() {
				@Override
				public void onItemClicked(WheelView wheel, int itemIndex) {
					// Tapping a row selects it; setCurrentItem fires the changing listeners only
					// when the row differs, so tapping the current row reloads nothing.
					wheel.setCurrentItem(itemIndex);
				}
			};
			moWvProvince.addClickingListener(loClick);
			moWvCity.addClickingListener(loClick);
			moWvDistrict.addClickingListener(loClick);
			moWvProvince.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Any province change empties the city and district wheels and asks for the
					// new province's cities.
					loadCity();
				}
			});
			moWvCity.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					loadTown();
				}
			});
			moRegionDialog.findViewById(R.id.btn_province).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseRegion();
				}
			});
			// Only the first open asks for provinces; the reply fills the wheel and starts the
			// city request.
			Business.getProvince(getActivity());
		}
		moRegionDialog.show();
	}

	private void loadCity() {
		// Both lower levels are cleared before the request, so chooseRegion cannot pick a district
		// from the previous province while the reply is pending.
		moCityAdapter.setData(new ArrayList<Map<String, Object>>());
		moDistrictAdapter.setData(new ArrayList<Map<String, Object>>());
		// With no provinces loaded there is no id to ask for, and the lower wheels stay empty.
		if (moProvinceAdapter.getItemsCount() > 0) {
			Business.getCity(getActivity(), moProvinceAdapter.getId(moWvProvince.getCurrentItem()));
		}
	}

	private void loadTown() {
		moDistrictAdapter.setData(new ArrayList<Map<String, Object>>());
		if (moCityAdapter.getItemsCount() > 0) {
			Business.getTown(getActivity(), moCityAdapter.getId(moWvCity.getCurrentItem()));
		}
	}

	// 确定：三级都有选中才算选好
	private void chooseRegion() {
		// An empty district list means some level has not arrived yet or came back empty.
		if (moDistrictAdapter.getItemsCount() == 0) {
			ToastManager.getInstance(getActivity()).showText("请选择所在地区");
			return;
		}
		// The id and the three names are read from each wheel's current row at the moment of
		// confirming.
		msDistrictId = moDistrictAdapter.getId(moWvDistrict.getCurrentItem());
		moTvRegion.setText(moProvinceAdapter.getName(moWvProvince.getCurrentItem()) + " "
				+ moCityAdapter.getName(moWvCity.getCurrentItem()) + " "
				+ moDistrictAdapter.getName(moWvDistrict.getCurrentItem()));
		moRegionDialog.dismiss();
	}

	/** 回答 {"list":[[{"id","name"},…]]} */
	private List<Map<String, Object>> parseRegions(Message poMsg) throws JSONException {
		List<Map<String, Object>> llResult = new ArrayList<Map<String, Object>>();
		// Only the first inner array of "list" is read; further inner arrays are ignored.
		JSONArray array = new JSONObject(String.valueOf(poMsg.obj)).getJSONArray("list").getJSONArray(0);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", item.getString("id"));
			map.put("name", item.getString("name"));
			llResult.add(map);
		}
		return llResult;
	}

	App.OnReceiveMsgListener onRegionMsg = new App.OnReceiveMsgListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceiveMsg(Message poMsg) {
			try {
				switch (poMsg.what) {
				case MsgTypes.GET_PROVINCE_SUCCESS:
					// setData resets the wheel without firing its changing listener, so the city
					// request for row 0 has to be made here.
					moProvinceAdapter.setData(parseRegions(poMsg));
					loadCity();
					break;
				case MsgTypes.GET_COUNTRY_SUCCESS:
					moCityAdapter.setData(parseRegions(poMsg));
					// Likewise, districts for the first city are requested explicitly after the
					// reset.
					loadTown();
					break;
				case MsgTypes.GET_TOWN_SUCCESS:
					moDistrictAdapter.setData(parseRegions(poMsg));
					break;
				case MsgTypes.GET_PROVINCE_FAILED:
				case MsgTypes.GET_COUNTRY_FAILED:
				case MsgTypes.GET_TOWN_FAILED:
					// Failure replies carry a map whose "msg" string is shown.
					Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
					ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
					break;
				}
			} catch (JSONException e) {
				// A malformed reply is only logged; the wheel it was meant for stays empty, since
				// its list was cleared before the request.
				e.printStackTrace();
			}
		}
	};

	/** 新增（390/391）和编辑（320/321）共用：成功后通知地址列表刷新并关闭 */
	protected App.OnReceiveMsgListener onSaveMsg = new App.OnReceiveMsgListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceiveMsg(Message poMsg) {
			// The dialog is closed before branching, so it goes away on success and on failure
			// alike.
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (poMsg.what) {
			case MsgTypes.ADD_ADDRESS_SUCCESS:
			case MsgTypes.EDIT_ADRESS_SUCCESS:
				getActivity().sendBroadcast(new Intent("com.rl.fragment.my.AddresslistFragment"));
				// finish closes the hosting activity, not just this fragment.
				getActivity().finish();
				break;
			case MsgTypes.ADD_ADDRESS_FAILED:
			case MsgTypes.EDIT_ADRESS_FAILED:
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// The region dialog is dismissed so its window does not outlive the page.
		if (moRegionDialog != null && moRegionDialog.isShowing()) {
			moRegionDialog.dismiss();
		}
		super.onDestroy();
	}

	/** 滚轮的数据：每条 {"id","name"}，显示 name */
	private class RegionAdapter implements WheelViewAdapter {

		/**
		 * setData keeps the given list itself, so later changes to that list show up here.
		 */
		private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
		private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

		public void setData(List<Map<String, Object>> data) {
			mData = data;
			// Iterating over a copy lets an observer register or unregister during onChanged
			// without breaking the loop.
			for (DataSetObserver observer : new ArrayList<DataSetObserver>(mObservers)) {
				observer.onChanged();
			}
		}

		public String getId(int index) {
			return (String) mData.get(index).get("id");
		}

		public String getName(int index) {
			return (String) mData.get(index).get("name");
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// WheelView passes back the view it cached for this index, so a TextView is created
			// only the first time.
			TextView loText = (TextView) cachedView;
			if (loText == null) {
				loText = new TextView(getActivity());
				loText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			loText.setGravity(Gravity.CENTER);
			loText.setTextSize(16);
			loText.setTextColor(getResources().getColor(R.color.black));
			loText.setPadding(0, 20, 0, 20);
			loText.setText(getName(index));
			return loText;
		}

		@Override
		public View getEmptyItem(View cachedView, ViewGroup parent) {
			// No empty-row view is built; whatever cached view is passed in, possibly null, is
			// returned.
			return cachedView;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mObservers.add(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mObservers.remove(observer);
		}

		@Override
		public int getItemsCount() {
			return mData.size();
		}
	}
}
