/*
 * Robolectric tests for the account pages reached from the mine tab, run against the seeded test
 * server. Each test logs in a fresh phone number through the base class and gets back that user's
 * server record. It can seed that record before opening a screen and read it afterwards to see
 * what the screen saved. Screens open by class, from the intent a screen just started, or over the
 * screen that is still open. Dialogs are taken as the latest one shown, and messages as the latest
 * toast.
 */
package com.rl.fragment.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.fragment.login.LoginFragment;
import com.rl.fragment.main.Tab5Fragment;
import com.rl.provice.WheelView;
import com.rl.storage.AccountShare;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Account info, password, bind phone, addresses, invoices — each as the mine tab opens it. */
public class AccountPagesTest extends ShopTestBase {

    /** Clicks a view of row i of a list screen. */
    private void clickInRow(Activity activity, int listId, int i, int viewId) {
        // The row view is built by the adapter's getView rather than taken from the list's
        // children. This lets the test click rows that are not laid out, such as row 11 of a paged
        // list, and the listeners set in getView act on row i.
        ListView list = (ListView) activity.findViewById(listId);
        rows(activity, listId).getView(i, null, list).findViewById(viewId).performClick();
    }

    /** Taps the wheel's item below the centred one. */
    private void tapNext(WheelView wheel) {
        // The tap lands one fifth of the height below the centre; for a 500-pixel wheel that is
        // 250 + 100 = 350.
        float y = wheel.getHeight() / 2f + wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point, 50 ms apart, make a tap rather than a drag. idle then
        // lets the wheel apply the change before the caller checks it.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
    }

