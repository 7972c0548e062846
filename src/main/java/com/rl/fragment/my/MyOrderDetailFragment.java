/*
 * Shows the details of one order. initView registers a payment-result receiver, binds the layout's
 * views and sends an order detail request behind a progress overlay. The reply comes back as
 * message 760, or as 761 with an error text. setDataView parses the JSON reply into the status
 * header, the address or self-pickup block, the logistics row, the totals and one row per item. It
 * stores the order id, number, state, contracted amount and logistics number in fields that the
 * click handlers read later. Message 710 sends the same request again so the page is rebuilt, and
 * onDestroy unregisters the receiver and stops the image loader.
 */
package com.rl.fragment.my;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.business.Business;
import com.rl.fragment.good.GoodInfoFragment;
import com.rl.fragment.good.PayAct;
import com.rl.model.MyOrderBeen;
import com.rl.pic.ImageLoaderHm;
import com.rl.storage.AccountShare;
import com.rl.tools.Util;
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

public class MyOrderDetailFragment extends AbsTitleNetFragment
{
    private LinearLayout   moLlExprees;
    private LinearLayout   moLlGoodsView;
    private ScrollView     moSv;
    private TextView       moTvColse;
    private TextView       moTvOk;          // 确定
    private TextView       moTvEvaluate;    // 评价
    private TextView       moTvCourier;                                           // 物流信息
    private TextView       moTvCourierTime; // 物流创建时间
    private TextView       moTvRecipient;   // 收件人
    private TextView       moTvPhone;       // 手机号码
    private TextView       moTvAddr;        // 收货地址
    private TextView       moTvBrandName;   // 品牌名称
    private TextView       moTvState;       // 商品状态
    private TextView       moTvOrderNumber; // 订单编号
    private TextView       moTvCreatTime;   // 创建时间
    private TextView       moTvPayTime;     // 支付时间
    private TextView       moTvGoodsAllCount; // 商品总件数
    private TextView       moTvAllPay;      // 总金额
    private TextView       moTvFreight;     // 运费
    private TextView       moTvWelfare;     // 优惠
    private TextView       moTvPayType;                                           // 支付方式
    private TextView       moTvInvoiceType; // 发票类型
    private EditText       moEtNote;        // 备注
    private TextView       moTvRealPay;                                           // 实付款
    private TextView       moTvDelOrder;                                          // 删除订单
    private LinearLayout   my_order_detail_ll_exprees;                            // 物流信息

    private LinearLayout   mLL_order_details;
    private LinearLayout   modelName;
    private LinearLayout   mLaoput_ziti;
    private TextView       mTextView_zitima;
    private TextView       tv_phone;
    private TextView       tv_addr;
    private TextView       mTv_notice;                                            // 通知

    /**
     * Read from the reply's contractedAmount field; it is shown as the real payment and passed as
     * the amount to the payment screen.
     */
    private String         msContractedAmount;                                    // 合同金额
    /**
     * Server-side order id from the reply's id field. It is separate from orderItemIds, which
     * comes from the launching intent and is the key for the detail request.
     */
    private String         msOrderId                          = "";
    private String         msOrderNumber;
    /**
     * Set from stateName, not from state. The value "unpay" switches the close label to its
     * waiting-for-payment text and enables the payment jump in onCloseClick.
     */
    private String         msOrderState;
    /**
     * Starts empty and is overwritten only when logisticsList has an entry, so a reload whose list
     * is empty keeps the earlier value.
     */
    private String         lsCreateTime                       = "";              // 物流创建时间
    /**
     * Taken from the first logistics entry's deliveryNum. When it is non-empty it enables the
     * express-info jump and makes setDataView end with a Business.dlyMsg call.
     */
    private String         lslogisticsNumber                  = "";              // 物流单号
    private String         msUid;
    /**
     * Read from the intent's "orderId" extra and reused for every detail request, including the
     * reload after message 710.
     */
    private String         orderItemIds;
    private MyOrderBeen    been;
    private InnerReceiver  innerReceiver;

    /**
     * Rebuilt on every detail reply. initItemViews reads it by position, so it must be assigned
     * before addItemViews runs.
     */
    private List<Map<String, Object>> mlItemData;
    private ImageLoaderHm<View>       mImageLoaderHm;

    /**
     * Holds the inflated item rows in the same order as the children of moLlGoodsView.
     */
    private ArrayList<View> mlItemViews = new ArrayList<View>();

