/*
 * Shows the payment success screen for an order and offers two exits: closing the screen or
 * opening the order list. During initView it broadcasts the action PayAct's receiver waits for, so
 * the payment page finishes, plus one that refreshes the cart discount hint. It then reads the
 * same "order" map extra PayAct passes and displays its orderNum and amount.
 */
package com.rl.fragment.good;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rl.Model;
import com.rl.fragment.my.MyOrderFragment;
import com.bradetra.mjie.R;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.HashMap;

public class PayResultFragment extends AbsTitleNetFragment {

    private Button back_first_page,back_order;
    private TextView order_number,order_all_price;
    private HashMap<String,Object> mOrderMap;

    @Override
    protected void registerMsgListeners() {

    }

    @Override
    protected int getTitleView() {
        return R.layout.titlebar_base;
    }

    @Override
    protected int getBodyView() {
        return R.layout.activity_payed_success;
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
        setTitleText("支付成功");
    }


    @Override
    protected void initView(View v) {
        //通知支付页面关闭
        Intent intent = new Intent("com.rl.fragment.good.PayResultFragment");
        // PayAct's receiver finishes on this action, so the payment page is gone once this screen
        // appears.
        getActivity().sendBroadcast(intent);
        //每次拍单后都更新购物车优惠提示
        Intent intent1 = new Intent("com.rl.fragment.main_Tab5Fragment");
        getActivity().sendBroadcast(intent1);

        // Expected under the same "order" key PayAct uses; when it is absent, the two text views
        // keep their layout text.
        mOrderMap= (HashMap<String, Object>) getActivity().getIntent().getSerializableExtra("order");

        order_number= (TextView) v. findViewById(R.id.order_number);
        order_all_price= (TextView) v.findViewById(R.id.order_all_price);
        back_first_page= (Button) v.findViewById(R.id.back_first_page);
        back_first_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only the hosting activity, returning to whatever screen lies below it.
                getActivity().finish();
            }
        });
        back_order= (Button) v.findViewById(R.id.back_order);
        back_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Model.startNextAct(getActivity(), MyOrderFragment.class.getName());
            }
        });

        if(mOrderMap!=null){
            order_number.setText(mOrderMap.get("orderNum").toString());
            order_all_price.setText(mOrderMap.get("amount").toString()+"元");
        }

    }
}
