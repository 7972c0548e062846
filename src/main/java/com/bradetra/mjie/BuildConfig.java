package com.bradetra.mjie;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
