package app.jalrera.android;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Asks the update host, beside the signed settings, for the newest release. */
public final class UpdateClient implements AutoCloseable {
    public final OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();

    /** The newest release that runs on {@code sdk} when it is newer than this build, else null. */
    public AppUpdates.Release fetchRelease(int sdk) throws IOException {
        var request = new Request.Builder().url(AppUpdates.otaBase() + "release.json?sdk=" + sdk)
                .header("Accept", "application/json").header("Cache-Control", "no-store").build();
        try (var response = client.newCall(request).execute()) {
            // 404: no release for this SDK level.
            if (response.code() == 404) return null;
            if (response.code() != 200) throw new IOException("Updates unavailable");
            var release = new Gson().fromJson(response.body().string(), AppUpdates.Release.class);
            return release.versionCode() > AppUpdates.VERSION_CODE ? release : null;
        }
    }

    @Override
    public void close() {
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
    }
}
