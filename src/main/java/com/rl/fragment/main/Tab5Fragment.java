/*
 * Shows the signed-in user's account page inside the tab host. On init, on selection, after a
 * successful account edit or on a matching broadcast, it calls Business.mymjie with the stored
 * user id. A listener for message codes 190 and 191 then fills the name, level, avatar, counters
 * and order badges from JSON, or shows an error toast. initData and initViews write to the views
 * that initView looks up, so they depend on it having run first. Clicks open other screens through
 * Model.startNextAct or StubActivity, and logging out clears the stored account and blanks the
 * page.
 */
package com.rl.fragment.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.activity.StubActivity;
import com.rl.business.Business;
import com.rl.fragment.login.LoginFragment;
import com.rl.fragment.my.AboutUsFragment;
import com.rl.fragment.my.AccountInfoFragment;
import com.rl.fragment.my.AddresslistFragment;
import com.rl.fragment.my.BillListFragment;
import com.rl.fragment.my.MineCommentFragment;
import com.rl.fragment.my.MineCouponFragment;
import com.rl.fragment.my.MineHistoryFootprintFragment;
import com.rl.fragment.my.MineMsgFragment;
import com.rl.fragment.my.MyCollectFragment;
import com.rl.fragment.my.MyOrderFragment;
import com.rl.fragment.my.PwdSecurityFragment;
import com.rl.fragment.my.WaitRefundFragment;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.views.CircleImageView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我的魅街页面
 */
@SuppressLint("NewApi")
public class Tab5Fragment extends TabContentFragment {

    /**
     * Progress dialog shown before each account request. Every new request replaces it, and the
     * message listener dismisses it when code 190 or 191 arrives.
     */
    private AlertDialog mProgress;
    private TextView moTvName, moTvUserLevel, moTvMineMsg, moTvAddress, moTvCoupon, moTvPwd,moTvloginOut,moTvInvoice;
    private TextView moTvMineCollect, moTvUserInfo, showOrdernum;
    private CircleImageView moIvImg;
    private ImageView mImageView_msg;
    private TextView my_order_form;

    /**
     * Order-status tiles in this order: pay, send, get, evaluate, refund. They all share one
     * OnCheckAllOrderListener, which picks the filter from the view id.
     */
    private RelativeLayout[] enterOrder;
    private TextView[] moTvBtn;
    /**
     * Badge counters with four entries, indexed in step with the llCounts array in initData: 0
     * unpaid, 1 paid, 2 shipped, 3 finished.
     */
    private TextView[] moTvBtnCount;
    private LinearLayout moLlMineMsg, moLlMineCoupon, moLlMineComment, moLlCollect,
            all_order,myHistoryFootprint,AboutUs;
    public int which_icon = -1;
    private InnerReceiver innerReceiver;

