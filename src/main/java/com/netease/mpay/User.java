package com.netease.mpay;

public class User {
    public String devId;
    public String uid;
    public String token;
    public int type;
    public String originGuestUid;

    public User(String devId, String uid, String token, int type, String originGuestUid) {
        this.devId = devId;
        this.uid = uid;
        this.token = token;
        this.type = type;
        this.originGuestUid = originGuestUid;
    }
}
