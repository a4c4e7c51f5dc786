package com.example.tjgym;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
