/*
 * Reuses the add-address form for editing. initView fills the fields from the SerlaMap extra
 * "editAddress" and presets msDistrictId, so commit passes without reopening the region dialog.
 * save sends an edit request carrying the stored address id, and the parent's onSaveMsg already
 * handles edit replies, so only the two edit message ids are registered here.
 */
package com.rl.fragment.my;

import android.view.View;

import com.rl.business.Business;
import com.rl.business.MsgTypes;
import com.rl.model.SerlaMap;
import com.rl.storage.AccountShare;

import java.util.Map;

/**
 * 编辑收货地址：与新增同一页面，打开时填好列表传来的那条（extra "editAddress"，SerlaMap）。
 */
public class EditAdressFragment extends AddAddressFragment {

	private String msAddressId;

	@Override
	protected void registerMsgListeners() {
		super.registerMsgListeners();
		registerMsgListener(MsgTypes.EDIT_ADRESS_SUCCESS, onSaveMsg);
		registerMsgListener(MsgTypes.EDIT_ADRESS_FAILED, onSaveMsg);
	}

	@Override
	protected void initTitle() {
		setTitleText("编辑收货地址");
	}

	@Override
	protected void initView(View v) {
		// Must come first: the parent binds the fields that are filled below.
		super.initView(v);
		SerlaMap once = (SerlaMap) getActivity().getIntent().getSerializableExtra("editAddress");
		Map<String, Object> lmAddress = once.getMap();
		msAddressId = (String) lmAddress.get("id");
		msDistrictId = (String) lmAddress.get("districtId");
		moEtName.setText((String) lmAddress.get("firstName"));
		moEtPhone.setText((String) lmAddress.get("mobile"));
		moEtStreet.setText((String) lmAddress.get("street"));
		moTvRegion.setText((String) lmAddress.get("districtLabel"));
	}

	@Override
	protected void save(String psName, String psPhone, String psStreet) {
		Business.editAdress(getActivity(), msAddressId, AccountShare.getUserId(getActivity()), psName, psPhone,
				msDistrictId, psStreet);
	}
}
