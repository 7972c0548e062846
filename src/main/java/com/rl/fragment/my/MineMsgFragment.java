/*
 * Shows the signed-in user's messages as a paged list with pull-to-refresh and load-more. Requests
 * go out through Business.myMessage, and replies come back through a listener as message 230 (JSON
 * text) or 231 (a map with a "msg" text). miTypeRequest and miPageNum are set before each request,
 * and the reply handler reads them. A refresh replaces the list, and a load-more appends to it.
 * Tapping a row opens the detail screen, and a matching result from that screen reloads page 1.
 */
package com.rl.fragment.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.activity.StubActivity;
import com.rl.adpter.MineMsgAdapter;
import com.rl.business.Business;
import com.rl.storage.AccountShare;
import com.rl.view.refreshlistview.XListView;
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

public class MineMsgFragment extends AbsTitleNetFragment implements MineMsgAdapter.OnRefClickListener {

    private MineMsgAdapter moAdapter;
    private XListView moLv;
    /**
     * Sent with the detail screen launch and matched again in onActivityResult.
     */
    private static final int REQUEST_MiNE_MSG_CODE = 4000;
    /**
     * Starts at 1, goes up by one on load-more, goes back to 1 on any refresh, and goes down by
     * one when a load-more fails.
     */
    private int miPageNum = 1;
    /**
     * When this is empty, no request is ever sent, neither on first show nor from getMsg.
     */
    private String msUid;
    private int miTypeRequest = 0; // 0为刷新，1为加载更多


    @Override
    protected void registerMsgListeners() {
        // Both reply codes go to one listener, which branches on msg.what.
        registerMsgListener(230, onMineMsgListMsg);
        registerMsgListener(231, onMineMsgListMsg);
    }

    @Override
    protected int getTitleView() {
        return R.layout.titlebar_base;
    }

