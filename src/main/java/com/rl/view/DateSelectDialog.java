/*
 * Birth-date picker dialog built on CustomDialog hooks. initView inflates the layout and finds the
 * views, setTitle labels the dialog, and setEventsListeners wires the buttons and the picker, so
 * initView must run before the other two. Moving the picker rebuilds the date string, and
 * confirming hands that string to the OnMySureListener given to the constructor and closes the
 * dialog.
 */
package com.rl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.ui.views.CustomDialog;

public class DateSelectDialog extends CustomDialog {

	private TextView titleView;
	private Button cancle_btn, sure_btn;
	private DatePicker datePicker;
	private String date;

	private OnMySureListener onMySureListener;


	private Context context;

	public DateSelectDialog(Context context, int theme,
			OnMySureListener onMySureListener) {
		super(context, theme);
		this.onMySureListener = onMySureListener;
		this.context = context;

	}

	@Override
	protected void initView() {

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.dialog_date_delect);

		titleView = (TextView) findViewById(R.id.titleName);
		datePicker = (DatePicker) findViewById(R.id.mydatePicker);

		cancle_btn = (Button) findViewById(R.id.cancle_btn);
		sure_btn = (Button) findViewById(R.id.sure_btn);

	}

	@Override
	protected void setTitle() {
		titleView.setText("选择出生日期");

	}

	@SuppressLint("NewApi")
	@Override
	protected void setEventsListeners() {

		cancle_btn.setOnClickListener(new OnCancleClickListener());

		sure_btn.setOnClickListener(new OnSureClickListener());

		// Re-initialises the picker with its current values only to attach the change listener,
		// keeping the date that is shown.
		datePicker.init(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), new OnGetDateListener());

		long min = System.currentTimeMillis();
		datePicker.setMaxDate(min);//时间最大值为当前
	}

	private class OnCancleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			dismiss();
		}
	}

	private class OnGetDateListener implements DatePicker.OnDateChangedListener {

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			
			// DatePicker months are zero-based, hence the +1. Fields are not zero-padded, so month
			// index 0 and day 5 become "1" and "5", in year-month-day order.
			date = new StringBuilder().append(year).append("-")
					.append(monthOfYear + 1).append("-").append(dayOfMonth)
					.toString();
		}
	}

	/**
	 * 内部接口
	 * 
	 */
	public interface OnMySureListener {

		/**
		 * Receives the year-month-day string, despite the parameter name.
		 */
		void getDate(String age);
	}

	private class OnSureClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// date stays null until the user moves the picker, so take the initially shown date
			// from the picker in that case.
			if (date == null) {
				new OnGetDateListener().onDateChanged(datePicker, datePicker.getYear(),
						datePicker.getMonth(), datePicker.getDayOfMonth());
			}
			// The listener passed to the constructor must not be null.
			onMySureListener.getDate(date);
			dismiss();

		}
	}

}
