package com.netease.mpay;

/**
 * Server settings. MpayApi's constructor chooses baseUrl, skrillUrl, sandbox and Server.host from the
 * environment and region; the system properties "mpay.baseUrl" and "mpay.skrillUrl", when set, win.
 */
public class AppConfig {
    // API root, absolute with a host and without a trailing "/".
    public static String baseUrl;

    // Picks the "_sandbox" preference files (AccountStore).
    public static boolean sandbox;

    // The Skrill payment page (GameApiClient.getPaymentSessionId, SkrillPaymentFragment).
    public static String skrillUrl;

    public static class Server {
        // Host of the mobile register pages that open inside the account page.
        public static String host;
    }
}