    @Override
    protected int getBodyView() {
        return R.layout.mine_msg_fragment;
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
        setTitleText("消息中心");
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initView(View v) {
        moLv = (XListView) v.findViewById(R.id.mine_msg_lv);
        // Kept off until a refresh returns at least 10 rows.
        moLv.setPullLoadEnable(false);
        moAdapter = new MineMsgAdapter(getActivity());
        moAdapter.setOnRefListener(this);
        moLv.setAdapter(moAdapter);
        msUid = AccountShare.getUserId(getActivity());

        moLv.setOnItemClickListener(new onItemClick());
        moLv.setXListViewListener(new onRefreshAndLoadmore());

        moLv.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Lets the parent view intercept touches again; returning false leaves the list's
                // own scrolling and clicks working.
                arg0.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // The progress overlay is shown only for this first load; the listener dismisses it on
        // every reply.
        if (!TextUtils.isEmpty(msUid)) {
            SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
            Business.myMessage(getActivity(), msUid, "", "", miPageNum);
        }
    }
    App.OnReceiveMsgListener onMineMsgListMsg = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(Message msg) {
            SVProgressHUD.dismiss(getActivity());
            switch (msg.what) {
                case 230:
                    try {
                        setDataView(msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        onLoadFailed();
                    }
                    break;
                case 231:
                    @SuppressWarnings("unchecked")
                    Map<String, Object> lmResult = (Map<String, Object>) msg.obj;
                    // The failure map's "msg" value is shown as a toast before the page number is
                    // rolled back.
                    ToastManager.getInstance(getActivity()).showText(((String) lmResult.get("msg")));
                    onLoadFailed();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MiNE_MSG_CODE) {
            // Only the detail screen's RESULT_MINE_MSG_CODE reloads page 1.
            if (resultCode == MineMsgDetailFragment.RESULT_MINE_MSG_CODE) {
                miTypeRequest = 0;
                miPageNum = 1;
                getMsg(miPageNum);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void setDataView(Message pMsg) throws JSONException {
        // Expects an object whose "list" array holds an array of message objects at index 0; a
        // missing key or an empty "list" throws JSONException, which the listener turns into
        // onLoadFailed.
        JSONObject jsonObject = new JSONObject(String.valueOf(pMsg.obj));
        JSONArray jArray = jsonObject.getJSONArray("list");
        JSONArray datas = jArray.getJSONArray(0);


        List<Map<String, Object>> llData = new ArrayList<>();
        Map<String, Object> lmData;
        for (int i = 0; i < datas.length(); i++) {
            JSONObject CarObj = datas.getJSONObject(i);
            lmData = new HashMap<>();
            lmData.put("messageTitle", CarObj.getString("messageTitle"));
            lmData.put("createTime", CarObj.getString("createTime"));
            lmData.put("messageContent", CarObj.getString("messageContent"));
            lmData.put("id", CarObj.getString("id"));
            lmData.put("messageId", CarObj.getString("messageId"));
            lmData.put("recId", CarObj.getString("recId"));
            lmData.put("operateId", CarObj.getString("operateId"));
            lmData.put("readed", CarObj.getString("readed"));
            llData.add(lmData);
        }

        if (0 == miTypeRequest) {
            // 刷新
            if (llData.size() > 0 && llData != null) {

                // A full page means more may follow: 10 rows turn load-more on, while 7 rows turn
                // it off.
                if (llData.size() >= 10) {
                    moLv.setPullLoadEnable(true);
                } else {
                    moLv.setPullLoadEnable(false);
                }
                moAdapter.setData(llData);


            } else {
                // An empty refresh clears the shown list and turns load-more off.
                moLv.setPullLoadEnable(false);
                moAdapter.setData(llData);
            }
        } else if (1 == miTypeRequest) {
            // 加载更多
            if (llData != null && llData.size() > 0) {

                if (llData.size() >= 10) {
                    moLv.setPullLoadEnable(true);
                } else {
                    moLv.setPullLoadEnable(false);
                }
                // Inserts at the current count, so the new rows go after the existing ones.
                moAdapter.insertData(moAdapter.getCount(), llData);
            }
        }
        // Runs for every miTypeRequest value, so whichever spinner is active stops.
        onLoad();


    }

    private void getMsg(int piPageNum) {
        if (!TextUtils.isEmpty(msUid)) {
            // Nothing happens without a user id, so neither spinner is stopped in that case.
            Business.myMessage(getActivity(), msUid, "",
                    "", piPageNum);
        }
    }

    // 加载停止
    private void onLoad() {
        moLv.stopRefresh();
        moLv.stopLoadMore();
    }

    // 加载失败：停止加载并退回页码
    private void onLoadFailed() {
        // Example: a load-more that moved the page from 2 to 3 fails, the page returns to 2, and
        // the next load-more asks for 3 again. A failed refresh keeps page 1.
        if (1 == miTypeRequest && miPageNum > 1) {
            miPageNum -= 1;
        }
        onLoad();
    }

    private class onItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View poView, int position,
                                long arg3) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> ImMsgInfo = (HashMap<String, String>) moAdapter
                    .getItem(position - 1);
            Intent i = new Intent(getActivity(), StubActivity.class);
            i.putExtra("fragment", MineMsgDetailFragment.class.getName());
            // The row's map travels as a Serializable extra, which HashMap allows.
            i.putExtra("msg_info", ImMsgInfo);
            // The detail screen's result comes back to onActivityResult with this code.
            startActivityForResult(i, REQUEST_MiNE_MSG_CODE);
        }
    }

    private class onRefreshAndLoadmore implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            miTypeRequest = 0;
            miPageNum = 1;
            getMsg(miPageNum);
        }

        @Override
        public void onLoadMore() {
            miTypeRequest = 1;
            // The page is raised before the request is sent; onLoadFailed lowers it again if the
            // reply fails.
            miPageNum += 1;
            getMsg(miPageNum);
        }
    }

    @Override
    public void onRefClick() {
        // The adapter's callback triggers the same page-1 reload as a pull-to-refresh.
        miTypeRequest = 0;
        miPageNum = 1;
        getMsg(miPageNum);
    }

}
