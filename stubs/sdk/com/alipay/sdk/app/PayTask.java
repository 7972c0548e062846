// Stand-in for Alipay's PayTask (the Alipay SDK can't be had): billing, so every payment answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Alipay's cashier; this stand-in's never takes the money. Only test code puts another in its place. */
    interface Cashier {
        String pay(String payInfo);
    }

    static Cashier cashier = new Cashier() {
        @Override
        public String pay(String payInfo) {
            return "resultStatus={6001};memo={支付未完成};result={}";
        }
    };

    public PayTask(Activity activity) {
    }

    public String pay(String payInfo) {
        return cashier.pay(payInfo);
    }
}
