package jp.co.belnevio.busters;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
