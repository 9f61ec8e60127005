package app.jalrera.android;

/** App releases offered by the update host. */
public final class AppUpdates {
    /** The version code of this build, as the manifest gives it. */
    public static final int VERSION_CODE = 1;

    private AppUpdates() {}

    /** Where the signed settings, the admin identity and the releases are fetched; the property jalrera.ota overrides it. */
    public static String otaBase() {
        return System.getProperty("jalrera.ota", "https://updates.example/ota/");
    }

    public record Release(int versionCode, String versionName, String apkUrl) {}
}
