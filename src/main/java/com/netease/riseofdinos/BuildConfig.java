package com.netease.riseofdinos;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
