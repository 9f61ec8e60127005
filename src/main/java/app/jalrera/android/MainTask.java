/*
 * Executes one of fifteen actions chosen by kind. The fields first and second hold that action's
 * two arguments, and each case casts them to the types it expects, so a mismatched pair throws
 * ClassCastException. Kinds 0 and 13 post a follow-up task carrying their result to
 * activity.handler, and kind 6 reports back to the backup service. The other kinds act directly on
 * MainActivity, a dialog, a field, a future, the clipboard, a scroller or a sharing service.
 */
package app.jalrera.android;

import android.os.CancellationSignal;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

/** Runs one of several tasks for the app's activity and services, chosen by kind. */
public final class MainTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public MainTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        final int kind = this.kind;
        final Object first = this.first;
        final Object second = this.second;
        switch (kind) {
            case 0:   {
                    final MainActivity activity = (MainActivity) first;
                    final EnvelopeStore remoteSettingsStore = (EnvelopeStore) second;
                    Map configuredKeys;
                    // Reads the whole raw key resource into memory. Any failure while reading or
                    // parsing falls back to an empty key map instead of aborting.
                    try (InputStream stream =
                            activity.getResources().openRawResource(R.raw.ota_keys)) {
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = stream.read(buffer)) > 0) {
                            output.write(buffer, 0, read);
                        }
                        configuredKeys = RemoteSettingsFetcher.parseKeyList(
                                new String(output.toByteArray(), StandardCharsets.UTF_8));
                    } catch (Exception ignored) {
                        configuredKeys = Collections.emptyMap();
                    }
                    final long checkedAt = System.currentTimeMillis();
                    final var preferences = remoteSettingsStore.prefs;
                    // With no stored envelope, the settings are RemoteSettings.Settings.NONE and
                    // nothing is parsed.
                    final String stored = preferences.getString("envelope", null);
                    final RemoteSettings.Settings settings;
                    if (stored == null) {
                        settings = RemoteSettings.Settings.NONE;
                    } else {
                        RemoteSettings.Settings parsed;
                        try {
                            // The stored envelope is parsed against the configured keys at
                            // checkedAt. Only NetworkIOException is caught here, so any other
                            // exception leaves run without posting anything.
                            parsed = RemoteSettingsFetcher.parseSettings(
                                    stored.getBytes(StandardCharsets.UTF_8),
                                    configuredKeys,
                                    checkedAt);
                            // Envelopes issued before this time are dropped and a new check is forced.
                            if (parsed.issuedAt() < 1792218486339L) {
                                // apply writes in the background; parsed is replaced by NONE right
                                // away, so this run does not wait for the write.
                                preferences.edit()
                                        .remove("envelope")
                                        .putLong("last-check", 0L)
                                        .apply();
                                parsed = RemoteSettings.Settings.NONE;
                            }
                        } catch (NetworkIOException ignored) {
                            parsed = RemoteSettings.Settings.NONE;
                        }
                        settings = parsed;
                    }
                    // The key map and the resulting settings are handed to activity.handler as
                    // MainActivityTask kind 1.
                    activity.handler.post(new MainActivityTask(activity,
                            configuredKeys, settings, 1));
                    break;
                }
            case 1:   {
                    final MainActivity activity = (MainActivity) first;
                    final GroupChat.Member current = (GroupChat.Member) second;
                    // Closes the current dialog before opening the member's contact by handle.
                    activity.closeDialog();
                    activity.openContactByHandle(current.handle());
                    break;
                }
            case 2:   {
                    final Ui.Field field = (Ui.Field) first;
                    final Runnable onSave = (Runnable) second;
                    // The field is re-enabled before onSave runs. The "Saved" helper text appears
                    // only if onSave returns without throwing.
                    field.layout().setEnabled(true);
                    onSave.run();
                    field.layout().setHelperText("Saved");
                    break;
                }
            case 3:   {
                    final MainActivity activity = (MainActivity) first;
                    final GroupChat.Conversation conversation = (GroupChat.Conversation) second;
                    activity.closeDialog();
                    // Switches the activity to this group, leaves search mode and schedules a
                    // redraw.
                    activity.activeGroupId = conversation.id();
                    activity.setSearching(false);
                    activity.scheduleRender();
                    break;
                }
            case 4:   {
                    final MainActivity activity = (MainActivity) first;
                    final ChatEngine.Entry entry = (ChatEngine.Entry) second;
                    // This one-slot holder is created first so that the Report action, which is
                    // built before the dialog exists, can reach the dialog once slot 0 is filled
                    // below.
                    final AlertDialogWrapper[] dialogHolder = new AlertDialogWrapper[1];
                    ViewGroup root =
                        activity.newColumn();
                    Runnable reportEntryAction = new MainActivityTask(activity, dialogHolder, entry, 9);
                    root.addView(
                        activity.menuItem(
                            R.drawable.ic_circle_alert,
                            "Report",
                            activity.alertColor,
                            reportEntryAction));
                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.title = "More";
                    builder.customView = root;
                    builder.setNegativeButton("Cancel", null);
                    dialogHolder[0] = new AlertDialogWrapper(builder);
                    activity.showDialog(dialogHolder[0]);
                    break;
                }
            case 5:   {
                    final ChatSession session = (ChatSession) first;
                    final UUID id = (UUID) second;
      try {
        // Throwing here only leads to the empty catch. With no account or an unknown conversation,
        // nothing is marked, and any failure from the transaction is dropped the same way.
        if (session.account == null || !session.hasConversation(id)) {
          throw new SecurityException("Chat is unavailable");
        }
        session.vault.transaction(new ChatMarkOperation(session, false, id, 2));
      } catch (Exception ignored) {
      }
                    break;
                }
            case 6:   {
                    final BackupService service = (BackupService) first;
                    final BackupUploader uploader = (BackupUploader) second;
                    // The user id is read before upload, so both outcome markers use the same id.
                    final UUID backupId = uploader.userId;
      try {
        uploader.upload();
        AppHelpers.markBackupSuccess(
            service, backupId, System.currentTimeMillis());
      } catch (Exception ignored) {
        AppHelpers.markBackupFailed(
            service, backupId);
      } finally {
        // This runs after either outcome, closing the uploader and then ending the backup on the
        // service.
        uploader.close();
        service.finishBackup();
      }
                    break;
                }
            case 7:   {
                    final CompletableFuture<Boolean> completion = (CompletableFuture<Boolean>) first;
                    final CancellationSignal cancellation = (CancellationSignal) second;
                    // complete returns true only for the call that actually finishes the future.
                    // So cancellation is signalled once, and not when the future already has a
                    // result.
                    if (completion.complete(Boolean.FALSE)) {
                        cancellation.cancel();
                    }
                    break;
                }
            case 8:   {
                    final MainActivity activity = (MainActivity) first;
                    final Runnable inner = (Runnable) second;
                    // The pending count drops before inner runs, so inner sees the updated count,
                    // and the drop happens even if inner throws.
                    activity.pendingTasks.decrementAndGet();
                    inner.run();
                    break;
                }
            case 9:   {
                    final MainActivity activity = (MainActivity) first;
                    final AtomicReference<java.util.UUID> ownerHolder = (AtomicReference<java.util.UUID>) second;
                    activity.closeDialog();
                    // Works like kind 3, but the group id comes from a holder and the group is
                    // also marked as seen.
                    activity.activeGroupId = ownerHolder.get();
                    activity.setSearching(false);
                    activity.markGroupSeen(ownerHolder.get());
                    activity.scheduleRender();
                    break;
                }
            case 10:   {
                    final android.content.Context context = (MainActivity) first;
                    final String bodyText = (String) second;
                    android.content.ClipboardManager clipboard =
                        (android.content.ClipboardManager) context.getSystemService(
                            android.content.Context.CLIPBOARD_SERVICE);
                    // A null text or a missing clipboard service makes this a no-op.
                    if (bodyText != null && clipboard != null) {
                        android.content.ClipData clip =
                            android.content.ClipData.newPlainText("Message", bodyText);
                        // From Android 13 on, the clip is flagged as sensitive so the system keeps
                        // its content out of its clipboard preview.
                        if (android.os.Build.VERSION.SDK_INT
                                >= android.os.Build.VERSION_CODES.TIRAMISU) {
                            android.os.PersistableBundle sensitive = new android.os.PersistableBundle();
                            sensitive.putBoolean(
                                    android.content.ClipDescription.EXTRA_IS_SENSITIVE, true);
                            clip.getDescription().setExtras(sensitive);
                        }
                        clipboard.setPrimaryClip(clip);
                        // Android 13 and later show their own copy confirmation, so the toast is
                        // shown only on older versions.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
                            android.widget.Toast.makeText(
                                    context, "Copied", android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            case 11:   {
                    final MainActivity activity = (MainActivity) first;
                    final ScrollView scroller = (ScrollView) second;
                    // Skips when the activity has since switched to another scroller or when the
                    // scroller holds no child yet.
                    if (activity.messageScroll != scroller || scroller.getChildCount() == 0) {
                        break;
                    }
                    // Scrolling to the child's height moves to the bottom; the scroll view clamps
                    // any overshoot.
                    scroller.scrollTo(0, scroller.getChildAt(0).getHeight());
                    break;
                }
            case 12:   {
                    final MainActivity activity = (MainActivity) first;
                    final AlertDialogWrapper resultDialog = (AlertDialogWrapper) second;
                    // Dismisses the result dialog, leaves search mode and redraws.
                    resultDialog.dismiss();
                    activity.setSearching(false);
                    activity.scheduleRender();
                    break;
                }
            case 13:   {
                    final MainActivity activity = (MainActivity) first;
                    final byte[] remaining = (byte[]) second;
                    boolean saved;
                    // The image bytes are wiped in finally whether or not the save succeeded. The
                    // outcome goes to the handler as ActivityTask kind 3.
                    try {
                        AppHelpers.saveToGallery(activity, remaining);
                        saved = true;
                    } catch (Exception ignored) {
                        saved = false;
                    } finally {
                        Arrays.fill(remaining, (byte) 0);
                    }
                    activity.handler.post(new ActivityTask(
                            activity, saved, 3));
                    break;
                }
            default:   {
                    final PhotoSharingService service = (PhotoSharingService) first;
                    final String reason = (String) second;
                    try {
                        final ShareSession shareSession = service.shareSession;
                        if (shareSession != null) {
                            // Locking the share session makes setting the close reason and closing
                            // one step, as seen by other code that locks it.
                            synchronized (shareSession) {
                                shareSession.closeReason = reason;
                                shareSession.close();
                            }
                        }
                    } finally {
                        // This runs even if closing throws: it removes the notification along with
                        // the foreground state and stops the service.
                        service.stopForeground(android.app.Service.STOP_FOREGROUND_REMOVE);
                        service.stopSelf();
                    }
                    break;
                }
        }
    }
}
