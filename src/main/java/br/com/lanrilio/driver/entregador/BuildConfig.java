package br.com.lanrilio.driver.entregador;

public final class BuildConfig {
    public static final String APPLICATION_ID = "br.com.lanrilio.driver";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 107;
    public static final String VERSION_NAME = "2.5.7";
}
