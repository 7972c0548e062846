/*
 * Shows a just-submitted order, lets the user pick one of four payment methods, and starts payment
 * through the Alipay or WeChat SDK. The order map arrives as the "order" intent extra. Tapping the
 * pay button sends Business.toPay with the chosen method, and the reply comes back through App
 * message listeners registered under this activity's hashCode for types 900 and 901. On a 900
 * reply the server's name/value list is copied into mHash. For Alipay, an order string is then
 * built, signed and run on a worker thread, with the result posted to mHandler. For WeChat, a
 * unified-order XML is signed, posted on an AsyncTask, and the reply becomes a PayReq; a broadcast
 * from the result screen finishes this activity.
 */
package com.rl.fragment.good;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.alipay.sdk.pay.SignUtils;
import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.business.Business;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.bradetra.mjie.wxapi.MD5Util;
import com.bradetra.mjie.wxapi.WXUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ui.App;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * The activity itself handles clicks on the four method rows; the pay button gets a separate
 * anonymous listener in setListener.
 */
public class PayAct extends Activity implements View.OnClickListener {
    //数据来源,购物车传递的订单信息
    private HashMap<String,Object> mOrderMap;

    private LinearLayout mLL_zhifubao,mLL_weixin,mLL_caifu,mLL_nonghang;
    /**
     * Holds the four method rows in the order added in onCreate, so onClick can walk them and
     * select exactly the tapped one.
     */
    private ArrayList<LinearLayout> viewList=new ArrayList<>();

    private TextView mTextView_order_num,mTextView_cost,mTextView_pay;//支付
    /**
     * Stays empty until a method row is tapped; the pay button sends nothing while it is empty,
     * and the 900 handler branches on its value, so it must remain one of the four literals set in
     * onClick.
     */
    String payMethod="";
    /**
     * Collects the name/value pairs of every 900 reply and is never cleared, so a later reply
     * overwrites keys with the same name and keeps all others.
     */
    HashMap<String,String>mHash=new HashMap<String,String>();

