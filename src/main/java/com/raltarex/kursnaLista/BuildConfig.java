package com.raltarex.kursnaLista;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.raltarex.kursnaLista";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 23;
    public static final String VERSION_NAME = "1.23";
}
