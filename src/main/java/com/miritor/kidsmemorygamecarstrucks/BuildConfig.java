package com.miritor.kidsmemorygamecarstrucks;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