    @Test
    public void accountInfoIsShownSavedAndTheIconUploaded() throws Exception {
        JSONObject user = loggedIn("13800000011", "secret1");
        // Seeds the profile on the server record; gender 2 shows as the woman button.
        user.put("nickName", "小萌").put("gender", "2").put("birthday", "1990-1-2").put("firstName", "张三");
        final Activity info = open(AccountInfoFragment.class);
        waitFor(() -> "小萌".equals(text(info, R.id.nick_name)));
        assertEquals("13800000011", text(info, R.id.login_name));
        assertEquals("张三", text(info, R.id.real_name));
        assertEquals("1990-1-2", text(info, R.id.birthday));
        assertTrue(((RadioButton) info.findViewById(R.id.woman)).isChecked());

        type(info, R.id.nick_name, "阿萌");
        click(info, R.id.man);
        click(info, R.id.birthday);
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.mydatePicker)).updateDate(1995, 4, 6);
        date.findViewById(R.id.sure_btn).performClick();
        assertEquals("1995-5-6", text(info, R.id.birthday));
        // Saving finishes the screen with RESULT_OK. Reopening it reads the saved nick name,
        // birthday and gender back from the server.
        click(info, R.id.save_info);
        waitFor(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        final Activity again = open(AccountInfoFragment.class);
        waitFor(() -> "阿萌".equals(text(again, R.id.nick_name)));
        assertEquals("1995-5-6", text(again, R.id.birthday));
        assertTrue(((RadioButton) again.findViewById(R.id.man)).isChecked());

        click(again, R.id.set_photo);
        final Dialog icons = ShadowDialog.getLatestDialog();
        // The second icon choice shows its selected mark; confirming uploads it and closes the
        // dialog.
        icons.findViewById(R.id.choice_two).performClick();
        assertEquals(View.VISIBLE, icons.findViewById(R.id.selected_two).getVisibility());
        icons.findViewById(R.id.select_icon_btn).performClick();
        waitFor(() -> !icons.isShowing());
        // logged out and in again: the mine tab shows the icon the server keeps
        AccountShare.clearAll(again);
        AccountShare.setIsLogin(again, true);
        AccountShare.setUserId(again, user.getString("id"));
        Activity mine = open(Tab5Fragment.class);
        waitFor(() -> "pc2".equals(AccountShare.getUserIcon(mine)));
    }

    @Test
    public void passwordChangeChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
        loggedIn("13800000012", "oldpass1");
        Activity security = open(PwdSecurityFragment.class);
        click(security, R.id.pwd_security_ll_edit);
        final Activity edit = openNext(security);
        // Checks run in this order: the two new passwords must match, then be at least six
        // characters, then the old one must be right. Each later step corrects one input and keeps
        // the rest.
        type(edit, R.id.edit_pwd_tv_old_pwd, "oldpass1");
        type(edit, R.id.edit_pwd_tv_new_pwd, "newpass1");
        type(edit, R.id.edit_pwd_tv_new_pwd1, "newpass2");
        click(edit, R.id.edit_pwd_tv_commit);
        assertEquals("两次输入密码不一致", awaitToast());
        type(edit, R.id.edit_pwd_tv_new_pwd, "abc");
        type(edit, R.id.edit_pwd_tv_new_pwd1, "abc");
        click(edit, R.id.edit_pwd_tv_commit);
        assertEquals("密码不能小于6位", awaitToast());
        type(edit, R.id.edit_pwd_tv_old_pwd, "wrong1");
        type(edit, R.id.edit_pwd_tv_new_pwd, "newpass1");
        type(edit, R.id.edit_pwd_tv_new_pwd1, "newpass1");
        click(edit, R.id.edit_pwd_tv_commit);
        assertEquals("原密码错误", awaitToast());
        type(edit, R.id.edit_pwd_tv_old_pwd, "oldpass1");
        click(edit, R.id.edit_pwd_tv_commit);
        assertEquals("密码修改成功", awaitToast());
        assertTrue(edit.isFinishing());

        // Logging in with the old password now fails, and logging in with the new one succeeds and
        // finishes the login screen.
        Activity login = open(LoginFragment.class);
        type(login, R.id.account, "13800000012");
        type(login, R.id.pass, "oldpass1");
        click(login, R.id.login);
        assertEquals("密码错误", awaitToast());
        type(login, R.id.pass, "newpass1");
        click(login, R.id.login);
        waitFor(login::isFinishing);
    }

    @Test
    public void bindPhoneChecksBothCodesAndShowsTheNewPhone() throws Exception {
        // A second account already holds 13900000088, so binding that number must be refused.
        newUser("13900000088", "secret1");
        loggedIn("13800000013", "secret1");
        final Activity security = open(PwdSecurityFragment.class);
        click(security, R.id.pwd_security_ll_binding_phone);
        waitFor(() -> shadowOf(security).peekNextStartedActivity() != null);
        final Activity verify = openNext(security);
        assertEquals("13800000013", text(verify, R.id.bind_phone_tv_phone));
        // code reads the verification code the server issued for a number, so the test can type a
        // correct one.
        click(verify, R.id.bind_phone_tv_getCode);
        assertEquals("验证码发送成功", awaitToast());
        type(verify, R.id.bind_phone_tv_code, code("13800000013"));
        click(verify, R.id.bind_phone_tv_next);
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        // The bind screen is started for a result. Its intent is kept so the result can be handed
        // back to the verify screen later.
        Intent bindIntent = shadowOf(verify).peekNextStartedActivityForResult().intent;
        final Activity bind = openOver(verify);

        // Ten digits fail the format check before any code is sent.
        type(bind, R.id.bind_phone, "1390000009");
        click(bind, R.id.bind_getCode);
        assertEquals("手机号格式有误，请您核对后重新输入", awaitToast());
        type(bind, R.id.bind_phone, "13900000088");
        click(bind, R.id.bind_getCode);
        assertEquals("验证码发送成功", awaitToast());
        type(bind, R.id.bind_code, code("13900000088"));
        click(bind, R.id.bind_save);
        assertEquals("手机号已被绑定,请更改手机号", awaitToast());

        type(bind, R.id.bind_phone, "13900000099");
        click(bind, R.id.bind_getCode);
        assertEquals("验证码发送成功", awaitToast());
        // Types a code sure to differ from the issued one: 111111 if the issued code is 000000,
        // otherwise 000000.
        type(bind, R.id.bind_code, "000000".equals(code("13900000099")) ? "111111" : "000000");
        click(bind, R.id.bind_save);
        assertEquals("验证码错误", awaitToast());
        type(bind, R.id.bind_code, code("13900000099"));
        click(bind, R.id.bind_save);
        assertEquals("绑定成功", awaitToast());
        // Seven toasts in all: code sent on the verify screen, then bad format, sent, already
        // bound, sent, wrong code and success on the bind screen.
        assertEquals(7, ShadowToast.shownToastCount()); // the verify screen beneath showed none of these answers
        assertNull(shadowOf(verify).getNextStartedActivity()); // nor opened another bind screen
        assertTrue(bind.isFinishing());
        assertEquals(BindindPhone1Fragment.RESULT_BIND_PHONE_CODE, shadowOf(bind).getResultCode());
        // Handing the bind result code back makes the verify screen finish too.
        shadowOf(verify).receiveResult(bindIntent, shadowOf(bind).getResultCode(), null);
        idle();
        assertTrue(verify.isFinishing());

        final Activity security2 = open(PwdSecurityFragment.class);
        // Each call pops one recorded intent, so the loop ends with none left and the next peek
        // sees only the new start.
        while (shadowOf(security2).getNextStartedActivity() != null) {
            // forget the screens started before (the result screen's start is recorded too)
        }
        click(security2, R.id.pwd_security_ll_binding_phone);
        waitFor(() -> shadowOf(security2).peekNextStartedActivity() != null);
        // The verify screen now shows the newly bound number.
        assertEquals("13900000099", text(openNext(security2), R.id.bind_phone_tv_phone));
    }

    @Test
    public void addressesAreAddedEditedMadeDefaultDeletedAndPickedForTheOrder() throws Exception {
        JSONObject user = loggedIn("13800000014", "secret1");
        // Seeds one default address on the server record.
        user.put("addresses", new JSONArray().put(new JSONObject().put("id", "a1").put("firstName", "王五")
                .put("mobile", "13800000015").put("districtId", "d110101").put("districtLabel", "北京市 北京市 东城区")
                .put("street", "东单1号").put("email", "").put("defaultAddress", true)));
        final Activity list = open(AddresslistFragment.class);
        waitFor(() -> rows(list, R.id.myAddress_list) != null);
        assertEquals(1, rows(list, R.id.myAddress_list).getCount());

        click(list, R.id.title_btn);
        final Activity add = openOver(list);
        // Saving checks the name first, then the region, then the street, so each empty field
        // gives its own toast in turn.
        click(add, R.id.sure_btn);
        assertEquals("请输入收货人姓名", awaitToast());
        type(add, R.id.receive_name, "李四");
        type(add, R.id.receive_phone, "13800000016");
        click(add, R.id.sure_btn);
        assertEquals("请选择所在地区", awaitToast());

        // the region wheel: 广东省 (4th) → 深圳市 (2nd) → 南山区 (3rd)
        click(add, R.id.select_address);
        Dialog region = ShadowDialog.getLatestDialog();
        final WheelView province = (WheelView) region.findViewById(R.id.id_province);
        final WheelView city = (WheelView) region.findViewById(R.id.id_city);
        final WheelView district = (WheelView) region.findViewById(R.id.id_district);
        // The wheels fill from server answers; four districts on the first wheel set mean the
        // default province and city have loaded.
        waitFor(() -> district.getViewAdapter().getItemsCount() == 4);
        for (int i = 0; i < 3; i++) {
            tapNext(province); // clears the city and district wheels until the answers come
            waitFor(() -> district.getViewAdapter().getItemsCount() > 0);
        }
        // After three taps the province is the fourth one, which has two cities.
        assertEquals(2, city.getViewAdapter().getItemsCount());
        tapNext(city);
        waitFor(() -> district.getViewAdapter().getItemsCount() > 0);
        tapNext(district);
        tapNext(district);
        // Confirming writes the three names, joined by spaces, into the region field.
        region.findViewById(R.id.btn_province).performClick();
        assertEquals("广东省 深圳市 南山区", text(add, R.id.select_city));
        click(add, R.id.sure_btn);
        assertEquals("请输入详细地址", awaitToast());
        type(add, R.id.detail_address, "科技园1号");
        click(add, R.id.sure_btn);
        waitFor(add::isFinishing);
        waitFor(() -> rows(list, R.id.myAddress_list).getCount() == 2);
        // The new address is appended as row 1 and is not the default.
        Map<String, Object> added = rows(list, R.id.myAddress_list).getData().get(1);
        assertEquals("广东省 深圳市 南山区", added.get("districtLabel"));
        assertEquals(false, added.get("defaultAddress"));

        clickInRow(list, R.id.myAddress_list, 1, R.id.adress_edit);
        final Activity edit = openOver(list);
        assertEquals("李四", text(edit, R.id.receive_name));
        assertEquals("广东省 深圳市 南山区", text(edit, R.id.select_city));
        type(edit, R.id.detail_address, "科技园2号");
        click(edit, R.id.sure_btn);
        waitFor(edit::isFinishing);
        // The edit saves over the same row, so row 1's street changes in place.
        waitFor(() -> "科技园2号".equals(rows(list, R.id.myAddress_list).getData().get(1).get("street")));

        clickInRow(list, R.id.myAddress_list, 1, R.id.radioButton1);
        // Making row 1 the default clears the flag on row 0.
        waitFor(() -> Boolean.TRUE.equals(rows(list, R.id.myAddress_list).getData().get(1).get("defaultAddress")));
        assertEquals(false, rows(list, R.id.myAddress_list).getData().get(0).get("defaultAddress"));

        clickInRow(list, R.id.myAddress_list, 0, R.id.adress_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button, only the added address is left.
        waitFor(() -> rows(list, R.id.myAddress_list).getCount() == 1);

        // the order screen opens the list to pick one for its order
        JSONObject order = new JSONObject().put("id", server.nextId()).put("userId", user.getString("id"))
                .put("state", "draft");
        server.table("orders").put(order);
        final Activity pick = open(AddresslistFragment.class, "select", "select", "orderId", order.getString("id"));
        waitFor(() -> rows(pick, R.id.myAddress_list) != null);
        ListView pickList = (ListView) pick.findViewById(R.id.myAddress_list);
        // Only one address is left, and position 1 picks it. The result map's districtLabel
        // carries the region and street together, and the server's order holds the address.
        pickList.performItemClick(null, 1, 0);
        waitFor(pick::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        @SuppressWarnings("unchecked")
        Map<String, Object> chosen = (HashMap<String, Object>) shadowOf(pick).getResultIntent()
                .getSerializableExtra("map");
        assertEquals("广东省 深圳市 南山区 科技园2号", chosen.get("districtLabel"));
        assertEquals("李四", order.getJSONObject("address").getString("firstName"));
    }

    @Test
    public void invoicesAreAddedEditedMadeDefaultDeletedAndPaged() throws Exception {
        JSONObject user = loggedIn("13800000017", "secret1");
        final Activity list = open(BillListFragment.class);
        // A user with no invoices sees the empty view.
        waitFor(() -> list.findViewById(R.id.none_data).getVisibility() == View.VISIBLE);

        click(list, R.id.title_btn);
        final Activity add = openOver(list);
        // Saving needs a title; choosing person_bill then stores invoiceType 0.
        click(add, R.id.save_info);
        assertEquals("发票抬头不能为空", awaitToast());
        click(add, R.id.person_bill);
        type(add, R.id.edit_bill_head, "张三");
        click(add, R.id.save_info);
        waitFor(add::isFinishing);
        waitFor(() -> rows(list, R.id.my_bill_lv).getCount() == 1);
        assertEquals(0, rows(list, R.id.my_bill_lv).getData().get(0).get("invoiceType"));

        clickInRow(list, R.id.my_bill_lv, 0, R.id.bill_edit);
        final Activity edit = openOver(list);
        assertEquals("张三", text(edit, R.id.write_edit_info));
        // textView3 switches the invoice to the other type, which is stored as invoiceType 1 along
        // with the new title.
        click(edit, R.id.textView3);
        type(edit, R.id.write_edit_info, "某某有限公司");
        click(edit, R.id.edit_bill);
        waitFor(edit::isFinishing);
        waitFor(() -> "某某有限公司".equals(rows(list, R.id.my_bill_lv).getData().get(0).get("title")));
        assertEquals(1, rows(list, R.id.my_bill_lv).getData().get(0).get("invoiceType"));

        click(list, R.id.title_btn);
        Activity add2 = openOver(list);
        type(add2, R.id.edit_bill_head, "李四");
        click(add2, R.id.save_info);
        waitFor(() -> rows(list, R.id.my_bill_lv).getCount() == 2);
        // Making row 1 the default sets is_default to 1 on it and to 0 on row 0.
        clickInRow(list, R.id.my_bill_lv, 1, R.id.radio_default);
        waitFor(() -> "1".equals(rows(list, R.id.my_bill_lv).getData().get(1).get("is_default")));
        assertEquals("0", rows(list, R.id.my_bill_lv).getData().get(0).get("is_default"));

        clickInRow(list, R.id.my_bill_lv, 0, R.id.bill_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list, R.id.my_bill_lv).getCount() == 1);
        // Deleting row 0 leaves only the second invoice.
        assertEquals("李四", rows(list, R.id.my_bill_lv).getData().get(0).get("title"));

        // 12 invoices come in pages of 10
        for (int i = 2; i <= 12; i++) {
            user.getJSONArray("invoices").put(new JSONObject().put("id", "b" + i).put("title", "抬头" + i)
                    .put("invoiceType", 1).put("isDefault", "0").put("createTime", "2026-01-01 00:00:00"));
        }
        final Activity paged = open(BillListFragment.class);
        // The first page holds 10. The footer click loads the last 2, numbered up to rownum 12,
        // and hides the footer because no more remain.
        waitFor(() -> rows(paged, R.id.my_bill_lv) != null && rows(paged, R.id.my_bill_lv).getCount() == 10);
        click(paged, R.id.xlistview_footer_content);
        waitFor(() -> rows(paged, R.id.my_bill_lv).getCount() == 12);
        assertEquals("抬头12", rows(paged, R.id.my_bill_lv).getData().get(11).get("title"));
        assertEquals(12, rows(paged, R.id.my_bill_lv).getData().get(11).get("rownum"));
        assertFalse(paged.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE);
        // a change after paging reloads from the first page (no page twice)
        clickInRow(paged, R.id.my_bill_lv, 11, R.id.radio_default);
        // Setting a default on row 11 reloads the list from page 1, so it shows 10 rows again, the
        // second of them being 抬头2.
        waitFor(() -> rows(paged, R.id.my_bill_lv).getCount() == 10);
        assertEquals("抬头2", rows(paged, R.id.my_bill_lv).getData().get(1).get("title"));
    }
}
