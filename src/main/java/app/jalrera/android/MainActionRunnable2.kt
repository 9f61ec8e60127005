/*
 * Carries out one of the account and session actions for a ChatSession, chosen by an integer kind.
 * Some kinds act right away, such as sharing, opening screens or launching the photo picker.
 * Others only build a confirmation dialog whose listener does the real work, or queue background
 * tasks with follow-up consumers through runTask. Several kinds first check that the given session
 * is still the activity's current or syncing one, so actions queued for an older session do
 * nothing.
 */
package app.jalrera.android

import android.content.Intent
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia

import java.util.concurrent.atomic.AtomicReference

// Runs one of several session actions on the main activity, selected by kind.
class MainActionRunnable2(
    val kind: Int,
    val session: ChatSession,
    val activity: MainActivity
) : Runnable {
    override fun run() {
        when (kind) {
            // Opens a share chooser whose plain-text body is the account handle prefixed with "@".
            0 -> activity.startActivity(Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "@${session.account.handle()}"),
                "Jalrera username"
            ))
            1 -> {
                // The account's user id is stored on the activity before the picker opens.
                activity.profilePhotoUserId = session.account.userId()
                activity.dismissTransientUi()
                val launcher = activity.photoPickerLauncher
                val initialMediaType = PickVisualMedia.ImageAndVideo
                val maxItems = PickVisualMediaRequest().maxItems
                val pickerOption = PickVisualMedia.DefaultTab.PhotosTab
                val mediaType = PickVisualMedia.ImageOnly
                val request = PickVisualMediaRequest.Builder()
                request.setMediaType(initialMediaType)
                request.setMaxItems(PickVisualMediaRequest().maxItems)
                request.setDefaultTab(pickerOption)
                // Later setters replace earlier ones, so the built request is image-only, opens on
                // the photos tab, and uses the default item limit.
                request.setMediaType(mediaType)
                request.setMaxItems(maxItems)
                request.setDefaultTab(pickerOption)
                launcher.launch(request.build())
            }
            // The block-list task's result is passed to both a MainActivityTask2 and a
            // ResultConsumer.
            2 -> activity.runTask(
                BlockListTask(session.blockList, 1),
                MainActivityTask2(activity, 1),
                ResultConsumer(activity, 2)
            )
            3 -> activity.showSession(session, null, 0)
            // Kinds 4 and 5 run the same store task, differing only in its flag (1 versus 0), and
            // both finish with MainActivityTask2 mode 6.
            4 -> activity.runTask(ChatStoreTask(session.secureStore, 1), MainActivityTask2(activity, 6))
            5 -> activity.runTask(ChatStoreTask(session.secureStore, 0), MainActivityTask2(activity, 6))
            // This runs only when the ended session is still the current one, so an expiry notice
            // for a replaced session is dropped silently.
            6 -> if (activity.session === session) {
                activity.dismissTransientUi()
                activity.setBusy(false)
                activity.showMessage("Your session ended. Sign in again to continue; your chats are still on this phone.")
            }
            7 -> {
                val blocked = session.blockList.blockedIds()
                // An empty block list shows a message instead of an empty dialog.
                if (blocked.isEmpty()) {
                    activity.showMessage("No blocked accounts.")
                } else {
                    // Each blocked id is turned into a display string by ValueMapper(19), in the
                    // order blockedIds returns them.
                    val names = blocked.stream().map(ValueMapper(19)).toArray(StringArrayFactory(2) as java.util.function.IntFunction<Array<String>>)
                    val builder = DialogBuilder(activity)
                    builder.title = "Blocked accounts"
                    // The listener receives the same blocked collection used to build the labels,
                    // so item positions match.
                    val listener = DialogClickListener2(activity, session, blocked, 4)
                    builder.items = names
                    builder.checkedItem = -1
                    builder.listener = listener
                    builder.setNegativeButton("Close", null)
                    activity.showDialog(AlertDialogWrapper(builder))
                }
            }
            8 -> {
                activity.dismissTransientUi()
                val builder = DialogBuilder(activity)
                builder.title = "Remove profile photo?"
                builder.setNegativeButton("Cancel", null)
                // Removal happens only when the user presses Remove, through the
                // AccountDialogListener action 2.
                builder.setPositiveButton("Remove", AccountDialogListener(2, session, activity))
                activity.showDialog(AlertDialogWrapper(builder))
            }
            9 -> {
                // The same reference is passed to both tasks, tying the account fetch to the
                // backup result step.
                val reference = AtomicReference<Any?>()
                activity.runTask(
                    AccountFetchTask(reference, session, 1),
                    BackupResultTask(activity, session, reference, 1)
                )
            }
            10 -> activity.openSessionDetails(session)
            11 -> {
                activity.dismissTransientUi()
                activity.showSessionPanel(session, true)
            }
            12 -> activity.refreshSession(session, false)
            13 -> {
                activity.dismissTransientUi()
                val builder = DialogBuilder(activity)
                builder.title = "Turn off backup?"
                builder.message = "The encrypted backup is deleted from the Jalrera server and this phone forgets the recovery key. Your contacts on this phone are not changed. You will not be able to restore from the deleted backup."
                builder.setNegativeButton("Cancel", null)
                // Turning backup off is deferred to AccountDialogListener action 1 and runs only
                // when the user confirms.
                builder.setPositiveButton("Turn off", AccountDialogListener(1, session, activity))
                activity.showDialog(AlertDialogWrapper(builder))
            }
            // The sync flag is cleared only if this session is the one marked as syncing.
            14 -> if (activity.syncingSession === session) {
                activity.syncInProgress = false
            }
            // Resuming requires both that the session is still current and that the activity is in
            // the foreground.
            15 -> if (activity.session === session && activity.isInForeground) {
                activity.resumeSession()
            }
            else -> if (activity.session === session) {
                activity.refreshScreen(5)
            }
        }
    }
}