    /**
     * Request code for the account-info screen. onActivityResult reloads the account only when
     * this code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_MODIFY_ACCOUNT = 60001;


    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected int getBodyView() {
        return R.layout.tab5_fragment;
    }

    @Override
    protected int getTitleView() {
        return 0;
    }

    @Override
    protected void initView(View v) {

        // Registered here and unregistered in onDestroy. A broadcast with this action makes the
        // page reload the account data.
        innerReceiver = new InnerReceiver();
        // 实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rl.fragment.main_Tab5Fragment");
        getActivity().registerReceiver(innerReceiver, intentFilter);
        moTvName = (TextView) v.findViewById(R.id.tab5_tv_userName);
        moIvImg = (CircleImageView) v.findViewById(R.id.tab5_iv_imagePath);
        moTvUserLevel = (TextView) v.findViewById(R.id.tab5_tv_userLevel);
        moTvMineCollect = (TextView) v.findViewById(R.id.tab5_tv_CollectCount);
        moTvMineMsg = (TextView) v.findViewById(R.id.tab5_tv_messageCount);
        moTvCoupon = (TextView) v.findViewById(R.id.tab5_tv_totalCou);
        my_order_form = (TextView)v.findViewById(R.id.all_order_form);
        moLlMineCoupon = (LinearLayout) v.findViewById(R.id.tab5_ll_mine_coupon);
        moLlMineComment = (LinearLayout) v.findViewById(R.id.tab5_ll_mine_comment);
         myHistoryFootprint= (LinearLayout) v.findViewById(R.id.history_footprint);
         AboutUs = (LinearLayout) v.findViewById(R.id.about_us);
        moLlMineMsg = (LinearLayout) v.findViewById(R.id.tab5_ll_mine_msg);
        moLlCollect = (LinearLayout) v.findViewById(R.id.tab5_ll_mine_collect);
        all_order = (LinearLayout) v.findViewById(R.id.all_order);
        moTvUserInfo = (TextView) v.findViewById(R.id.tab5_tv_userInfo);
        moTvAddress = (TextView) v.findViewById(R.id.tab5_tv_add_address);
        moTvPwd = (TextView) v.findViewById(R.id.tab5_tv_pwd);
        moTvInvoice = (TextView)v.findViewById(R.id.tab5_tv_invoice);
        moTvloginOut = (TextView) v.findViewById(R.id.loginOut);

        enterOrder = new RelativeLayout[] {
                (RelativeLayout) v.findViewById(R.id.wait_pay),
                (RelativeLayout) v.findViewById(R.id.wait_send),
                (RelativeLayout) v.findViewById(R.id.wait_get),
                (RelativeLayout) v.findViewById(R.id.wait_evaluate),
                (RelativeLayout) v.findViewById(R.id.wait_refund), };
        moTvBtn = new TextView[] { (TextView) v.findViewById(R.id.tab5_tv_pay),(TextView) v.findViewById(R.id.tab5_tv_seng_cargo),
                (TextView) v.findViewById(R.id.tab5_tv_get_cargo),(TextView) v.findViewById(R.id.tab5_tv_evaluate),(TextView) v.findViewById(R.id.tab5_tv_refund) };
        moTvBtnCount = new TextView[] {
                (TextView) v.findViewById(R.id.tab5_tv_pay_num),
                (TextView) v.findViewById(R.id.tab5_tv_seng_carg_num),
                (TextView) v.findViewById(R.id.tab5_tv_get_cargo_num),
                (TextView) v.findViewById(R.id.tab5_tv_evaluate_num)
        };
        showOrdernum = (TextView) v.findViewById(R.id.my_order);
        myHistoryFootprint.setOnClickListener(new onMineHistoryFootprintClick());
        moLlMineCoupon.setOnClickListener(new onMineCouponClick());
        moLlMineComment.setOnClickListener(new onMineCommentClick());
        moLlCollect.setOnClickListener(new onMyCollectClick());
        // The whole-order row reuses onMineMsgClick, which branches on the clicked view's id to
        // open the order list instead of messages.
        all_order.setOnClickListener(new onMineMsgClick());
		
        moLlMineMsg.setOnClickListener(new onMineMsgClick());
        moTvUserInfo.setOnClickListener(new onUserInfoClick());
        moTvloginOut.setOnClickListener(new onLoginOutClick());
        moTvAddress.setOnClickListener(new onAddressClick());
        moTvPwd.setOnClickListener(new onPwdClick());
        AboutUs.setOnClickListener(new AboutUsFragmentListener());
        moTvInvoice.setOnClickListener(new onInvoiceClick());
        
        for (int i = 0; i < enterOrder.length; i++) {
            enterOrder[i].setOnClickListener(new OnCheckAllOrderListener());
        }

        mImageView_msg = (ImageView) v.findViewById(R.id.mImageView_msg);
        mImageView_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Model.startNextAct(getActivity(), MineMsgFragment.class.getName());
            }
        });

        // Tapping the header opens account info for a result, the same as the user-info row, so a
        // saved edit triggers a reload in onActivityResult.
        v.findViewById(R.id.clickHead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StubActivity.class);
                intent.putExtra("fragment", AccountInfoFragment.class.getName());
                startActivityForResult(intent, REQUEST_CODE_MODIFY_ACCOUNT);
            }
        });


    }

    @Override
    protected boolean isTouchMaskForNetting() {
        return false;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Shows the dialog before the request so it is already visible when the reply listener
        // dismisses it.
        mProgress = SystemUtils.showProgress(getActivity());
        Business.mymjie(getActivity(), AccountShare.getUserId(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Restores the avatar from the icon name that initData stores locally, so the image
        // appears before the network reply.
        String name =  AccountShare.getUserIcon(getActivity());
        if(!TextUtils.isEmpty(name)){
            int imageId = AccountShare.getImageId(name);
            moIvImg.setImageResource(imageId);
        }
    }

    @Override
    public void onSelect() {
        super.onSelect();
        // Selecting the tab refreshes the data each time, so counts stay current after visiting
        // other tabs.
        mProgress = SystemUtils.showProgress(getActivity());
        // 获取账户信息
        Business.mymjie(getActivity(), AccountShare.getUserId(getActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (innerReceiver != null) {
            getActivity().unregisterReceiver(innerReceiver);
        }
    }

    @Override
    protected boolean onPageBack() {
        // Hands the back action to the host listener, if any, and reports it as handled by
        // returning true.
        if (mOnFragmentListener != null) {
            mOnFragmentListener.onFragmentBack(this);
        }
        return true;
    }

    @Override
    protected boolean onPageNext() {
        pageNextComplete();
        return true;
    }

    @Override
    protected void initTitle() {
        setTitleText(getString(R.string.label_tab5));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void registerMsgListeners() {
        // Both codes go to the same listener, which branches on Message.what.
        registerMsgListener(190, onGetUserInfoMsg);
        registerMsgListener(191, onGetUserInfoMsg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result leaves the page unchanged.
        if (resultCode == getActivity().RESULT_OK && requestCode == REQUEST_CODE_MODIFY_ACCOUNT) {
            mProgress = SystemUtils.showProgress(getActivity());
            // 获取账户信息
            Business.mymjie(getActivity(), AccountShare.getUserId(getActivity()));
        }
    }

    App.OnReceiveMsgListener onGetUserInfoMsg = (new App.OnReceiveMsgListener() {

        @SuppressWarnings("unchecked")
        public void onReceiveMsg(Message poMsg) {
            // The dialog is dismissed for both the success and the error code before the payload
            // is handled.
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            switch (poMsg.what) {
            case 190:
                try {
                    // Code 190 carries the account data as text. A missing key or a bad parse
                    // throws JSONException, which is only printed, so views already set by
                    // initData keep their new values and the rest keep their old ones.
                    JSONObject data = new JSONObject(String.valueOf(poMsg.obj));
                    initData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 191:
                // Code 191 carries a map whose "msg" entry is shown as a toast.
                Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                ToastManager.getInstance(getActivity()).showText(
                        (String) lmResult.get("msg"));
                break;
            }
        }
    });

    @SuppressLint("NewApi")
    private void initData(JSONObject data) throws JSONException {

        // Stored first, so the account name is saved even if a later missing key makes getString
        // throw and ends the method.
        AccountShare.setAccountName(getActivity(), data.getString("userZH"));
        String lsName = data.getString("userName");
        String lsImgPath = data.getString("imagePath");

        String lsLevel = data.getString("userLevel");
        String lsCollectCount = data.getString("favoriteCount");
        String lsMsgCount = data.getString("messageCount");
        String lsTotalCou = data.getString("yHCou");
        // Counts in badge order. getInt throws if a key is missing, which stops initData before
        // any view text is changed.
        int[] llCounts = { 
                data.getInt("unpayOrder"),
                data.getInt("payedOrder"),
                data.getInt("shippedOrder"),
                data.getInt("finishedOrder") };
        // Empty values keep the previous text instead of blanking the view.
        if (!TextUtils.isEmpty(lsName)) {
            moTvName.setText(lsName);
        }
        if (!TextUtils.isEmpty(lsLevel)) {
            moTvUserLevel.setText("我的级别:" + lsLevel);
        }

        if (!TextUtils.isEmpty(lsMsgCount)) {
            moTvMineMsg.setText(lsMsgCount);
        }
        if (!TextUtils.isEmpty(lsTotalCou)) {
            moTvCoupon.setText(lsTotalCou);
        }
        if (!TextUtils.isEmpty(lsCollectCount)) {
            moTvMineCollect.setText(lsCollectCount);
        }

        // Maps the server's image path to a local drawable id and saves the path, so onResume can
        // show the same avatar next time.
        if (!TextUtils.isEmpty(lsImgPath)) {
            int iconId =  AccountShare.getImageId(lsImgPath);
            moIvImg.setImageResource(iconId);
            AccountShare.setUserIcon(getActivity(), lsImgPath);
        }
        // Unlike the fields above, this has no empty check, and it throws if "allOrder" is missing
        // after the other views are already updated.
        showOrdernum.setText(data.getString("allOrder"));
        // A badge is shown only for a non-zero count. For example, unpayOrder 3 sets
        // moTvBtnCount[0] to "3" and makes it visible, while 0 hides it with GONE.
        for (int i = 0; i < llCounts.length; i++) {
            if (llCounts[i] != 0) {
                moTvBtnCount[i].setText("" + llCounts[i]);
                moTvBtnCount[i].setVisibility(View.VISIBLE);
            } else {
                moTvBtnCount[i].setVisibility(View.GONE);
            }
        }

    }
    private class onPwdClick implements View.OnClickListener {
        public void onClick(View v) {
            Model.startNextAct(getActivity(), PwdSecurityFragment.class.getName());
            
        }
    }
    private class onAddressClick implements View.OnClickListener {
        public void onClick(View v) {
            Model.startNextAct(getActivity(), AddresslistFragment.class.getName());
        }
    }

    private class onUserInfoClick implements View.OnClickListener {
        public void onClick(View v) {
        	Intent intent = new Intent(getActivity(), StubActivity.class);
            intent.putExtra("fragment", AccountInfoFragment.class.getName());
            startActivityForResult(intent, REQUEST_CODE_MODIFY_ACCOUNT);
        }
    }

    /**
     * Maps each status tile to the filter value passed to the order screen.
     */
    private class OnCheckAllOrderListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // An id not listed in the switch keeps the empty string and opens MyOrderFragment with
            // an empty filter.
            String params = "";
            switch (v.getId()) {
            case R.id.wait_pay:
                params = "unpay";
                break;
            case R.id.wait_send:
                params = "payed";
                break;
            case R.id.wait_get:
                params = "beShipped";
                break;
            case R.id.wait_evaluate:
                params = "signIn";
                break;
            case R.id.wait_refund:
                params = "wait_null";
                break;
            }

            
            // The refund tile's "wait_null" value routes to WaitRefundFragment with fixed extras.
            // Every other tile opens MyOrderFragment with its status filter under the key
            // "params".
            if(!params.equals("wait_null")){
                Model.startNextAct(getActivity(),
                        MyOrderFragment.class.getName(),"params",params);
            }else{
                Model.startNextAct(getActivity(),
                        WaitRefundFragment.class.getName(),"params","comment","deliveryNumber","all");
            }
        
        }
    }
    private class onLoginOutClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Steps in order: clear the stored account, blank the views, open the login screen,
            // ask the host to switch to fragment 2, then show the logged-out toast.
            AccountShare.clearAll(getActivity());
            initViews();
            Intent i = new Intent(getActivity(), StubActivity.class);
            i.putExtra("fragment", LoginFragment.class.getName());
            getActivity().startActivity(i);
            if (mOnFragmentListener != null) {
                mOnFragmentListener.onChangeFragment(2);
            }
            ToastManager.getInstance(getActivity()).showText("已退出");
        }
    }

    private class onMineHistoryFootprintClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Model.startNextAct(getActivity(),MineHistoryFootprintFragment.class.getName());

            
        }
        
    }
    private class onMineCommentClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Model.startNextAct(getActivity(), MineCommentFragment.class.getName());
        }
    }

    private class onMineCouponClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Model.startNextAct(getActivity(), MineCouponFragment.class.getName());
        }
    }
    
    private class onInvoiceClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Model.startNextAct(getActivity(), BillListFragment.class.getName());
        }
    }
    
    private class onMyCollectClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Model.startNextAct(getActivity(), MyCollectFragment.class.getName());
        }
    }

    /**
     * Shared by the message row and the all-order row. Clicks from any other id do nothing.
     */
    private class onMineMsgClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tab5_ll_mine_msg:
                Model.startNextAct(getActivity(), MineMsgFragment.class.getName());
                break;
            case R.id.all_order:
                Model.startNextAct(getActivity(), MyOrderFragment.class.getName());
                break;
            }
        }
    }

    private class AboutUsFragmentListener  implements View.OnClickListener {
		@Override
		public void onClick(View v) {
            Model.startNextAct(getActivity(), AboutUsFragment.class.getName());
			
		}
	}
    
    /**
     * Resets every data-bound view to empty and hides all four badges, so no previous user's data
     * stays visible after logout.
     */
    public void initViews() {
        moIvImg.setImageBitmap(null);
        moTvName.setText("");
        moTvUserLevel.setText("");
        moTvMineMsg.setText("");
        moTvCoupon.setText("");
        moTvMineCollect.setText("");
        showOrdernum.setText("");
        int length = moTvBtnCount.length;
        for (int i = 0; i < length; i++) {
            moTvBtnCount[i].setText("");
            moTvBtnCount[i].setVisibility(View.GONE);
        }
    }

    /**
     * Reloads on the matching action. Unlike init and onSelect, it shows no progress dialog, and
     * the reply listener dismisses a dialog only if one is showing.
     */
    private class InnerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.rl.fragment.main_Tab5Fragment")) {
                Business.mymjie(getActivity(), AccountShare.getUserId(getActivity()));
            }
        }
    }
}
