/*
 * Shows tracking steps for one shipment. initWidgets reads "logisticsNumber" from the activity
 * intent, shows a progress HUD and requests data through Business.dlyMsg. The reply reaches
 * onGetExpressInfoMsg as message 420 or 421. For 420, setDataView parses the JSON into mlDatas,
 * adds one timeline row per entry through addItemView, and fills the header from the first entry.
 * initItemViews styles each row by position: the first gets a green dot and dark text, later rows
 * are gray, and the last has no downward line or separator.
 */
package com.rl.fragment.my;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.base.utils.Utils;
import com.rl.business.Business;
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
 * @Tips 物流信息
 */
public class ExpressInfoFragment extends AbsTitleNetFragment {

	private View moVLine;
	private View moLine;
	private LinearLayout moLlTop;
	private LinearLayout moLlView;
	private TextView moTvInfoSource;
	private TextView moTvNumber;
	private TextView moTvState;
	/**
	 * Rebuilt on each 420 message. initItemViews reads it by index, so it must be filled before
	 * addItemView runs.
	 */
	private List<Map<String,Object>> mlDatas;
	private String logisticsNumber = null;

	@Override
	protected void registerMsgListeners() {
		registerMsgListener(420, onGetExpressInfoMsg);
		registerMsgListener(421, onGetExpressInfoMsg);
	}
	
