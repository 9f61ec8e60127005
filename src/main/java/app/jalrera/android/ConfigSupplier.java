/*
 * Builds a new object on each get call, selected by kind. Kind 0 returns a missing-member error
 * value and kind 1 a configured OkHttpClient. Kind 2 and any other kind return a
 * RemoteSettingsFetcher on a default client, for settings.json or admin-identity.json under the
 * OTA base. Nothing is cached, so every call creates a separate client.
 */
package app.jalrera.android;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class ConfigSupplier implements Supplier {
    public final int kind;

    public ConfigSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 0:
                return GroupChat.Snapshot.missingMemberError();
            case 1: {
                // This client speaks only HTTP/1.1 and follows no redirects of either kind. It
                // allows 10 s to connect, 20 s for reads and 30 s for writes.
                var builder = new OkHttpClient.Builder();
                Object[] protocols = {Protocol.HTTP_1_1};
                ArrayList list = new ArrayList<>(1);
                Object protocol = protocols[0];
                Objects.requireNonNull(protocol);
                list.add(protocol);
                builder.protocols(Collections.unmodifiableList(list));
                builder.followRedirects(false);
                builder.followSslRedirects(false);
                TimeUnit unit = TimeUnit.SECONDS;
                builder.connectTimeout(10L, unit);
                builder.readTimeout(20L, unit);
                builder.writeTimeout(30L, unit);
                return builder.build();
            }
            case 2:
                return new RemoteSettingsFetcher(new OkHttpClient(), AppUpdates.otaBase() + "settings.json");
            default: {
                var client = new OkHttpClient();
                return new RemoteSettingsFetcher(client, AppUpdates.otaBase() + "admin-identity.json");
            }
        }
    }
}
