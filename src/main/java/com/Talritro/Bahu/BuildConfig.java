package com.Talritro.Bahu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