    @Override
    protected void registerMsgListeners()
    {
        // Each pair routes a success code and a failure code to one listener: 760 and 761 for the
        // detail reply, 710 and 711 for the confirm result.
        registerMsgListener(760, onOrderDetailMsg);
        registerMsgListener(761, onOrderDetailMsg);
        registerMsgListener(710, onConfirmOrderMsg);
        registerMsgListener(711, onConfirmOrderMsg);
    }

    App.OnReceiveMsgListener onOrderDetailMsg   = new App.OnReceiveMsgListener()
                                                {

                                                    @Override
                                                    public void onReceiveMsg(Message poMsg)
                                                    {
                                                        // The progress overlay is dismissed before the
                                                        // switch, so it closes on success, on failure and on
                                                        // any other code.
                                                        SVProgressHUD.dismiss(getActivity());
                                                        switch (poMsg.what)
                                                        {
                                                        case 760:
                                                            try
                                                            {
                                                                // The details container is shown before parsing. If
                                                                // setDataView throws a JSONException partway
                                                                // through, the views filled so far stay visible and
                                                                // the error is only printed.
                                                                mLL_order_details.setVisibility(View.VISIBLE);
                                                                setDataView(poMsg);
                                                            }
                                                            catch (JSONException e)
                                                            {
                                                                e.printStackTrace();
                                                            }
                                                            break;

                                                        case 761:
                                                            @SuppressWarnings("unchecked")
                                                            Map<String, Object> lmResult = (Map<String, Object>)poMsg.obj;
                                                            // On failure, obj is expected to be a map whose
                                                            // "msg" entry is the text to toast.
                                                            ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
                                                            break;
                                                        }
                                                    }
                                                };

    App.OnReceiveMsgListener onConfirmOrderMsg  = new App.OnReceiveMsgListener()
                                                {

                                                    @Override
                                                    public void onReceiveMsg(Message poMsg)
                                                    {
                                                        SVProgressHUD.dismiss(getActivity());
                                                        switch (poMsg.what)
                                                        {
                                                        case 710:
                                                            // A successful confirm re-requests the detail with
                                                            // the same user and order ids, so message 760
                                                            // arrives again and the whole page is redrawn.
                                                            Business.myOrderDetail(getActivity(), msUid,orderItemIds);
                                                            break;

                                                        case 711:
                                                            @SuppressWarnings("unchecked")
                                                            Map<String, Object> lmResult = (Map<String, Object>)poMsg.obj;
                                                            ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
                                                            break;
                                                        }
                                                    }
                                                };

    @Override
    protected int getTitleView()
    {
        return R.layout.titlebar_base;
    }

    @Override
    protected int getBodyView()
    {
        return R.layout.my_order_detail_fragment;
    }

    @Override
    protected int getTitleBarType()
    {
        return 3;
    }

    @Override
    protected boolean onPageBack()
    {
        return false;
    }

    @Override
    protected boolean onPageNext()
    {
        return false;
    }

    @Override
    protected void initTitle()
    {
        setTitleText("订单详情");
    }

    @Override
    protected void initView(View v)
    {
        // The receiver is registered on the host activity rather than the fragment, which is why
        // onDestroy has to unregister it through getActivity().
        innerReceiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter("com.rl.fragment.good.PayResultFragment");
        getActivity().registerReceiver(innerReceiver, filter);
        
        initMembers(v);
        initWidgets();
        setEventListeners();
    }

    @ Override
    public void onDestroy()
    {
        super.onDestroy();
        if(innerReceiver!=null)
        {
            // The null check skips unregistering if the fragment is destroyed before initView ran.
            getActivity().unregisterReceiver(innerReceiver);
        }
        if (mImageLoaderHm != null)
        {
            mImageLoaderHm.stop();
        }

    }

