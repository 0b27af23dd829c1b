package com.rentero.ninepmglobal;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
