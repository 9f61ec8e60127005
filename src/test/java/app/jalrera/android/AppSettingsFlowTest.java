package app.jalrera.android;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Remote settings, updates and the legal pages, driven through MainActivity's screens. */
// A plain Application: JalreraApplication would bind WorkManager's singleton to this test's context.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppSettingsFlowTest {
    @Test
    public void licencePageShowsTheAgplText() throws Exception {
        var host = new TestHost();
        host.tap("License");
        host.await("the licence dialog", () -> host.shows("GNU AGPL v3"));
        assertTrue(host.texts().stream().anyMatch(t -> t.startsWith("GNU AFFERO GENERAL PUBLIC LICENSE")));
    }

    @Test
    public void signedSettingsShowTheNoticeAndTurnGroupsOff() throws Exception {
        var settings = relay.RelayServer.settings;
        var saved = settings.deepCopy();
        try {
            settings.addProperty("sequence", 2);
            settings.getAsJsonObject("features").addProperty("groups", false);
            settings.add("notice", JsonParser.parseString(
                    "{\"id\":\"n1\",\"title\":\"Maintenance tonight\",\"body\":\"The relay restarts at 22:00.\",\"level\":\"info\"}"));
            var host = new TestHost();
            host.signUp("alice");
            host.await("the notice", () -> host.shows("Maintenance tonight"));
            host.activity.newChatButton.performClick();
            host.tap("New group");
            host.await("the groups switch's message", () -> host.shows(FeatureFlag.GROUPS.message));
        } finally {
            for (var key : saved.keySet()) settings.add(key, saved.get(key));
        }
    }

    @Test
    public void checkForUpdatesReportsUpToDateThenTheNewerRelease() throws Exception {
        var update = relay.RelayServer.settings.getAsJsonObject("update");
        var host = new TestHost();
        host.signUp("carol");
        host.tap("Settings");
        host.tap("Check for updates");
        host.await("the up-to-date toast", () -> "Jalrera is up to date.".equals(ShadowToast.getTextOfLatestToast()));
        update.addProperty("latestVersionCode", 2);
        update.addProperty("latestVersionName", "1.1.0");
        try {
            host.tap("Check for updates");
            host.await("the update dialog", () -> host.shows("Update available"));
            assertEquals("https://app-downloads.example/jalrera-1.1.0.apk", host.activity.availableRelease.apkUrl());
        } finally {
            update.addProperty("latestVersionCode", 1);
            update.addProperty("latestVersionName", "1.0.0");
        }
    }
}
