package onix.ep.inspection.gst10;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
