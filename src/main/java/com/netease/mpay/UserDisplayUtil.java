package com.netease.mpay;

import java.util.regex.Pattern;

public class UserDisplayUtil {
    private static final Pattern MAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern DIGITS = Pattern.compile("^[0-9]+$");

    /** The name shown in the account list and the welcome row. */
    public static String formatUsername(String username, int channel) {
        return username;
    }

    /** A URS account is a mail address. */
    public static boolean isValidAccount(String account) {
        return MAIL.matcher(account).matches();
    }

    public static boolean isPhoneNumber(String account) {
        return DIGITS.matcher(account).matches();
    }
}