    /**
     * Binds every view field. my_order_detail_ll_exprees and moLlExprees are looked up from the
     * same id, so they refer to one view, and setDataView toggles that view under both names.
     */
    private void initMembers(View v)
    {
        mLL_order_details = (LinearLayout)v.findViewById(R.id.mLL_order_details);
        my_order_detail_ll_exprees = (LinearLayout)v.findViewById(R.id.my_order_detail_ll_exprees);

        modelName = (LinearLayout)v.findViewById(R.id.modelName);
        mLaoput_ziti = (LinearLayout)v.findViewById(R.id.mLaoput_ziti);
        mTextView_zitima = (TextView)v.findViewById(R.id.mTextView_zitima);
        tv_phone = (TextView)v.findViewById(R.id.tv_phone);
        tv_addr = (TextView)v.findViewById(R.id.tv_addr);

        mTv_notice = (TextView)v.findViewById(R.id.mTv_notice);

        moTvColse = (TextView)v.findViewById(R.id.my_order_tv_close);
        moTvCourier = (TextView)v.findViewById(R.id.my_order_tv_courier);
        moTvCourierTime = (TextView)v.findViewById(R.id.my_order_tv_courier_create_time);
        moTvRecipient = (TextView)v.findViewById(R.id.my_order_tv_recipient);
        moLlExprees = (LinearLayout)v.findViewById(R.id.my_order_detail_ll_exprees);
        moTvAddr = (TextView)v.findViewById(R.id.my_order_tv_addr);
        moTvPhone = (TextView)v.findViewById(R.id.my_order_tv_phone);
        moTvBrandName = (TextView)v.findViewById(R.id.my_order_tv_brand_name);
        moTvState = (TextView)v.findViewById(R.id.my_order_tv_state);

        moTvOrderNumber = (TextView)v.findViewById(R.id.my_order_tv_number);
        moTvCreatTime = (TextView)v.findViewById(R.id.my_order_tv_create_time);
        moTvPayTime = (TextView)v.findViewById(R.id.my_order_tv_pay_time);

        moTvGoodsAllCount = (TextView)v.findViewById(R.id.my_order_tv_goods_allcount);
        moTvAllPay = (TextView)v.findViewById(R.id.my_order_tv_goods_allpay);
        moTvFreight = (TextView)v.findViewById(R.id.my_order_tv_goods_freight);
        moTvWelfare = (TextView)v.findViewById(R.id.my_order_tv_goods_welfare);
        moTvPayType = (TextView)v.findViewById(R.id.my_order_tv_pay_type);
        moTvInvoiceType = (TextView)v.findViewById(R.id.my_order_tv_invoice_type);
        moEtNote = (EditText)v.findViewById(R.id.my_order_et_note);
        moTvRealPay = (TextView)v.findViewById(R.id.my_order_tv_pay);
        moTvDelOrder = (TextView)v.findViewById(R.id.my_order_tv_del_order);
        moTvOk = (TextView)v.findViewById(R.id.my_order_tv_ok);
        moTvEvaluate = (TextView)v.findViewById(R.id.my_order_tv_evaluate);

        moLlGoodsView = (LinearLayout)v.findViewById(R.id.my_order_ll_goods_info);
        moSv = (ScrollView)v.findViewById(R.id.my_order_sv);

    }

