package com.belbezo.fantaxi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
