/*
 * Drives GameApiClient through one device registration, then through calls that the local
 * MpayServer answers with errors, and checks which exception kind each call yields. Each test
 * first launches the game and then starts the server, and only after that builds a client for game
 * id g1. The failure helper runs a call and hands back its ApiException. kindOf folds the
 * exception's flags into one number so each case is a single assertEquals.
 */
package com.netease.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import com.netease.mpay.stub.MpayServer;
import com.netease.mpay.widget.ByteUtils;
import com.netease.mpay.widget.R;
import com.netease.riseofdinos.DinoLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GameApiClient against the server stand-in: error-code mapping, unreachable server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private MpayServer server;
    private Context context;
    private GameApiClient api;

    @Before
    public void setUp() {
        DinoLauncher.launch(); // the game's MpayApi points the client at the server
        server = MpayServer.start();
        context = RuntimeEnvironment.getApplication();
        api = new GameApiClient(context, "g1");
    }

    private GameApiClient.DeviceInfo device() throws Exception {
        // Every later call that needs a device id and key takes them from this registration.
        return api.registerDevice(1, "00:11:22:33:44:55", "Pixel", 35, "480x800", "");
    }

    /** The password as UrsLoginPage sends it: hex of the digest of its GBK bytes. */
    private static String sent(String password) throws Exception {
        return ByteUtils.toHexString(ByteUtils.digest(password.getBytes("GBK")));
    }

    private static int kindOf(GameApiClient.ApiException e) {
        // The flags are tried in the order 2, 4, 5, 6, 7 and the first one set wins. An exception
        // with none of them set gives 0, which is what the wrong-password case expects.
        return e.isKind2() ? 2 : e.isKind4() ? 4 : e.isKind5() ? 5 : e.isKind6() ? 6 : e.isKind7() ? 7 : 0;
    }

    private interface Call {
        void run() throws Exception;
    }

    private static GameApiClient.ApiException failure(Call call) throws Exception {
        try {
            call.run();
        } catch (GameApiClient.ApiException e) {
            return e;
        }
        // Reached only when the call returned normally. fail throws, so the null return after it
        // never runs; it is there because the method must return a value.
        fail("no ApiException");
        return null;
    }

    @Test
    public void serverErrorsMapToKinds() throws Exception {
        GameApiClient.DeviceInfo dev = device();
        // unknown device 1311 -> 2 (the caller re-registers); unknown guest udid 1312 -> 5
        assertEquals(2, kindOf(failure(() -> api.guestLogin("no-such-device", dev.key, null))));
        assertEquals(5, kindOf(failure(() -> api.guestLogin(dev.id, dev.key, "no-such-udid"))));
        // wrong password: kind 0 carrying the server's reason
        server.createAccount("carol@mail.example", "right");
        // registerUser acts as the password login here. The account exists with password "right",
        // so the digest of "wrong" is refused.
        GameApiClient.ApiException wrong = failure(() -> api.registerUser(dev.id, dev.key, "carol@mail.example", sent("wrong"), "", -1));
        assertEquals(0, kindOf(wrong));
        assertEquals("wrong username or password", wrong.getErrorMessage());
        // unknown account 1200, or a valid token under another name -> false for checkUser
        assertFalse(api.checkUser("no-such-user", dev.id, "dead", null, 2));
        // The same call with the right digest succeeds and yields carol's user id and token, which
        // the next line checks under a different name.
        GameApiClient.LoginUser carol = api.registerUser(dev.id, dev.key, "carol@mail.example", sent("right"), "", 2);
        assertFalse(api.checkUser(carol.userId, dev.id, carol.token, "bob@mail.example", 1));
        // a guest bound to Facebook 1314 -> 6
        GameApiClient.GuestUser guest = api.guestLogin(dev.id, dev.key, null);
        // Binding the guest's user id and token to a Facebook account changes how the server
        // answers a later guest login with that udid.
        api.loginWithFacebookToken(dev.id, "fb-2", "fb-token", guest.userId, guest.token);
        assertEquals(6, kindOf(failure(() -> api.guestLogin(dev.id, dev.key, guest.udid))));
    }

    @Test
    public void unreachableServerGivesTheNetworkMessage() throws Exception {
        DinoLauncher.onWifi();
        server.setOffline(true);
        try {
            // With Wi-Fi reported up and the server offline, the expected message is the
            // server-read error string taken from resources.
            assertEquals(context.getString(R.string.netease_mpay__login_network_err_server_read),
                    failure(() -> api.fetchGameConfig()).getErrorMessage());
        } finally {
            // Clears the offline switch even when the assertion throws, so no later use of the
            // server finds it refusing.
            server.setOffline(false);
        }
    }
}