    /**
     * Registered in onCreate and unregistered in onDestroy; it finishes this page when the success
     * screen announces itself.
     */
    private InnerReceiver innerReceiver;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_act);

        ImageView title_back = (ImageView) findViewById(R.id.title_back);
        TextView title_text= (TextView) findViewById(R.id.title_text);
        title_back.setVisibility(View.VISIBLE);
        title_text.setVisibility(View.VISIBLE);
        title_text.setText("订单提交成功");

        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the order number and amount stored in onCreate before leaving, the same
                // cleanup onBackPressed performs.
                AccountShare.removeOrderInfo(PayAct.this);
                finish();
            }
        });

        innerReceiver = new InnerReceiver();
        // PayResultFragment broadcasts this action from its initView, so reaching the success
        // screen closes this page.
        IntentFilter filter = new IntentFilter("com.rl.fragment.good.PayResultFragment");
        registerReceiver(innerReceiver, filter);

        //商品信息数量改变,刷新
        Intent intent = new Intent("com.rl.fragment.good.CartFragment");
        this.sendBroadcast(intent);

        //每次拍单后都更新购物车优惠提示
        Intent intent11 = new Intent("com.rl.fragment.main_Tab5Fragment");
        this.sendBroadcast(intent11);

        //界面初始化
        mTextView_order_num= (TextView) findViewById(R.id.mTextView_order_num);
        mTextView_cost= (TextView) findViewById(R.id.mTextView_cost);
        mLL_zhifubao= (LinearLayout) findViewById(R.id.mLL_zhifubao);
        mLL_weixin= (LinearLayout) findViewById(R.id.mLL_weixin);
        mLL_caifu= (LinearLayout) findViewById(R.id.mLL_caifu);
        mLL_nonghang= (LinearLayout) findViewById(R.id.mLL_nonghang);
        viewList.add(mLL_zhifubao);
        viewList.add(mLL_weixin);
        viewList.add(mLL_caifu);
        viewList.add(mLL_nonghang);
        mTextView_pay= (TextView) findViewById(R.id.mTextView_pay);
        setListener();
        // Listener registration happens in onCreate, before any pay tap, so that the 900/901
        // replies produced by Business.toPay already have a receiver.
        registerMsgListeners();

        //订单信息显示初始化
        mOrderMap= (HashMap<String, Object>) getIntent().getSerializableExtra("order");
        if(mOrderMap!=null){
            // The number and amount are also kept through AccountShare; both back exits remove
            // them again.
            AccountShare.setOrderNo(this,mOrderMap.get("orderNum").toString());
            AccountShare.setOrderAmount(this,mOrderMap.get("amount").toString());
            mTextView_order_num.setText("订单号: "+mOrderMap.get("orderNum").toString());
            mTextView_cost.setText(mOrderMap.get("amount").toString()+"元");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same cleanup as the title back arrow, so either way out clears the stored order.
        AccountShare.removeOrderInfo(PayAct.this);
    }

    private void setListener() {
        mLL_zhifubao.setOnClickListener(this);
        mLL_weixin.setOnClickListener(this);
        mLL_caifu.setOnClickListener(this);
        mLL_nonghang.setOnClickListener(this);
        mTextView_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(payMethod)){
                    String cosmosPassportId = AccountShare.getUserId(PayAct.this);
                    // The server request uses the orderId entry, while the screen shows orderNum.
                    String orderNum=mOrderMap.get("orderId").toString();
                    // The masked progress HUD stays up until a 900 or 901 reply dismisses it.
                    SVProgressHUD.showWithMaskType(PayAct.this, SVProgressHUD.SVProgressHUDMaskType.Black);
                    Business.toPay(PayAct.this, orderNum, payMethod, cosmosPassportId);
                }else{
                    ToastManager.getInstance(PayAct.this).showText("请选择支付方式");
                }
            }
        });
    }

    //实现OnClickListener接口，定义单击事件方法
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mLL_zhifubao) {
            // These literals are sent to the server as the pay method and later matched in
            // onRegisterMsg, so the two places must agree.
            payMethod="AliPay";
        } else if (v.getId() == R.id.mLL_weixin) {
            payMethod="WeChatAppPay";
        } else if (v.getId() == R.id.mLL_caifu) {
            payMethod="TENPayment";
        } else if (v.getId() == R.id.mLL_nonghang) {
            payMethod="ABCPayment";
        }

        // Selection state mirrors payMethod: the row whose id equals the tapped view is selected
        // and the other three are cleared.
        for (LinearLayout ssd : viewList) {
            if (ssd.getId() == v.getId()) {
                ssd.setSelected(true);
            }else{
                ssd.setSelected(false);
            }
        }
    }

    //==================================支付回调=======================================
    App.OnReceiveMsgListener onRegisterMsg = new App.OnReceiveMsgListener() {

        @Override
        public void onReceiveMsg(Message poMsg) {
            // One listener serves both registered message types, so the switch decides what each
            // reply means.
            switch (poMsg.what) {
                // A 900 reply is a JSON string whose paramenterList.list[0] is itself a JSON array
                // of objects with name and value fields.
                case 900:
                    if("AliPay".equals(payMethod)){
                        SVProgressHUD.dismiss(PayAct.this);
                        try {
                            JSONObject data=new JSONObject(String.valueOf(poMsg.obj));
                            JSONObject jb=data.getJSONObject("paramenterList");
                            // The first list element is turned into a string and parsed again, so
                            // it works whether the server nests the array directly or as array
                            // text.
                            String js=""+jb.getJSONArray("list").get(0);
                            JSONArray js0 = new JSONArray(js);
                            for(int i=0;i<js0.length();i++){
                                JSONObject param=(JSONObject)js0.get(i);
                                String name=""+param.get("name");
                                String value=""+param.get("value");
                                mHash.put(name, value);
                            }
                            // Fills the public Alipay fields that getOrderInfo and sign read, so
                            // pay must only be called after these assignments.
                            PARTNER = mHash.get("partner");
                            SELLER = mHash.get("seller_email");
                            RSA_PRIVATE = mHash.get("privateKey");
                            NOTIFY_URL=mHash.get("notify_url");

                            final String orderNO=data.getString("orderNo");
                            String price=mOrderMap.get("amount").toString();
                            // The subject embeds the goodNum count, and the price is the amount
                            // string passed on unchanged in yuan.
                            pay(orderNO,"萌街订单[数量:"+mOrderMap.get("goodNum").toString()+"件]", "商品详情", price);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if("WeChatAppPay".equals(payMethod)){
                        try {
                            JSONObject data=new JSONObject(String.valueOf(poMsg.obj));
                            JSONObject jb=data.getJSONObject("paramenterList");
                            String js=""+jb.getJSONArray("list").get(0);
                            JSONArray js0 = new JSONArray(js);

                            for(int i=0;i<js0.length();i++){
                                JSONObject param=(JSONObject)js0.get(i);
                                String name=""+param.get("name");
                                String value=""+param.get("value");
                                mHash.put(name, value);
                            }

                            //签名参数按字段名顺序拼接
                            String appid = mHash.get("appid");// 微信公众账号ID
                            String body="萌街商品";// 商品描述
                            String device_info="ANDROID";//设备号 可填写
                            String mch_id = mHash.get("mch_id");// 商户ID
                            final String nonce_str = WXUtil.getNonceStr();// 随机串
                            String notify_url=mHash.get("notify_url");//通知地址
                            String out_trade_no=data.getString("orderNo");//商户订单号 订单信息
                            String spbill_create_ip = "127.0.0.1";
                            // Converts yuan to fen: an amount of 0.29 times 100 evaluates to
                            // 28.999999999999996 in double arithmetic, and Math.round turns it
                            // into 29, so a plain cast would lose a fen.
                            String total_fee =  Math.round(Double.valueOf(mOrderMap.get("amount").toString())*100)+"";//总金额 单位分
                            String trade_type="APP";//交易类型 APP
                            String key = mHash.get("key");// 签名密钥

                            // Fields are joined in ascending name order with key appended last;
                            // the XML below must carry the very same values, or the MD5 signature
                            // will not match.
                            StringBuffer signBufer = new StringBuffer();
                            signBufer.append("appid=" + appid);
                            signBufer.append("&body=" + body);
                            signBufer.append("&device_info=" + device_info);
                            signBufer.append("&mch_id=" + mch_id);
                            signBufer.append("&nonce_str=" + nonce_str);
                            signBufer.append("&notify_url=" + notify_url);
                            signBufer.append("&out_trade_no=" + out_trade_no);
                            signBufer.append("&spbill_create_ip="+ spbill_create_ip);
                            signBufer.append("&total_fee=" + total_fee);
                            signBufer.append("&trade_type="+ trade_type);
                            signBufer.append("&key=" + key);
                            // The MD5 hex digest is uppercased before it is placed in the request.
                            String sign = MD5Util.MD5Encode(signBufer.toString(),"UTF-8").toUpperCase();// 签名
                            // The XML carries the same ten fields as the sign string plus the
                            // signature itself, but not the key.
                            StringBuffer sb = new StringBuffer();// 存储xml参数信息
                            sb.append("<xml>");
                            sb.append("<appid>" + appid + "</appid>");
                            sb.append("<body>" + body + "</body>");
                            sb.append("<device_info>" + device_info + "</device_info>");
                            sb.append("<mch_id>" + mch_id + "</mch_id>");
                            sb.append("<nonce_str>" + nonce_str + "</nonce_str>");
                            sb.append("<notify_url>" + notify_url + "</notify_url>");
                            sb.append("<out_trade_no>" + out_trade_no + "</out_trade_no>");
                            sb.append("<spbill_create_ip>" + spbill_create_ip + "</spbill_create_ip>");
                            sb.append("<total_fee>" + total_fee + "</total_fee>");
                            sb.append("<trade_type>" + trade_type + "</trade_type>");
                            sb.append("<sign>" + sign + "</sign></xml>");

                            // Kept final so the anonymous AsyncTask below can capture it.
                            final String si= sb.toString();

                            new AsyncTask<Void, Void, Void>() {
                                // Starts as an empty map and is replaced by the parsed reply; if
                                // the request fails it stays empty, and every res.get below
                                // returns null.
                                Map<String, String> res = new HashMap<String, String>();

                                @Override
                                protected Void doInBackground(Void... params) {

                                    // The blocking HTTP call runs off the main thread;
                                    // callCosmosServlet already returns the reply XML flattened
                                    // into a map.
                                    res = callCosmosServlet(
                                            Business.getServer() + "wxUnifiedOrder", // 微信统一下单：只连服务器（其替身），不连外网
                                            "POST",
                                            si
                                    );
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    SVProgressHUD.dismiss(PayAct.this);
                                    // The client-side sign uses a different field set from the
                                    // order request: appid, noncestr, package, partnerid, prepayid
                                    // and timestamp, taken from the reply plus a fresh timestamp,
                                    // then the same key from mHash.
                                    String time = WXUtil.getTimeStamp();
                                    String appId = res.get("appid");
                                    String partnerId = res.get("mch_id");
                                    String prepayId = res.get("prepay_id");
                                    String packageValue = "Sign=WXPay";
                                    String nonceStr = res.get("nonce_str");
                                    // The same time value is both signed and sent; calling
                                    // getTimeStamp twice could produce a mismatch between sign and
                                    // request.
                                    String timeStamp = time;

                                    String key = mHash.get("key");
                                    String sign = MD5Util.MD5Encode("appid="
                                            + res.get("appid") + "&noncestr="
                                            + res.get("nonce_str")
                                            + "&package=Sign=WXPay" + "&partnerid="
                                            + res.get("mch_id") + "&prepayid="
                                            + res.get("prepay_id") + "&timestamp="
                                            + time + "&key=" + key, "UTF-8")
                                            .toUpperCase();

                                    // The API object is created without an app id, so registerApp
                                    // with the reply's appid must run before sendReq.
                                    IWXAPI msgApi = WXAPIFactory.createWXAPI(
                                            PayAct.this, null);

                                    PayReq req = new PayReq();
                                    req.appId = appId;
                                    req.partnerId = partnerId;
                                    req.prepayId = prepayId;
                                    req.packageValue = packageValue;
                                    req.nonceStr = nonceStr;
                                    req.timeStamp = timeStamp;
                                    req.sign = sign;
                                    req.extData = "app data"; // optional
                                    // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                                    msgApi.registerApp(req.appId);
                                    msgApi.sendReq(req);
                                }
                            }.execute();
                        } catch (JSONException e) {
                            SVProgressHUD.dismiss(PayAct.this);
                            e.printStackTrace();
                        }
                    }else if("TENPayment".equals(payMethod)){

                    }else if("ABCPayment".equals(payMethod)){
                    }
                    break;
                // A 901 reply carries a map whose "msg" entry is shown to the user after the HUD
                // is dismissed.
                case 901:
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    SVProgressHUD.dismiss(PayAct.this);
                    ToastManager.getInstance(PayAct.this).showText((String) lmResult.get("msg"));
                    break;
            }
        }
    };
    /**
     * Listeners are keyed by this activity's hashCode together with the message type.
     */
    protected void registerMsgListener(int piMsgType, App.OnReceiveMsgListener poListener) {
        ((App) getApplicationContext()).registerMsgListener(this.hashCode(), piMsgType, poListener);
    }
    protected void registerMsgListeners() {
        registerMsgListener(900, onRegisterMsg);
        registerMsgListener(901, onRegisterMsg);
    }


    //==================================支付宝=================================
    // 商户PID
    public String PARTNER ="";
    // 商户收款账号
    public String SELLER = "";
    // 商户私钥，pkcs8格式
    public String RSA_PRIVATE = "";
    //服务器支付
    public String NOTIFY_URL = "";
    /**
     * Marks messages that carry a raw Alipay result string from the worker thread started in pay.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and can
     * show toasts and start the next screen.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Parses the raw string that PayTask.pay returned into its status fields.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 同步返回需要验证的信息
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayAct.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Passes the order map on as "order"; the opened screen then broadcasts
                        // the action that finishes this activity.
                        Model.startNextAct(PayAct.this, PayResultFragment.class.getName(), "order", mOrderMap);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayAct.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(PayAct.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * 发送xml数据
     *
     * @param url 请求地址
     * @param requestMethod 请求方式
     * @param para 请求正文
     * @return 解析后的返回结果
     */
    public static Map<String, String> callCosmosServlet(String url, String requestMethod, String para) {

        // Posts para as the UTF-8 request body, joins the response lines without line breaks into
        // sb, and parses the result as XML. Any exception is printed and leaves sb partial or
        // empty.
        StringBuffer sb = new StringBuffer();
        HttpURLConnection connection = null;
        DataOutputStream out = null;
        BufferedReader reader = null;
        try {

            URL postUrl = new URL(url);

            connection = (HttpURLConnection) postUrl
                    .openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod(requestMethod);
            connection.setUseCaches(false);
            // Connect and read timeouts are 600000 ms each, that is ten minutes.
            connection.setConnectTimeout(600000);
            connection.setReadTimeout(600000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.connect();
            out = new DataOutputStream(
                    connection.getOutputStream());

            // 正文，正文内容其实跟get的URL中'?'后的参数字符串一致
            out.write(para.getBytes("UTF-8"));
            // 流用完记得关
            out.flush();
            out.close();
            // 获取响应
            reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), "UTF-8"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Encodes the decoded line with the platform default charset and decodes it again
                // before appending.
                String line1 = new String(line.getBytes());
                sb.append(line1);
            }
            reader.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes whatever the try block did not reach when an exception cut
            // it short.
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null) connection.disconnect();
        }

        System.out.println("===========请求参数=============");
        System.out.println(para);
        System.out.println("========================");

        System.out.println("===========返回结果=============");
        System.out.println(sb.toString());
        System.out.println("========================");

        // Parsing runs even after a failed request; an empty or malformed body ends in
        // parseXmlToList2's catch and yields an empty map.
        return parseXmlToList2(sb.toString());

    }

    /**
     * Flattens only the root's direct children into a name-to-text map. For example, a root
     * holding a prepay_id element with text abc gives {prepay_id=abc}; a nested element's value is
     * the concatenated text of its descendants, and repeated names keep the last one.
     */
    private static Map<String, String> parseXmlToList2(String xml) {

        Map<String, String> retMap = new HashMap<String, String>();

        try {
            StringReader read = new StringReader(xml);

            InputSource source = new InputSource(read);

            SAXBuilder sb = new SAXBuilder();
            // 不展开实体引用,防止外部实体注入
            sb.setExpandEntities(false);

            Document doc = sb.build(source);

            Element root = doc.getRootElement();

            List<Element> es = root.getChildren();

            if (es == null || es.size() == 0) {
                return retMap;
            }

            for (Element element : es) {

                retMap.put(element.getName(),  element.getValue());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retMap;
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     *
     */
    public void pay(String id ,String subject,String body,String price) {
        // Builds the quoted order string, RSA-signs it with RSA_PRIVATE, URL-encodes only the
        // signature, and then appends it along with the sign type.
        String orderInfo = getOrderInfo(id ,subject,body,price);
        String sign = sign(orderInfo);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();

        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and hands its
        // result back to mHandler under SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayAct.this);
                // 调用支付接口
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * create the order info. 创建订单信息
     *
     */
    public String getOrderInfo(String id,String subject,String body,String price) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + id + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
                orderInfo += "&notify_url=" + "\"" + NOTIFY_URL
                        + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
        // 取值范围：1m～15d。
        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
        // 该参数数值不接受小数点，如1.5h，可转换为90m。
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Every value is wrapped in double quotes and joined with &, starting
        // partner="..."&seller_id="..."; the signature covers this exact string, so any change
        // must be made before sign is called.
        return orderInfo;
    }

    /**
     *
     * sign the order info. 对订单信息进行签名
     *
     * @param content
     *            待签名订单信息
     */
    public String sign(String content) {
        // RSA_PRIVATE is filled from mHash in the 900 handler and stays an empty string until
        // then.
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    /**
     *
     * get the sign type we use. 获取签名方式
     *
     */
    public String getSignType() {
        // Must name the algorithm that sign actually uses, because it is sent alongside the
        // signature.
        return "sign_type=\"RSA\"";
    }

    private class InnerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check only repeats it before
            // finishing.
            if (intent.getAction().equals("com.rl.fragment.good.PayResultFragment")) {
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        if (innerReceiver != null && PayAct.this != null) {
            unregisterReceiver(innerReceiver);
        }
    }

}
