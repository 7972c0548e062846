/*
 * Stops the test server before logging in, so the request fails at the network and the login
 * screen must report it as a network-unavailable toast.
 */
package com.rl.business;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.fragment.login.LoginFragment;

import org.junit.Test;

public class BusinessTest extends ShopTestBase {

    @Test
    public void anUnreachableServerAnswersOnTheFailureCodeWithNetworkUnavailable() throws Exception {
        server.stop();
        Activity login = open(LoginFragment.class);
        type(login, R.id.account, "13800000001");
        type(login, R.id.pass, "secret1");
        click(login, R.id.login);
        assertEquals("网络不可用", awaitToast());
    }
}
