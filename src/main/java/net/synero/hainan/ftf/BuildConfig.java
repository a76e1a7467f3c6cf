package net.synero.hainan.ftf;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
