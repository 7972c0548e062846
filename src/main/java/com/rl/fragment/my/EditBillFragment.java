/*
 * Edits one invoice. initView reads the serialized "editmap" extra from the hosting activity's
 * intent, fills the title field and highlights one of two type options. Tapping an option updates
 * invoType and swaps the red and gray styling. The save button sends id, title, type, user id and
 * default flag through Business.editBill. Replies come back as messages 260 and 261 to
 * EditBuillListener: 260 broadcasts to the bill-list action and finishes the activity, and 261
 * shows the "msg" text of a result map.
 */
package com.rl.fragment.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.base.utils.ToastManager;
import com.rl.business.Business;
import com.rl.model.SerlaMap;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.Map;

/**
 * @Tips 编辑发票
 */
public class EditBillFragment extends AbsTitleNetFragment{

	/**
	 * Values picked by position in SpinnerItemCilck and copied into the title field.
	 */
	private String[] Array = new String[]{"1","2","3"};
	private Spinner spTitle;
	/**
	 * Taken from the intent map and sent back unchanged on save.
	 */
	private String is_default;
	private String invoId;
	/**
	 * On load, 0 highlights textView2 and any other value highlights textView3. Taps set only 0 or
	 * 1, and save sends the value as a decimal string.
	 */
	private int invoType;
	private TextView btn_save;
	private TextView[] selectStyle;
	private EditText editBill;
	private String user_id;
	
	@Override
	protected void registerMsgListeners() {
		// Both codes go to the same listener, which switches on Message.what.
		registerMsgListener(260, EditBuillListener);
		registerMsgListener(261, EditBuillListener);
	}

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.activity_bill_info;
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
		setTitleText("编辑发票");
		
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	protected void initView(View v) {
		// Read once here, and every save from this screen sends this value.
		user_id = AccountShare.getUserId(getActivity());
		editBill = (EditText)v.findViewById(R.id.write_edit_info);
		btn_save = (TextView)v.findViewById(R.id.edit_bill);
		selectStyle = new TextView[]{(TextView)v.findViewById(R.id.textView2),(TextView)v.findViewById(R.id.textView3)};
		spTitle = (Spinner)v.findViewById(R.id.sp_title);
		
		btn_save.setOnClickListener(new saveCilckListener());
		
		for(TextView view:selectStyle){
			view.setOnClickListener(new selectStyleCilck());
		}
		// getSerializableExtra returns null when "editmap" is absent, so getMap() then throws. The
		// map must hold "id" and "is_default" as String and "invoiceType" as Integer; a missing
		// "invoiceType" unboxes null and throws a NullPointerException.
		SerlaMap sermap=  (SerlaMap)getActivity().getIntent().getSerializableExtra("editmap");
		Map<String, Object> get_map = sermap.getMap();
		invoId = (String)get_map.get("id");
		invoType = (Integer)get_map.get("invoiceType");
		is_default = (String)get_map.get("is_default");
		editBill.setText((String)get_map.get("title"));
		// These branches apply the same styling as the two cases in selectStyleCilck, so the first
		// display matches what a tap would produce.
		if(invoType==0){
			selectStyle[0].setBackground(getActivity().getResources().getDrawable(R.drawable.red_bg_round));
			selectStyle[0].setTextColor(getActivity().getResources().getColor(R.color.red));
			selectStyle[1].setTextColor(getActivity().getResources().getColor(R.color.black));
			selectStyle[1].setBackground(getActivity().getResources().getDrawable(R.drawable.gray_bg_round_all));
			
		}else{
			selectStyle[1].setBackground(getActivity().getResources().getDrawable(R.drawable.red_bg_round));
			selectStyle[1].setTextColor(getActivity().getResources().getColor(R.color.red));
			selectStyle[0].setTextColor(getActivity().getResources().getColor(R.color.black));
			selectStyle[0].setBackground(getActivity().getResources().getDrawable(R.drawable.gray_bg_round_all));
		}
	}
	class SpinnerItemCilck implements  AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			editBill.setText(Array[position]);
			
		}
		
	}
	class saveCilckListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The title is sent exactly as typed, without trimming or an empty check.
			String title = editBill.getText().toString();
			Business.editBill(getActivity(), invoId, title,
					String.valueOf(invoType),user_id, is_default);
		}
		
	}
	class selectStyleCilck implements View.OnClickListener{

		@SuppressLint({ "NewApi", "ResourceAsColor" })
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textView2:
				selectStyle[0].setBackground(getActivity().getResources().getDrawable(R.drawable.red_bg_round));
				selectStyle[0].setTextColor(getActivity().getResources().getColor(R.color.red));
				selectStyle[1].setTextColor(getActivity().getResources().getColor(R.color.black));
				selectStyle[1].setBackground(getActivity().getResources().getDrawable(R.drawable.gray_bg_round_all));
				invoType = 0;
				break;
			case R.id.textView3:
				selectStyle[1].setBackground(getActivity().getResources().getDrawable(R.drawable.red_bg_round));
				selectStyle[1].setTextColor(getActivity().getResources().getColor(R.color.red));
				selectStyle[0].setTextColor(getActivity().getResources().getColor(R.color.black));
				selectStyle[0].setBackground(getActivity().getResources().getDrawable(R.drawable.gray_bg_round_all));
				invoType = 1;
				break;
			default:
				break;
			}
			
		}
		
	}
	App.OnReceiveMsgListener EditBuillListener = new App.OnReceiveMsgListener() {
		
		@Override
		public void onReceiveMsg(Message poMsg) {
			switch (poMsg.what) {
			case 260:
				// The broadcast carries only an action string and no extras.
				Intent intent = new Intent("com.rl.fragment.my.BillListFragment");
				getActivity().sendBroadcast(intent);
				// Blocks the calling thread for 300 ms between sending the broadcast and finishing
				// the activity.
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				getActivity().finish();
				break;
			case 261:
				// obj must be a Map whose "msg" value is a String, or the casts throw
				// ClassCastException.
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
				break;

			default:
				break;
			}
		}
	};
}
