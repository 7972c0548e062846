/*
 * Provides a search box screen. It prefills the field from the intent's "search" extra, and a null
 * extra shows an empty field. When the keyboard's search action fires, it hides the soft keyboard,
 * returns the text as the "input" extra with RESULT_OK and finishes. Cancel finishes the activity
 * without setting a result here.
 */
package com.rl.fragment.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.ui.abs.fragment.AbsTitleNetFragment;

/**
 * 搜索栏
 */
public class SearchInputFragment extends AbsTitleNetFragment {

	private EditText input;

	@Override
	protected void registerMsgListeners() {
		
	}

	@Override
	protected int getTitleView() {
		return 0;
	}

	@Override
	protected int getBodyView() {
		return R.layout.search_input;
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
	protected void initTitle() {
		
	}

	@Override
	protected void initView(View v) {
		v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		input = (EditText) v.findViewById(R.id.input);
		String q = getActivity().getIntent().getStringExtra("search");
		input.setText(q);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
					// Hiding the keyboard uses the token of the focused view, so some view must
					// hold focus when search is pressed.
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					Intent intent = new Intent();
					intent.putExtra("input",input.getText().toString());
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
					result = true;
				}
				// Only the search action is consumed. Other editor actions return false and fall
				// through to the default handling.
				return result;
			}
		});
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		
	}

	@Override
	protected boolean onPageNext() {
		return false;
	}

}
