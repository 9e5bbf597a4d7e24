package com.braribex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
