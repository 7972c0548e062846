/*
 * Checks three text screens: the rule page's WebView receives the registration agreement, the
 * top-news detail shows its title, content and formatted date, and the about-us page shows its
 * description somewhere in its view tree.
 */
package com.rl.fragment.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;

import org.junit.Test;

import java.util.GregorianCalendar;
import java.util.HashMap;

public class RuleTest extends ShopTestBase {

    @Test
    public void ruleTopDetailAndAboutUsShowTheirText() throws Exception {
        Activity rule = open(RuleFragment.class);
        final WebView web = (WebView) rule.findViewById(R.id.mWebView_details);
        // The rule page loads through loadDataWithBaseURL, which the WebView shadow records as its
        // last call.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("萌街用户注册协议"));

        HashMap<String, Object> top = new HashMap<String, Object>();
        top.put("title", "城东购物中心周末满199减20");
        // The date extra is epoch milliseconds as a string; month 11 is December in
        // GregorianCalendar, and the extra 456 ms are dropped by the seconds-precision format
        // checked below.
        top.put("date", String.valueOf(new GregorianCalendar(2026, 11, 1, 10, 20, 30).getTimeInMillis() + 456));
        top.put("entityName", "n1");
        Activity detail = open(MengTopDetailFragment.class, "top", top);
        final TextView content = (TextView) detail.findViewById(R.id.mine_msg_detail_content);
        waitFor(() -> content.getText().length() > 0);
        assertEquals("城东购物中心周末满199减20", ((TextView) detail.findViewById(R.id.mine_msg_detail_title)).getText().toString());
        assertTrue(content.getText().toString().contains("本周六、周日，城东购物中心全场满199减20。"));
        assertEquals("2026-12-01 10:20:30", ((TextView) detail.findViewById(R.id.mine_msg_detail_date)).getText().toString());

        Activity about = open(AboutUsFragment.class);
        assertTrue(shows(about.getWindow().getDecorView(), "萌街是连接线下商场与门店的购物平台"));
    }

    /**
     * Searches depth first: true if v is a TextView containing text or any descendant is. The
     * loop's instanceof test stops at once for views that are not groups.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
