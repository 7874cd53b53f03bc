package com.brineria.stateflags;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
