/*
 * Robolectric tests for how the account store and the guest udid store persist data. A shared
 * helper writes one record of each kind: an account entry, device info, a server config and a
 * udid. The tests then build new store objects and read the records back. One test checks that
 * every value round-trips. The other checks that a changed stored string yields defaults, that
 * records written under one IMEI read as absent under another, and that they become readable again
 * once the first IMEI returns.
 */
package com.netease.mpay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.netease.mpay.widget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The account store and the guest udid store. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Sixteen fixed bytes are saved as the device's raw data and compared byte for byte on read,
     * so any change to them in storage fails the round-trip.
     */
    private static final byte[] DEVICE_KEY = "0123456789abcdef".getBytes();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting READ_PHONE_STATE lets app code read the device id that setImei puts on the
        // TelephonyManager shadow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void setImei(String imei) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /**
     * Every value written here is one the tests assert on after reading back, so changing a value
     * means changing its assertion too.
     */
    private void storeAccountDeviceConfigAndUdid() {
        AccountStore store = new AccountStore(app);
        store.saveEntry("uid-1", "player@example.com", "token-1", 1, null, true, true);
        store.saveDevInfo("device-1", DEVICE_KEY, "device-token", "urs-device");
        AccountStore.ServerConfig config = new AccountStore.ServerConfig();
        config.loginGuestEnabled = false;
        config.registerMobileEnabled = true;
        config.forumStatus = 3;
        config.forumUrl = "http://forum.example/";
        config.expireTime = 1234567L;
        store.saveServerConfig(config);
        PreferenceStore.AccountEntry udid = new PreferenceStore.AccountEntry();
        udid.key = "game-1";
        udid.value = "udid-42";
        new PreferenceStore(app).saveEntry(udid);
    }

    @Test
    public void accountsDeviceConfigAndGuestUdidSurviveARestart() {
        // No IMEI on this device: the key comes from the empty id.
        storeAccountDeviceConfigAndUdid();

        // A new store object stands in for a restart: its values can only come from what the
        // earlier instances persisted.
        AccountStore reopened = new AccountStore(app);
        AccountStore.AccountEntry entry = reopened.getLoggedInEntry();
        assertEquals("uid-1", entry.accountId);
        assertEquals("token-1", entry.token);
        AccountStore.DevInfo device = reopened.getDevInfo();
        assertEquals("device-1", device.account);
        assertArrayEquals(DEVICE_KEY, device.rawData);
        AccountStore.ServerConfig config = reopened.getServerConfig();
        assertFalse(config.loginGuestEnabled);
        assertTrue(config.registerMobileEnabled);
        assertEquals(3, config.forumStatus);
        assertEquals("http://forum.example/", config.forumUrl);
        assertEquals(1234567L, config.expireTime);
        assertEquals("udid-42", new PreferenceStore(app).getEntry("game-1").value);
    }

    @Test
    public void aTamperedOrForeignRecordIsUnreadable() {
        setImei("356938035643809");
        storeAccountDeviceConfigAndUdid();

        // One changed digit inside the stored config: the digest no longer matches, defaults come back.
        SharedPreferences extra = app.getSharedPreferences(
                app.getString(R.string.netease_mpay__extra_shared_preference_file_key), Context.MODE_PRIVATE);
        char[] text = extra.getString("config", "").toCharArray();
        int i = text.length / 2;
        // This flips the middle character so it always differs: a '0' becomes '1', and anything
        // else becomes '0'. For a 40-character value, the character at index 20 changes.
        text[i] = text[i] == '0' ? '1' : '0';
        extra.edit().putString("config", new String(text)).commit();
        AccountStore.ServerConfig config = new AccountStore(app).getServerConfig();
        // Both checks expect defaults rather than the saved true and 1234567, which shows the
        // altered config was rejected as a whole.
        assertFalse(config.registerMobileEnabled);
        assertEquals(0L, config.expireTime);

        // The same records read with another device's id: the derived key differs.
        setImei("990000862471854");
        AccountStore foreign = new AccountStore(app);
        assertNull(foreign.getDevInfo());
        assertTrue(foreign.getAccount().entries.isEmpty());
        assertNull(new PreferenceStore(app).getEntry("game-1"));

        // On the writing device's id again, the untouched records read back, so the foreign reads
        // neither removed nor rewrote them.
        setImei("356938035643809");
        assertEquals("device-1", new AccountStore(app).getDevInfo().account);
        assertEquals("udid-42", new PreferenceStore(app).getEntry("game-1").value);
    }
}
