/*
 * Robolectric tests that drive the login, registration and password-reset screens through their
 * fields and buttons, then check the toast each action raises and the login state kept in
 * AccountShare. Each test seeds users with newUser, opens a screen, types and clicks, then either
 * awaits a toast or waits for the screen to finish. Two-step flows go on in the screen openNext
 * returns once step one has finished. A successful login is shown by its screen finishing, and in
 * the first test also by RESULT_OK and the stored user id.
 */
package com.rl.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.storage.AccountShare;

import org.json.JSONObject;
import org.junit.Test;

public class AccountTest extends ShopTestBase {

    /** Types the account and password on a new login screen and taps login; returns the screen. */
    private Activity login(String account, String password) {
        // Each attempt opens a new screen, so no text typed in an earlier attempt is left in the
        // fields.
        Activity activity = open(LoginFragment.class);
        type(activity, R.id.account, account);
        type(activity, R.id.pass, password);
        click(activity, R.id.login);
        return activity;
    }

    @Test
    public void loginChecksInputAndPasswordThenStoresTheUser() throws Exception {
        JSONObject user = newUser("13800000001", "secret1");
        login("", "x");
        assertEquals("账号输入不能为空", awaitToast());
        // A password of a single space must be refused as empty, so whitespace alone does not
        // count as input.
        login("13800000001", " ");
        assertEquals("密码输入不能为空", awaitToast());
        // A wrong password on an existing account and an account that does not exist each get
        // their own toast.
        login("13800000001", "wrong");
        assertEquals("密码错误", awaitToast());
        login("13900000000", "secret1");
        assertEquals("用户不存在", awaitToast());

        final Activity ok = login("13800000001", "secret1");
        // The login outcome is only settled once waitFor sees the screen finishing; asserting
        // straight after the click would still see it open.
        waitFor(ok::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        assertTrue(AccountShare.getIsLogin(ok));
        // The stored id must be the id the seeded user was given, not the phone number typed in.
        assertEquals(user.getString("id"), AccountShare.getUserId(ok));
    }

    @Test
    public void qqAndWechatButtonsLogInThroughTheSignInStandIn() throws Exception {
        // Each social button signs in through its own platform, so the two users that result must
        // differ.
        final Activity qq = open(LoginFragment.class);
        click(qq, R.id.log_qq);
        waitFor(qq::isFinishing);
        String qqUser = AccountShare.getUserId(qq);

        final Activity wechat = open(LoginFragment.class);
        click(wechat, R.id.log_weixin);
        waitFor(wechat::isFinishing);
        assertFalse(qqUser.equals(AccountShare.getUserId(wechat)));

        // A second sign-in with the first button must reach the existing account rather than
        // create a new one.
        final Activity again = open(LoginFragment.class);
        click(again, R.id.log_qq);
        waitFor(again::isFinishing);
        assertEquals("the same platform user logs into the same account", qqUser, AccountShare.getUserId(again));
    }

    @Test
    public void registerChecksThePhoneAndCodeThenLogsIn() throws Exception {
        // The phone is registered beforehand, so asking for a code on it is refused.
        newUser("13800000002", "secret1");
        Activity taken = open(RegisterStepOneFragment.class);
        type(taken, R.id.phone, "13800000002");
        click(taken, R.id.getCode);
        assertEquals("该手机号已经注册，请直接登录", awaitToast());

        final Activity one = open(RegisterStepOneFragment.class);
        type(one, R.id.phone, "13800000003");
        click(one, R.id.getCode);
        assertEquals("验证码发送成功", awaitToast());
        // Types a code that is surely wrong: if the issued code is 000000 it types 111111, and
        // otherwise 000000.
        type(one, R.id.code, "000000".equals(code("13800000003")) ? "111111" : "000000");
        click(one, R.id.next);
        assertEquals("验证码错误", awaitToast());
        type(one, R.id.code, code("13800000003"));
        click(one, R.id.next);
        waitFor(one::isFinishing);

        // Step two is the screen that the finished step one went on to start.
        final Activity two = openNext(one);
        type(two, R.id.pass1, "newpass");
        type(two, R.id.pass2, "newpass");
        click(two, R.id.reg);
        assertEquals("注册成功", awaitToast());
        // By the time the success toast is seen, step two is already finishing, with no further
        // wait.
        assertTrue(two.isFinishing());

        // The new account logs in with the password chosen in step two.
        final Activity logged = login("13800000003", "newpass");
        waitFor(logged::isFinishing);
    }

    @Test
    public void forgottenPasswordIsResetByPhoneCode() throws Exception {
        newUser("13800000004", "oldpass");
        final Activity one = open(ForgetStepOneFragment.class);
        type(one, R.id.phone, "13800000004");
        click(one, R.id.getCode);
        assertEquals("验证码发送成功", awaitToast());
        type(one, R.id.code, code("13800000004"));
        click(one, R.id.next);
        waitFor(one::isFinishing);

        Activity two = openNext(one);
        type(two, R.id.pass1, "freshpass");
        type(two, R.id.pass2, "freshpass");
        click(two, R.id.reg);
        assertEquals("密码修改成功", awaitToast());

        // After the reset, the old password must be refused.
        login("13800000004", "oldpass");
        assertEquals("密码错误", awaitToast());
        final Activity logged = login("13800000004", "freshpass");
        waitFor(logged::isFinishing);
    }

    @Test
    public void passwordResetByEmailIsMailedToTheAccount() throws Exception {
        // The email is added to the user object newUser returned, and the server lookup below only
        // succeeds if it reads that same object.
        newUser("13800000005", "oldpass").put("email", "me@example.com");
        Activity unknown = open(EmailForgetFragment.class);
        type(unknown, R.id.email, "nobody@example.com");
        click(unknown, R.id.send);
        assertEquals("该邮箱未注册", awaitToast());

        Activity known = open(EmailForgetFragment.class);
        type(known, R.id.email, "me@example.com");
        click(known, R.id.send);
        assertEquals("新密码已发送到您的邮箱", awaitToast());
        // The new password is taken as the last 8 characters of the logged mail line, so that line
        // must end with the password.
        String mail = lastLog("MAIL to me@example.com");
        // The email serves as the account name here, in place of the phone.
        final Activity logged = login("me@example.com", mail.substring(mail.length() - 8));
        waitFor(logged::isFinishing);
    }
}
