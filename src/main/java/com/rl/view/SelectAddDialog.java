/*
 * Dialog that lists address maps in a ListView. The constructor loads a title-less layout, stores
 * the list and calls init, which attaches the adapter, gives it the same list and forwards row
 * clicks. A tap passes that row's map to the OnItemClickAddListener if one is set; the dialog is
 * not dismissed here.
 */
package com.rl.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.bradetra.mjie.R;

import java.util.ArrayList;
import java.util.Map;

public class SelectAddDialog extends Dialog {
	private ListView mListView;
	private ArrayList<Map<String, Object>> list;
	private Context context;
	private MyAdapter adapter;

	public void setClickSendListener(OnItemClickAddListener clickSendListener) {
		this.clickSendListener = clickSendListener;
	}

	private OnItemClickAddListener clickSendListener;

	public SelectAddDialog(Context context, int theme,
			ArrayList<Map<String, Object>> list) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(R.layout.dialog_select_send_add);

		this.context = context;
		this.list = list;
		init();
	}

	protected void init() {
		mListView = (ListView) findViewById(R.id.mListView);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);

		adapter.setData(list);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The clicked row's map comes from the adapter's data, at the clicked position.
				Map<String, Object> map = adapter
						.getData().get(position);
				if (clickSendListener != null) {
					clickSendListener.selectItem(map);
				}
			}

		});
	}

	private class MyAdapter extends LZBaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled: a new row is inflated and tagged with its ViewHolder only when
			// convertView is null. Otherwise the saved holder is reused, which avoids repeating
			// the findViewById lookup.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_send_item, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> map = list.get(position);
			// Every map must hold a non-null "selfAddress" value, or toString() throws
			// NullPointerException.
			viewHolder.mTextView_send_name.setText(map.get("selfAddress").toString());

			return convertView;
		}

	}

	private class ViewHolder {
		private TextView mTextView_send_name;

		public ViewHolder(View v) {
			mTextView_send_name = (TextView) v
					.findViewById(R.id.mTextView_send_name);
		}
	}

	public interface OnItemClickAddListener {
		public void selectItem(Map<String, Object> map);
	}
}