    @SuppressLint("NewApi")
    private void initWidgets()
    {
        // The image loader is created here and stopped in onDestroy; initItemViews depends on it
        // being non-null.
        mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 600);
        // Scrolls down by twice the title height, so the page opens below its top edge.
        moSv.scrollTo(0, (int)getResources().getDimension(R.dimen.title_height) * 2);
        
        
        // The order key comes from the host activity's intent, not from fragment arguments.
        orderItemIds = getActivity().getIntent().getStringExtra("orderId");
        msUid = AccountShare.getUserId(getActivity());
        // The black-masked overlay stays up until one of the message listeners dismisses it.
        SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
        Business.myOrderDetail(getActivity(), msUid, orderItemIds);
    }

    /**
     * Colors and resizes to 12dp the characters in [start, end). With str "提货码:1234", start 4 and
     * end 8, only "1234" after the four-character label is styled. When start equals end, the span
     * is empty and the text looks plain.
     */
    private SpannableString setColorText(String str, int color, int start, int end)
    {
        SpannableString sp = new SpannableString(str);
        sp.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(SystemUtils.dp2px(getActivity(), 12.0F)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sp;
    }

    /**
     * 动态添加商品item
     * 
     * @param plItemData
     */
    public void addItemViews(List<Map<String, Object>> plItemData)
    {
        // Earlier views are removed from moLlGoodsView and mlItemViews before the new ones are added.
        moLlGoodsView.removeAllViews();
        mlItemViews.clear();
        // Rows are added in list order, and each row's index is passed on so initItemViews can
        // read the map at that same position in mlItemData.
        for (int i = 0; i < plItemData.size(); i++)
        {
            // The row is inflated without a parent and attached to moLlGoodsView on the next
            // lines.
            View itemView = View.inflate(getActivity(), R.layout.my_order_goods_item, null);
            mlItemViews.add(itemView);
            moLlGoodsView.addView(itemView);
            initItemViews(itemView, i);
        }
    }

    /**
     * Fills one inflated row from mlItemData at piIndex. It also attaches that item's map as the
     * click tag, so the row's click listener can open the item's detail page.
     */
    public void initItemViews(View pv, int piIndex)
    {
        LinearLayout poLlView = (LinearLayout)pv.findViewById(R.id.my_order_ll_view);

        ImageView poIvGoodsImg = (ImageView)pv.findViewById(R.id.my_order_iv_goods_img);

        TextView poTvGoodsName = (TextView)pv.findViewById(R.id.my_order_tv_goods_name);
        TextView poTvGoodsType = (TextView)pv.findViewById(R.id.my_order_tv_goods_type);
        TextView poTvGoodsCount = (TextView)pv.findViewById(R.id.my_order_tv_goods_count);
        TextView poTvGoodsPay = (TextView)pv.findViewById(R.id.my_order_tv_goods_pay);
        TextView poTvSales = (TextView)pv.findViewById(R.id.my_order_tv_goods_sales);

        // Each value goes through toString, so a missing key throws NullPointerException. The
        // "nums" entry is stored as an Integer and becomes its decimal text here.
        String lsUrl = mlItemData.get(piIndex).get("picUrl").toString();
        String lsTitle = mlItemData.get(piIndex).get("title").toString();
        String lsCount = mlItemData.get(piIndex).get("nums").toString();
        String lsGoodsType = mlItemData.get(piIndex).get("spec").toString();
        String lsOfferPrice = mlItemData.get(piIndex).get("price").toString();

        if (lsUrl != null)
        {
            // A picture path that does not start with "http" is treated as relative and gets the
            // shop host prefixed.
            if (!lsUrl.startsWith("http"))
                lsUrl = "http://www.shop.example/" + lsUrl;

            // Quote characters are stripped and whitespace is trimmed before loading. When
            // DisplayImage returns false, the pic_bg placeholder is shown instead.
            if (!mImageLoaderHm.DisplayImage(lsUrl.replaceAll("\"", "").trim(), poIvGoodsImg,false))
            {
                poIvGoodsImg.setImageResource(R.drawable.pic_bg);
            }
        }
        if (!TextUtils.isEmpty(lsTitle))
        {
            poTvGoodsName.setText(lsTitle);
        }
        if (!TextUtils.isEmpty(lsCount))
        {
            // A count of 2 is displayed as "x2".
            poTvGoodsCount.setText("x" + lsCount);
        }
        if (!TextUtils.isEmpty(lsGoodsType))
        {
            poTvGoodsType.setText(lsGoodsType);
        }
        if (!TextUtils.isEmpty(lsOfferPrice))
        {
            // The price text is parsed as a double and formatted by Util.getMoney, so it must be
            // numeric once it is non-empty.
            poTvGoodsPay.setText(Util.getMoney(Double.parseDouble(lsOfferPrice)));
        }
        poTvSales.setOnClickListener(new onSalesClick());
        // The tag is the same HashMap built in setDataView, including the entityName and sku
        // entries, and onGoodsItemClick reads it back.
        poLlView.setTag(mlItemData.get(piIndex));
        poLlView.setOnClickListener(new onGoodsItemClick());
    }

    // 设置图片和文字点击事件
    private void setEventListeners()
    {
        // The close label doubles as the payment entry point, and the logistics row opens the
        // express details.
        moTvColse.setOnClickListener(new onCloseClick());
        moTvDelOrder.setOnClickListener(new onDelOrderClick());

        // 物流信息
        moLlExprees.setOnClickListener(new onExpreesClick());
    }

    /**
     * Opens the payment screen for an unpaid order, using the values that setDataView stored.
     */
    private class onCloseClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Acts only when stateName was "unpay"; for any other state the click does nothing.
            if(msOrderState.equals("unpay"))
            {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("orderNum", msOrderNumber);
                map.put("amount", msContractedAmount);
                map.put("orderId", msOrderId);
                // The goods count is taken from the displayed total, which setDataView built by
                // summing the item counts.
                map.put("goodNum", moTvGoodsAllCount.getText().toString().trim());
                Intent i = new Intent(getActivity(), PayAct.class);
                i.putExtra("order", map);
                getActivity().startActivity(i);
            }
        }

    }

    private class onDelOrderClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {

        }
    }

    private class onExpreesClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Opens the express-info screen only when the first logistics entry supplied a
            // delivery number.
            if(!TextUtils.isEmpty(lslogisticsNumber))
                Model.startNextAct(getActivity(), ExpressInfoFragment.class.getName(), "logisticsNumber",lslogisticsNumber);

        }
    }

    private class onSalesClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {

        }
    }

    private class onGoodsImgClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
        }

    }

    private class onGoodsItemClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // The tag is the HashMap set in initItemViews, passed on whole as the "goodInfo"
            // extra.
            @SuppressWarnings("unchecked")
            HashMap<String, Object> lmMap = (HashMap<String, Object>)v.getTag();
            Model.startNextAct(getActivity(), GoodInfoFragment.class.getName(), "goodInfo", lmMap);
        }
    }

    /**
     * 设置数据
     * 
     * @param poMsg
     * @throws JSONException
     */
    private void setDataView(Message poMsg) throws JSONException
    {
        // poMsg.obj is turned into text with String.valueOf, so the listener expects the raw JSON
        // reply there. Each getJSONArray throws JSONException when its key is missing, which stops
        // the rest of the rendering.
        JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));
        JSONArray jsonOrderInfo = jsonObject.getJSONArray("orderInfo");
        JSONArray jsonAddressInfo = jsonObject.getJSONArray("addressInfo");
        JSONArray jsonOrderItemInfo = jsonObject.getJSONArray("orderItemInfo");
        JSONArray jsonPayInfo = jsonObject.getJSONArray("payInfo");
        JSONArray jsonInvoiceInfo = jsonObject.getJSONArray("invoiceInfo");
        JSONArray jsonPayAmount = jsonObject.getJSONArray("payAmount");

        JSONArray jsonDelivery = jsonObject.getJSONArray("delivery");

        // Only the first delivery entry is used, and an empty array throws here.
        JSONObject delivery = jsonDelivery.getJSONObject(0);
        String deliveryType = delivery.getString("name");

        // An empty name or the literal text "null" is handled like a normal delivery: the
        // logistics and address sections are shown and the pickup block is hidden.
        if(!TextUtils.isEmpty(deliveryType)&&!deliveryType.equals("null"))
        {
            // For self pickup, the logistics row and the address block are hidden and the pickup
            // block is shown instead.
            if(deliveryType.equals("oneself"))
            {
                my_order_detail_ll_exprees.setVisibility(View.GONE);
                modelName.setVisibility(View.GONE);
                mLaoput_ziti.setVisibility(View.VISIBLE);

                String code = delivery.getString("logisticsNumber");

                if(!TextUtils.isEmpty(code)&&!code.equals("null"))
                {
                    // With code "A7", the text is "提货码:A7" and only "A7" is colored. Without a
                    // code, the label alone is shown with an empty span.
                    mTextView_zitima.setText(setColorText("提货码:"+code,Color.parseColor("#ff0049"),4,("提货码:"+code).length()));
                }else
                {
                    mTextView_zitima.setText(setColorText("提货码:",Color.parseColor("#ff0049"),4,("提货码:").length()));
                }
                
                // The pickup address is read with getString, so a missing oneselfAddress key
                // throws JSONException.
                tv_addr.setText("自提地址: "+delivery.getString("oneselfAddress"));
            }else
            {
                my_order_detail_ll_exprees.setVisibility(View.VISIBLE);
                modelName.setVisibility(View.VISIBLE);
                mLaoput_ziti.setVisibility(View.GONE);
            }
        }else
        {
            my_order_detail_ll_exprees.setVisibility(View.VISIBLE);
            modelName.setVisibility(View.VISIBLE);
            mLaoput_ziti.setVisibility(View.GONE);
        }
        
        // Read after the delivery block; only its first entry feeds the logistics row below.
        JSONArray jsonExprees = jsonObject.getJSONArray("logisticsList");

        // The first payAmount entry's placedTime becomes the payment time; an empty array leaves
        // the view unchanged.
        if (jsonPayAmount.length() > 0 && jsonPayAmount != null)
        {
            JSONObject loPayAmount = jsonPayAmount.getJSONObject(0);
            String lsPlacedTime = loPayAmount.getString("placedTime");
            if (!TextUtils.isEmpty(lsPlacedTime))
            {
                moTvPayTime.setText(lsPlacedTime);
            }
        }
        if (jsonInvoiceInfo.length() > 0 && jsonInvoiceInfo != null)
        {
            JSONObject loInvoice = jsonInvoiceInfo.getJSONObject(0);
            String lsInvoiceType = loInvoice.getString("invoiceType");
            if (!TextUtils.isEmpty(lsInvoiceType))
            {
                // Invoice type 0 and 1 each set their own label, and any other number leaves the
                // view as it was. Text that is not a number makes parseInt throw
                // NumberFormatException, which the 760 handler does not catch.
                int liInvoiceType = Integer.parseInt(lsInvoiceType);
                if (liInvoiceType == 0)
                {
                    moTvInvoiceType.setText("个人发票");
                }
                else if (liInvoiceType == 1)
                {
                    moTvInvoiceType.setText("单位发票");
                }
            }
        }

        //订单信息
        JSONObject loOrderInfo = jsonOrderInfo.getJSONObject(0);
        // state is display text for the status views, while stateName is the code that the
        // comparisons use.
        String lsOrderState = loOrderInfo.getString("state");
        msOrderState = loOrderInfo.getString("stateName");
        
        // Only in the "unpay" case is the close label forced visible; otherwise it shows the state
        // text with the visibility it already had.
        if(msOrderState.equals("unpay"))
        {
            moTvColse.setText("等待买家付款");
            moTvColse.setVisibility(View.VISIBLE);
        }else
        {
            moTvColse.setText(lsOrderState);
        }
        // Overwrites the field on each reply, so the payment jump always carries the order id from
        // the latest reply.
        msOrderId = loOrderInfo.getString("id");
        String lsRemark = loOrderInfo.getString("remark");
        String lsOrderPlacedTime = loOrderInfo.getString("placedTime");
        // The notice line reuses the order's placed time.
        mTv_notice.setText("通知时间:"+lsOrderPlacedTime);
        msOrderNumber = loOrderInfo.getString("orderNumber");

        msContractedAmount = loOrderInfo.getString("contractedAmount");

        String lsShippingFee = loOrderInfo.getString("contractedShippingFee"); // 运费
        String lsAdjustmentAmount = loOrderInfo.getString("promotionAmount"); // 优惠
        String lsShpName = loOrderInfo.getString("shpName"); // 品牌名称

        String lsSalesAmount = loOrderInfo.getString("salesAmount"); // 总金额

        JSONObject loAddressInfo = jsonAddressInfo.getJSONObject(0);

        String lsFirstName = loAddressInfo.getString("firstName");
        String lsMobile = loAddressInfo.getString("mobile");
        // The colored span starts at 6, the length of the label "提货手机号:", so only the number is
        // styled.
        tv_phone.setText(setColorText("提货手机号:"+lsMobile,Color.parseColor("#ff0049"),6,("提货手机号:"+lsMobile).length()));
        
        String lsDistrictLabel = loAddressInfo.getString("districtLabel");
        String lsStreet = loAddressInfo.getString("street");
        Log.i("shit", String.valueOf(jsonExprees));
        // 估计有多个 是个数组
       
        if (jsonExprees.length() > 0 && jsonExprees != null)
        {
            moLlExprees.setVisibility(View.VISIBLE);
            JSONObject loExprees = jsonExprees.getJSONObject(0);
            
             lsCreateTime = loExprees.getString("placedTime");
             lslogisticsNumber = loExprees.getString("deliveryNum");
            
            String lsExpreesContent = loExprees.getString("content");
            if (!TextUtils.isEmpty(lsExpreesContent))
            {
                moTvCourier.setText(lsExpreesContent);
            }
        }else
        {
            moLlExprees.setVisibility(View.GONE);
        }
           
        // A fresh list replaces the previous one, so a reload does not append to the old items.
        mlItemData = new ArrayList<>();
       
        int liAllCount = 0;
        for (int itemIdx = 0; itemIdx < jsonOrderItemInfo.length(); itemIdx++)
        {
            JSONObject loOrderItemInfo = jsonOrderItemInfo.getJSONObject(itemIdx);
            
            Map<String, Object> lmData = new HashMap<String, Object>();
            
            String lsPrice = loOrderItemInfo.getString("price");

            // Counts are summed across items, so two items with nums 2 and 3 give a total of 5 on
            // the goods count view.
            int liCount = loOrderItemInfo.getInt("nums");
            liAllCount += liCount;
            
            String lsTitle = loOrderItemInfo.getString("title");
            String lsPicUrl = loOrderItemInfo.getString("picUrl");
            
            String lsSpec = loOrderItemInfo.getString("spec");
            
            lmData.put("price", lsPrice);
            lmData.put("nums", liCount);
            lmData.put("title", lsTitle);
            lmData.put("picUrl", lsPicUrl);
            lmData.put("spec", lsSpec);

            // cdtName and skuCode are stored under the keys entityName and sku for the goods
            // detail page. get returns them as whatever JSON type they have, not as text.
            lmData.put ("entityName", loOrderItemInfo.get ("cdtName"));
            lmData.put ("sku", loOrderItemInfo.get ("skuCode"));
            
            mlItemData.add(lmData);
        }
        // Only the first payInfo entry's paymentMethod is shown.
        JSONObject lopayInfo = jsonPayInfo.getJSONObject(0);
        String lsPaymentMethod = lopayInfo.getString("paymentMethod");

        // Uses the field, so it can show a time left from an earlier reply when the current
        // logistics list was empty.
        if (!TextUtils.isEmpty(lsCreateTime))
        {
            moTvCourierTime.setText("创建时间 : " + lsCreateTime);
        }
        if (!TextUtils.isEmpty(lsFirstName))
        {
            moTvRecipient.setText(lsFirstName);
        }
        if (!TextUtils.isEmpty(lsMobile))
        {
            moTvPhone.setText(lsMobile);
        }
         
        // The address is shown only when both the district and the street are present, joined by a
        // space.
        if (!TextUtils.isEmpty(lsDistrictLabel) && !TextUtils.isEmpty(lsStreet))
        {
            moTvAddr.setText(lsDistrictLabel + " " + lsStreet);
        }
        if (!TextUtils.isEmpty(lsShpName))
        {
            moTvBrandName.setText(lsShpName);
        }
        if (!TextUtils.isEmpty(lsOrderState))
        {
            moTvState.setText(lsOrderState);
        }
        // Must come after the item loop, since the rows read mlItemData by index.
        addItemViews(mlItemData);
        if (!TextUtils.isEmpty(msOrderNumber))
        {
            moTvOrderNumber.setText(msOrderNumber);
        }

        if (!TextUtils.isEmpty(lsOrderPlacedTime))
        {
            moTvCreatTime.setText(lsOrderPlacedTime);
        }
        // Always set, so an order with no items shows 0.
        moTvGoodsAllCount.setText(liAllCount + "");
        
        if (!TextUtils.isEmpty(lsSalesAmount))
        {
            moTvAllPay.setText(Util.getMoney(Double.parseDouble(lsSalesAmount)));
        }
        
        if (!TextUtils.isEmpty(lsShippingFee))
        {
            moTvFreight.setText(Util.getMoney(Double.parseDouble(lsShippingFee)));
        }
        // The literal text "null" is treated as no discount, which keeps parseDouble from failing
        // on it.
        if (!TextUtils.isEmpty(lsAdjustmentAmount) && !lsAdjustmentAmount.equals("null"))
        {
            moTvWelfare.setText(Util.getMoney(Double.parseDouble(lsAdjustmentAmount)));
        }

        if (!TextUtils.isEmpty(lsPaymentMethod) && !lsPaymentMethod.equals("null"))
        {
            moTvPayType.setText(lsPaymentMethod);
        }
        if (!TextUtils.isEmpty(lsRemark) && !lsRemark.equals("null"))
        {
            moEtNote.setText(lsRemark);
        }
        if (!TextUtils.isEmpty(msContractedAmount))
        {
            moTvRealPay.setText(Util.getMoney(Double.parseDouble(msContractedAmount)));
        }
        // The extra request runs only when a logistics number was found, and it is sent after all
        // views are filled.
        if(!TextUtils.isEmpty(lslogisticsNumber)){
        	Business.dlyMsg(getActivity(), lslogisticsNumber);

        }
    }
    
    /**
     * Closes the host activity once a broadcast with the payment-result action arrives, so the
     * page does not stay open after payment.
     */
    private class InnerReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The filter already limits delivery to this action; the check compares it again
            // before finishing the activity.
            if(intent.getAction().equals("com.rl.fragment.good.PayResultFragment"))
            {
                getActivity().finish();
            }
            
        }
        
    }
}
