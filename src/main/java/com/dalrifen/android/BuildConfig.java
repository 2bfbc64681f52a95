package com.dalrifen.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
