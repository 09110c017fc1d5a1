package id.co.pelsabex.smileebrochure;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
