package relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.jalrera.android.FeatureFlag;
import app.jalrera.android.RemoteSettingsFetcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import okhttp3.OkHttpClient;
import org.junit.Test;

/** The relay stand-in's settings.json verifies with the key that ships in res/raw/ota_keys. */
public class RelayServerTest {
    @Test
    public void settingsAreSignedWithTheShippedKey() throws Exception {
        String url = RelayServer.start();
        var keys = RemoteSettingsFetcher.Companion.parseKeyList(Files.readString(Path.of("src/main/res/raw/ota_keys")));
        try (var fetcher = new RemoteSettingsFetcher(new OkHttpClient(), url + "/ota/settings.json")) {
            var settings = RemoteSettingsFetcher.Companion.parseSettings(fetcher.fetch(), keys, System.currentTimeMillis());
            assertEquals(Set.of(), settings.disabled());
            assertNull(settings.notice());
            assertEquals(1, settings.update().latest());
        }
    }
}
