package com.netease.mpay;

public class UserExt extends User {
    public String displayUsername;

    public UserExt(String devId, String uid, String token, int type, String bindUid, String displayUsername) {
        super(devId, uid, token, type, bindUid);
        this.displayUsername = displayUsername;
    }
}
