/*
 * Builds a category screen with a search field, an advertisement image, three text buttons plus an
 * image button, and a list. initView binds the views, gives each of the four buttons a click
 * listener, and fills the list through ClassiftyDetailedAdapter with four rows. Clicks on the
 * first three buttons go through ChangeBtnColor, which turns the clicked button red and shows only
 * its matching indicator image. The fourth button only resets the three text buttons to black.
 */
package com.rl.fragment.my;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rl.adpter.ClassiftyDetailedAdapter;
import com.bradetra.mjie.R;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassiftyExplain extends AbsTitleNetFragment{

	/**
	 * Index i pairs with btnChoceImg[i] in the click listener, so both arrays must keep the same
	 * order.
	 */
	private Button[] btnChoice;
	private ListView mbodyList;
	private EditText findShop;
	private ImageView imageAdvertisement;
	private LinearLayout titleContent;
	private TextView titleRight;
	private ImageView imaBack;
	/**
	 * Index 3 belongs to lastBtnChoice; no branch of the listener ever shows it, and any of the
	 * first three buttons hides it.
	 */
	private ImageView[] btnChoceImg;
	private ImageView lastBtnChoice;
	@Override
	protected void registerMsgListeners() {
		
	}

	@Override
	protected int getTitleView() {
		return 0;
	}

	@Override
	protected int getBodyView() {
		return R.layout.classifty_explan;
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
		
		imaBack = (ImageView) v.findViewById(R.id.title_to_back);
		titleRight = (TextView) v.findViewById(R.id.title_screen);
		titleContent = (LinearLayout) v.findViewById(R.id.title_content_layout);
		findShop = (EditText) v.findViewById(R.id.find_shop);
		imageAdvertisement = (ImageView) v.findViewById(R.id.advertisement);
		btnChoice = new Button[]{(Button) v.findViewById(R.id.classifty_btn_one),
				(Button) v.findViewById(R.id.classifty_btn_two),(Button) v.findViewById(R.id.classifty_btn_three)};
		lastBtnChoice = (ImageView)v.findViewById(R.id.classifty_btn_four);
		btnChoceImg = new ImageView[]{(ImageView) v.findViewById(R.id.classifty_img_one),
				(ImageView) v.findViewById(R.id.classifty_img_two),(ImageView) v.findViewById(R.id.classifty_img_three),
				(ImageView) v.findViewById(R.id.classifty_img_four)};
		mbodyList = (ListView)v.findViewById(R.id.classifty_list);
		
		for(Button btn:btnChoice){
			btn.setOnClickListener(new ClassitfyBtnCilckListener());
			
		}
		
		lastBtnChoice.setOnClickListener(new ClassitfyBtnCilckListener());
		
		// All four maps hold the key "title" with the same value, so the list shows four identical
		// rows.
		ClassiftyDetailedAdapter adapter = new ClassiftyDetailedAdapter(getActivity());
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("title", "one");
		list.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", "one");
		list.add(map1);
		
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("title", "one");
		list.add(map2);
		
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("title", "one");
		list.add(map3);
		
		adapter.setData(list);
		mbodyList.setAdapter(adapter);
	}
	
	class ClassitfyBtnCilckListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The switch dispatches on view id, so a control registered with this listener changes
			// nothing unless its id appears among the cases.
			switch (v.getId()) {
			case R.id.classifty_btn_one:
				// 修改所有按钮的颜色状态
				ChangeBtnColor(v,btnChoceImg[0]);
				break;
			case R.id.classifty_btn_two:
				ChangeBtnColor(v,btnChoceImg[1]);
				break;
			case R.id.classifty_btn_three:
				ChangeBtnColor(v,btnChoceImg[2]);
				break;
			// Only text colours are reset here; the indicator images keep whatever visibility they
			// had.
			case R.id.classifty_btn_four:
				for(Button btn:btnChoice){
					btn.setTextColor(getResources().getColor(R.color.black));
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Comparison is by reference. The button identical to v turns red and the others black. The
	 * image identical to imageView becomes VISIBLE and the rest GONE, so at most one indicator
	 * shows. A v outside btnChoice turns all three buttons black.
	 */
	private void ChangeBtnColor(View v,ImageView imageView){
		for(Button btn:btnChoice){
			if(btn!=v){
				btn.setTextColor(getResources().getColor(R.color.black));
			}else{
				btn.setTextColor(getResources().getColor(R.color.red));
			}
		}
		for(ImageView iv:btnChoceImg){
			if(iv == imageView){
				iv.setVisibility(View.VISIBLE);
			}else{
				iv.setVisibility(View.GONE);
			}
		}
	}

}
