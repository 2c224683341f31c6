package game.sec.com.launcher;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.sec.game.sgamepad";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "SGamepad";
    public static final int VERSION_CODE = 10149;
    public static final String VERSION_NAME = "1.01.49";
}
