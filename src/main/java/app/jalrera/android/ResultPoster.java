/*
 * Runnable that carries a result to MainActivity, with the meaning of flag chosen by kind. Kind 0
 * starts the inverse of a peer's current mute state, kind 1 stores fetched remote settings, and
 * any other kind records the result of an update check. The second constructor always builds kind
 * 1.
 */
package app.jalrera.android;

import common.HeaderRecordBase;

public final class ResultPoster implements Runnable {
  public final int kind;
  public final MainActivity activity;
  public final Object payload;
  public final boolean flag;

  public ResultPoster(MainActivity activity, Object payload, boolean flag, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.payload = payload;
    this.flag = flag;
  }

  public ResultPoster(MainActivity activity, boolean flag, RemoteSettings.Settings payload) {
    kind = 1;
    this.activity = activity;
    this.flag = flag;
    this.payload = payload;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0: {
        MainActivity activity = this.activity;
        ChatEngine.Peer peer = (ChatEngine.Peer) payload;
        // flag holds the current mute state. Example: flag true gives next false, so PeerTask
        // unmutes and ActivityTask kind 2 then shows Unmuted.
        boolean next = !flag;
        ChatSession session = activity.session;
        if (session == null || !activity.active) return;
        activity.runTask(new PeerTask(session, peer, next, 3), new ActivityTask(activity, next, 2));
      }
        return;
      case 1: {
        MainActivity activity = this.activity;
        boolean silent = this.flag;
        RemoteSettings.Settings result = (RemoteSettings.Settings) payload;
        // The loading flag is cleared before the destroyed check, so it is reset even when the
        // result is dropped.
        activity.loadingSettings = false;
        if (activity.isDestroyed()) return;
        // Settings are stored and applied only when silent is true; otherwise this result is
        // discarded.
        if (silent) {
          activity.remoteSettings = result;
          activity.applyRemoteSettings();
        }
      }
        return;
      default: {
        MainActivity activity = this.activity;
        AppUpdates.Release release = (AppUpdates.Release) payload;
        boolean manual = this.flag;
        if (activity.isDestroyed()) return;
        activity.checkingForUpdates = false;
        activity.availableRelease = release;
        // A manual check that finds no release on an active activity gets the up-to-date toast.
        // Every other case, including automatic checks with no release, goes to onUpdateChecked.
        if (manual && release == null && activity.active) {
          activity.showToast("Jalrera is up to date.");
        } else {
          activity.onUpdateChecked(manual);
        }
      }
        return;
    }
  }
}