	App.OnReceiveMsgListener onGetExpressInfoMsg = new App.OnReceiveMsgListener() {
		
		@Override
		public void onReceiveMsg(Message poMsg) {
			// The HUD is closed first, whichever of the two codes arrives.
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			case 420:
				try {
					// A parse failure is only printed, and the screen keeps its previous content.
					setDataView(poMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 421:
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.exprees_info_fragment;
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
		setTitleText("物流信息");
	}

	@Override
	protected void initView(View v) {
		initMembers(v);
		initWidgets();
	}

	private void initMembers(View v) {
		moTvInfoSource = (TextView) v.findViewById(R.id.exprees_info_tv_source);
		moTvNumber = (TextView) v.findViewById(R.id.express_info_tv_number);
		moTvState = (TextView) v.findViewById(R.id.express_info_tv_state);
		moLlView = (LinearLayout) v.findViewById(R.id.exprees_info_ll);
		moVLine = v.findViewById(R.id.exprees_info_v_line);
		moLine = v.findViewById(R.id.exprees_line);
		moLlTop = (LinearLayout) v.findViewById(R.id.exprees_info_ll_top);
	}

	private void initWidgets() {
		Intent loIntent = getActivity().getIntent();
		logisticsNumber = loIntent.getStringExtra("logisticsNumber");
		SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
		Business.dlyMsg(getActivity(), logisticsNumber);
	}
	
	private void setDataView(Message poMsg) throws JSONException{
		// Expects {"list":[[item, ...], ...]} and reads only the first inner array. Each item must
		// hold content, placedTime, expressCompany and deliveryNum, or get throws JSONException
		// and the header is not updated.
		JSONObject lRoot = new JSONObject(String.valueOf(poMsg.obj));
		JSONArray lList = lRoot.getJSONArray("list");
		JSONArray lStatus = lList.getJSONArray(0);
		mlDatas = new ArrayList<Map<String,Object>>();
		// An empty first array leaves mlDatas empty, adds no rows and takes the hiding branch
		// below.
		if(lStatus.length() > 0) {
			for(int i = 0; i < lStatus.length(); i++) {
				JSONObject loItem = lStatus.getJSONObject(i);
				Map<String, Object> lmData = new HashMap<String, Object>();
				lmData.put("content", loItem.get("content"));
				lmData.put("placedTime", loItem.get("placedTime"));
				lmData.put("expressCompany", loItem.get("expressCompany"));
				lmData.put("deliveryNum", loItem.get("deliveryNum"));
				mlDatas.add(lmData);
			}
			// Rows are appended to moLlView without clearing it, so a second 420 message adds a
			// second set of rows after the first.
			addItemView(mlDatas);
		}
		
		// The header uses entry 0, the same entry the first row shows in green.
		if(mlDatas != null && mlDatas.size() > 0) {
			moTvInfoSource.setText("信息来源: " + mlDatas.get(0).get("expressCompany").toString() + "快递");
			moTvNumber.setText("运单编号: " + mlDatas.get(0).get("deliveryNum").toString());
			moTvState.setText(Utils.ToDBC(mlDatas.get(0).get("content").toString()));
			
			moVLine.setVisibility(View.VISIBLE);
			moLine.setVisibility(View.VISIBLE);
			moLlTop.setVisibility(View.VISIBLE);
		} else {
			moVLine.setVisibility(View.GONE);
			moLine.setVisibility(View.GONE);
			moLlTop.setVisibility(View.GONE);
		}
	}
	
	private void addItemView(List<Map<String,Object>> piData){
		for(int i=0;i<piData.size();i++){
			// Inflated with no parent, then attached to moLlView before its children are styled.
			View lv = View.inflate(getActivity(), R.layout.expreess_info_item, null);
			moLlView.addView(lv);
			
			initItemViews(lv,i);
		}
	}
	
	private void initItemViews(View pv,int piIndex){
		View poViewUp = pv.findViewById(R.id.item_exprees_info_line_up);
		View poViewDown = pv.findViewById(R.id.item_exprees_info_line_down);
		View poViewCircle = pv.findViewById(R.id.item_exprees_info_circle);
		TextView poTvContenr = (TextView) pv.findViewById(R.id.item_exprees_info_content);
		TextView poTvTime = (TextView) pv.findViewById(R.id.item_exprees_info_time);
		View poViewline = pv.findViewById(R.id.item_exprees_info_line);
		
		// Worked example with three entries: row 0 hides its up line, shows its down line and is
		// green. Row 1 shows both lines and is gray. Row 2 shows only its up line, is gray and
		// hides its separator. With one entry, row 0 takes the size-1 branch and hides both lines,
		// and the last-row branch is never reached because index 0 is tested first.
		if(piIndex == 0) {
			if(mlDatas.size() == 1) {
				poViewUp.setVisibility(View.INVISIBLE);
				poViewCircle.setBackgroundResource(R.drawable.express_circle_green);
				poViewDown.setVisibility(View.INVISIBLE);
				poTvContenr.setTextColor(getActivity().getResources().getColor(R.color.express_font));
				poTvTime.setTextColor(getActivity().getResources().getColor(R.color.express_font));
				poViewline.setVisibility(View.VISIBLE);
			} else if(mlDatas.size() >= 2) {
				poViewUp.setVisibility(View.INVISIBLE);
				poViewCircle.setBackgroundResource(R.drawable.express_circle_green);
				poViewDown.setVisibility(View.VISIBLE);
				poTvContenr.setTextColor(getActivity().getResources().getColor(R.color.express_font));
				poTvTime.setTextColor(getActivity().getResources().getColor(R.color.express_font));
				poViewline.setVisibility(View.VISIBLE);
			}
		} else if(piIndex == mlDatas.size()-1) {
			poViewUp.setVisibility(View.VISIBLE);
			poViewCircle.setBackgroundResource(R.drawable.express_circle_gray);
			poViewDown.setVisibility(View.INVISIBLE);
			poTvContenr.setTextColor(getActivity().getResources().getColor(R.color.express_font_gray));
			poTvTime.setTextColor(getActivity().getResources().getColor(R.color.express_font_gray_light));
			poViewline.setVisibility(View.GONE);
		} else {
			poViewUp.setVisibility(View.VISIBLE);
			poViewCircle.setBackgroundResource(R.drawable.express_circle_gray);
			poViewDown.setVisibility(View.VISIBLE);
			poTvContenr.setTextColor(getActivity().getResources().getColor(R.color.express_font_gray));
			poTvTime.setTextColor(getActivity().getResources().getColor(R.color.express_font_gray_light));
			poViewline.setVisibility(View.VISIBLE);
		}
		
		// Text for every row comes from mlDatas by index; the styling above depends only on the
		// position.
		poTvContenr.setText(Utils.ToDBC(mlDatas.get(piIndex).get("content").toString()));
		poTvTime.setText(Utils.ToDBC(mlDatas.get(piIndex).get("placedTime").toString()));
	}
}
