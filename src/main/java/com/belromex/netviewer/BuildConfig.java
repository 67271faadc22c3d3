package com.belromex.netviewer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
