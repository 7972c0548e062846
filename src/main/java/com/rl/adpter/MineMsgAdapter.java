/*
 * Binds message rows with a title, date, unread marker and delete button, and handles deletion of
 * a message. Pressing delete shows a masked progress HUD and calls Business.deleteMessage with the
 * current user id and the row's message id. The result comes back through the App message listener
 * registered in the constructor for codes 2302 and 2312. For 2302, setDataView parses the JSON
 * reply and, on success, calls the OnRefClickListener so the owner can reload; for 2312, the
 * server's msg text is shown as a toast. setOnRefListener must be called before a delete succeeds.
 */
package com.rl.adpter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.lib.LZBaseAdapter;
import com.rl.business.Business;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 消息适配器
 * </p>
 */
public class MineMsgAdapter extends LZBaseAdapter
{
	private Context moContext;

	private OnRefClickListener mOnRefClickListener;

	/**
	 * Dismisses the HUD first, whichever of the two codes arrives.
	 */
	App.OnReceiveMsgListener onDeleteMsgListMsg = new App.OnReceiveMsgListener()
	{

		@Override
		public void onReceiveMsg(Message poMsg)
		{
			SVProgressHUD.dismiss(moContext);
			switch (poMsg.what)
			{
			case 2302:
				try
				{
					setDataView(poMsg);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
			case 2312:
				// For code 2312 the message object is a map whose "msg" entry holds the text to
				// show.
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(moContext).showText((String) lmResult.get("msg"));
				break;
			}
		}

	};

	/**
	 * Both registrations are keyed by the hash code of the given context.
	 */
	public MineMsgAdapter(Context poContext)
	{
		moContext = poContext;
		((App) poContext.getApplicationContext()).registerMsgListener(poContext.hashCode(), 2302, onDeleteMsgListMsg);
		((App) poContext.getApplicationContext()).registerMsgListener(poContext.hashCode(), 2312, onDeleteMsgListMsg);
	}

	private void setDataView(Message poMsg) throws JSONException
	{

		// The message object's string form is parsed as JSON and must hold an "object" with an
		// integer "success"; a JSON error is printed and then dropped by the caller.
		JSONObject lrobj = new JSONObject(String.valueOf(poMsg.obj));
		lrobj = lrobj.getJSONObject("object");
		int liResult = lrobj.getInt("success");
		if (liResult == 1)
		{
			// Calls the listener given to setOnRefListener, so that listener must be set by this
			// point.
			mOnRefClickListener.onRefClick();
		}
		else
		{
			ToastManager.getInstance(moContext).showText("删除失败");
		}
	}

	@Override
	public View getView(final int position, View poView, ViewGroup poRoot)
	{
		if (poView == null)
		{
			LayoutInflater loInflater = LayoutInflater.from(moContext);
			poView = loInflater.inflate(R.layout.list_item_mine_msg, null);
			Holder loHolder = new Holder();
			loHolder.moTvTitle = (TextView) poView.findViewById(R.id.item_msg_title);
			loHolder.moTvDate = (TextView) poView.findViewById(R.id.item_msg_date);
			loHolder.moVTag = poView.findViewById(R.id.item_msg_tag);
			loHolder.delete = (TextView) poView.findViewById(R.id.delete);
			poView.setTag(loHolder);
		}
		final Holder loHolder = (Holder) poView.getTag();
		final Map<String, String> lmData = (Map<String, String>) getItem(position);
		loHolder.moTvTitle.setText(lmData.get("messageTitle").toString());
		loHolder.moTvDate.setText(lmData.get("createTime").toString());
		// A "readed" value of 1 hides the unread marker; the value must be numeric text for
		// parseInt to succeed.
		if (Integer.parseInt(lmData.get("readed").toString()) == 1)
		{
			loHolder.moVTag.setVisibility(View.GONE);
		}
		else
			loHolder.moVTag.setVisibility(View.VISIBLE);
		// The row's map is tagged on the button, and the listener reads it back, so each click
		// uses the data bound to that row at the time.
		loHolder.delete.setTag(lmData);
		loHolder.delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View arg0)
			{
				final Map<String, String> lmData = (Map<String, String>) arg0.getTag();
				SVProgressHUD.showWithMaskType(moContext, SVProgressHUD.SVProgressHUDMaskType.Black);
				String msUid = AccountShare.getUserId(moContext);
				String msgId = lmData.get("messageId").toString();

				/** 删除消息 */
				Business.deleteMessage(moContext, msUid, msgId);

			}
		});
		return poView;
	}

	private class Holder
	{
		private TextView moTvTitle;
		private TextView moTvDate;
		private View moVTag;

		private TextView delete;
	}

	/**
	 * Sets the callback that setDataView calls after a successful delete.
	 */
	public void setOnRefListener(OnRefClickListener pOnRefClickListener)
	{
		mOnRefClickListener = pOnRefClickListener;
	}

	/**
	 * <p>
	 * 刷新
	 * </p>
	 */
	public interface OnRefClickListener
	{
		void onRefClick();
	}
}
