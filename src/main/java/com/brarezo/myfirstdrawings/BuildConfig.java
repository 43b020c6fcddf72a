package com.brarezo.myfirstdrawings;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
