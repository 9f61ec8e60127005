package app.jalrera.android;

import java.util.Set;

/** Signed settings that the app fetches, as RemoteSettingsFetcher parses them. */
public final class RemoteSettings {
    private RemoteSettings() {}

    /** {@code disabled} holds the features that are switched off. */
    public record Settings(String keyId, long sequence, long issuedAt, long expiresAt,
                           Set<FeatureFlag> disabled, Notice notice, Update update) {
        /** No settings: every feature on, no notice and no update. */
        public static final Settings NONE = new Settings("", 0, 0, 0, Set.of(), null, null);
    }

    /** A banner for the builds in {@code channel} with a version code in minVersion..maxVersion. */
    public record Notice(String id, String title, String body, boolean important, String path,
                         BuildChannel channel, int minVersion, int maxVersion) {}

    public record Update(int latest, String name, int minSupported) {}
}
