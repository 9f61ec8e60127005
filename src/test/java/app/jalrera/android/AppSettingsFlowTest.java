/*
 * Edits the relay's settings, a static JSON object shared by every test, to see how a signed-in
 * session reacts: a notice banner and its dismissal, the groups feature switch, version- and
 * build-gated notices, the update prompt and the manual update check. SETTINGS holds a copy taken
 * when the class loads. restoreSettings writes that copy back after each test, so one test's edits
 * do not reach the next.
 */
package app.jalrera.android;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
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
            // With groups set to false, New group below shows the feature's message.
            settings.getAsJsonObject("features").addProperty("groups", false);
            settings.add("notice", JsonParser.parseString(
                    "{\"id\":\"n1\",\"title\":\"Maintenance tonight\",\"body\":\"The relay restarts at 22:00.\",\"level\":\"info\"}"));
            var host = new TestHost();
            host.signUp("alice");
            host.await("the notice", () -> host.shows("Maintenance tonight"));
            host.tap("Dismiss");
            assertFalse(host.shows("Maintenance tonight"));
            host.activity.newChatButton.performClick();
            host.tap("New group");
            host.await("the groups switch's message", () -> host.shows(FeatureFlag.GROUPS.message));
        } finally {
            // Writes each saved key back into the live object; the finally block runs even when an
            // await fails.
            for (var key : saved.keySet()) settings.add(key, saved.get(key));
        }
    }

    /** Signs in on settings (sequence 2) with this notice and update, and waits until they apply. */
    static TestHost signedInWith(String notice, String update) throws Exception {
        relay.RelayServer.settings.addProperty("sequence", 2);
        relay.RelayServer.settings.add("notice", JsonParser.parseString(notice));
        relay.RelayServer.settings.add("update", JsonParser.parseString(update));
        var host = new TestHost();
        host.signUp("alice");
        // remoteSettings stays null until settings arrive, so it is checked before its sequence is
        // read.
        host.await("the settings", () -> host.activity.remoteSettings != null && host.activity.remoteSettings.sequence() == 2);
        return host;
    }

    /**
     * Copied once when the class loads, before any test edits the live settings.
     */
    static final JsonObject SETTINGS = relay.RelayServer.settings.deepCopy();

    @After
    public void restoreSettings() {
        // Each value is copied again, so later edits to the live settings never change SETTINGS
        // itself.
        for (var key : SETTINGS.keySet()) relay.RelayServer.settings.add(key, SETTINGS.get(key).deepCopy());
    }

    /** The notice banner: a notice for version 5 and up stays off version 1; a minimum supported version of 2 brings up the update prompt. */
    @Test
    public void noticeForNewerVersionsHidesAndMinimumVersionBringsTheUpdatePrompt() throws Exception {
        var host = signedInWith("{\"id\":\"n2\",\"title\":\"New in 5\",\"body\":\"Hi.\",\"level\":\"info\",\"minVersionCode\":5}",
                "{\"latestVersionCode\":2,\"minSupportedVersionCode\":2,\"latestVersionName\":\"1.1.0\"}");
        host.await("the update prompt", () -> host.shows("Update available"));
        // This is checked only after the prompt has appeared, so the settings have already been
        // applied when the notice is found to be absent.
        assertFalse(host.shows("New in 5"));
    }

    /** The notice banner: a notice for the Play build stays off this (direct) build. */
    @Test
    public void noticeForThePlayBuildHides() throws Exception {
        // The update entry is the unchanged original, so only the notice's build field differs
        // from the defaults.
        var host = signedInWith("{\"id\":\"n3\",\"title\":\"Play users\",\"body\":\"Hi.\",\"level\":\"info\",\"build\":\"play\"}",
                SETTINGS.get("update").toString());
        // No await is needed here, because signedInWith has already waited for sequence 2 to be
        // applied.
        assertFalse(host.shows("Play users"));
    }

    @Test
    public void checkForUpdatesReportsUpToDateThenTheNewerRelease() throws Exception {
        // The live update object is edited in place, so the next Check for updates sees the new
        // values.
        var update = relay.RelayServer.settings.getAsJsonObject("update");
        var host = new TestHost();
        host.signUp("carol");
        host.tap("Settings");
        host.tap("Check for updates");
        host.await("the up-to-date toast", () -> "Jalrera is up to date.".equals(ShadowToast.getTextOfLatestToast()));
        // Version 2 is newer than the release just reported as up to date, so the next check
        // offers it.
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
