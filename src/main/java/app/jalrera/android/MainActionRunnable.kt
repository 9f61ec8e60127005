/*
 * Runs one of many main-screen actions on the activity, chosen by actionId, so a single Runnable
 * class can serve as a click handler or a posted task. Most branches read the activity's session,
 * chatList and selectedConversationIds, return silently when a precondition fails, and otherwise
 * build a dialog with DialogBuilder and AlertDialogWrapper or hand the work to a task. The
 * photo-session branch makes API calls and reports back by posting tasks to activity.handler with
 * the view generation captured at its start. Branch 15 posts another instance with id 21 to raise
 * the keyboard after focusing the input.
 */
package app.jalrera.android

import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ScrollView
import java.util.Arrays
import java.util.Base64
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import com.google.android.material.checkbox.MaterialCheckBox

/**
 * actionId is fixed at construction. Any value without its own branch, negatives included, falls
 * to the last branch, which repopulates the identity view.
 */
class MainActionRunnable(
    val activity: MainActivity,
    val actionId: Int
) : Runnable {
    override fun run() {
        when (actionId) {
            0 -> {
                val chatSession = activity.session
                // The dialog is skipped while a media launch is under way or while the account is
                // not registered.
                if (chatSession != null && chatSession.isReady() && !activity.mediaLaunching) {
                    val layout = activity.newColumn()
                    layout.gravity = Gravity.CENTER_HORIZONTAL
                    layout.addView(activity.identityHeader(chatSession.account.userId(), chatSession.displayName(), 96, UiFactory.accentColor))
                    layout.addView(activity.ui.spacer(16))
                    val choosePhoto = MainActionRunnable2(1, chatSession, activity)
                    layout.addView(activity.createButton(R.drawable.ic_image, "Choose photo", activity.textColor, choosePhoto))
                    // The remove button appears only when a stored photo is found under the
                    // profile-photo key.
                    val own = chatSession.profilePhotos.read(ProfilePhotos.Own::class.java, "profile-photo") as ProfilePhotos.Own?
                    val photo: ByteArray? = own?.photo()
                    if (photo != null) {
                        // Only the presence of a photo is needed, so the bytes are wiped right away
                        Arrays.fill(photo, 0.toByte())
                        val removePhoto = MainActionRunnable2(8, chatSession, activity)
                        val removeButton = activity.createButton(R.drawable.ic_trash_2, "Remove photo", activity.textColor, removePhoto)
                        removeButton.setTextColor(UiFactory.dangerColor)
                        removeButton.iconTint = ColorStateList.valueOf(UiFactory.dangerColor)
                        layout.addView(removeButton)
                    }
                    val builder = DialogBuilder(activity)
                    builder.title = "Profile photo"
                    builder.customView = layout
                    builder.setNegativeButton("Close", null)
                    activity.showDialog(AlertDialogWrapper(builder))
                }
            }
            1 -> {
                val chatSession = activity.session
                if (chatSession != null && chatSession.account != null) {
                    // The safety number combines the user id with the Base64 text of the public
                    // identity key. Any failure shows a toast and returns before the keyboard
                    // closes or a dialog is built.
                    val safetyNumber: String = try {
                        ChatSession.safetyNumber(chatSession.account.userId(), Base64.getEncoder().encodeToString(chatSession.signal.publicIdentity()))
                    } catch (ignored: Exception) {
                        activity.showToast("Device identity is unavailable.")
                        return
                    }
                    activity.closeKeyboard()
                    val text = activity.ui.text(safetyNumber, 13, 500, activity.textColor)
                    text.contentDescription = "Device safety number"
                    // A monospace face gives every character of the number the same width.
                    text.typeface = Typeface.MONOSPACE
                    text.setPadding(
                        activity.dp(24),
                        activity.dp(12),
                        activity.dp(24),
                        activity.dp(20)
                    )
                    val builder = DialogBuilder(activity)
                    builder.title = "Safety number"
                    builder.customView = text
                    builder.setPositiveButton("Close", null)
                    activity.showDialog(AlertDialogWrapper(builder))
                }
            }
            2 -> {
                val selected = activity.selectedConversationIds
                val contents = activity.chatList
                if (contents != null && !selected.isEmpty()) {
                    val list = ArrayList(selected)
                    val pinned = contents.pinned()
                    // Pinning toggles as a group: if every selected id is already pinned, they are
                    // all unpinned; otherwise all are pinned. With selected {a, b} and pinned {a},
                    // setPinned gets true.
                    activity.setPinned(list, !list.all { pinned.contains(it) })
                }
            }
            3 -> {
                val chatSession = activity.session
                val contents = activity.chatList
                // Unlike pinning, muting also needs a session and a resumed activity, because the
                // change runs as a task through startWithPermission.
                if (chatSession != null && contents != null && !activity.selectedConversationIds.isEmpty() && activity.resumed) {
                    val list = ArrayList(activity.selectedConversationIds)
                    val muted = contents.muted()
                    // The same enable flag goes to the task and to the result listener, so the
                    // outcome they report matches the request made.
                    val enable = !list.all { muted.contains(it) }
                    activity.runTask(AccountSessionOperation(list, chatSession, enable, 1), ActivityTask(activity, enable, 1))
                }
            }
            4 -> {
                val chatSession = activity.session
                val contents = activity.chatList
                if (chatSession != null && contents != null && !activity.selectedConversationIds.isEmpty() && activity.resumed) {
                    val list = ArrayList(activity.selectedConversationIds)
                    // The allMatch result sets the direction for ChatTransactionTask and is also passed
                    // to the listener.
                    val allMatch = list.stream().allMatch(ChatFilterPredicate(contents, 0))
                    activity.runTask(ChatTransactionTask(list, allMatch, chatSession, contents), ActivityTask(activity, allMatch, 0))
                }
            }
            5 -> {
                val selected = activity.selectedConversationIds
                val contents = activity.chatList
                if (contents != null && !selected.isEmpty()) {
                    val matches = ArrayList<ChatEngine.Peer>()
                    for (peer in contents.peers()) {
                        if (selected.contains(peer.userId())) {
                            matches.add(peer)
                        }
                    }
                    // The dialog is shown only when every selected id matched a peer. If any
                    // selected id has no peer, nothing is shown.
                    if (matches.size == selected.size) {
                        val layout = activity.newColumn()
                        layout.setPadding(activity.dp(22), 0, activity.dp(22), activity.dp(8))

                        // Labels switch to a count for more than one chat, so three matches give
                        // "Clear 3 chats".
                        val clearLabel = if (matches.size == 1) "Clear chat" else "Clear ${matches.size} chats"
                        val clearTask = SelectionActionTask(activity, matches, 0)
                        layout.addView(activity.createButton(R.drawable.ic_eraser, clearLabel, activity.textColor, clearTask))

                        val removeLabel = if (matches.size == 1) "Remove contact" else "Remove ${matches.size} contacts"
                        val removeTask = SelectionActionTask(activity, matches, 1)
                        layout.addView(activity.createButton(R.drawable.ic_user_round_x, removeLabel, activity.textColor, removeTask))

                        val builder = DialogBuilder(activity)
                        builder.title = "More"
                        builder.customView = layout
                        builder.setNegativeButton("Cancel", null)
                        activity.showDialog(AlertDialogWrapper(builder))
                    }
                }
            }
            6 -> {
                activity.closeKeyboard()
                val chatSession = activity.session
                if (chatSession != null && chatSession.isReady() && activity.featureEnabled(FeatureFlag.GROUPS)) {
                    val layout = activity.newColumn()
                    layout.setPadding(activity.dp(24), activity.dp(8), activity.dp(24), activity.dp(8))

                    // The name field is capped at 64 characters by a LengthFilter.
                    val nameInput = activity.ui.field(8193, "Group name")
                    nameInput.input().filters = arrayOf<InputFilter>(InputFilter.LengthFilter(64))
                    layout.addView(nameInput.view())
                    layout.addView(activity.ui.spacer(14))

                    val verified = MaterialCheckBox(activity, null)
                    verified.text = "I will verify the identity of everyone I invite."
                    verified.textSize = 13f
                    verified.typeface = activity.ui.font(500)
                    layout.addView(verified)

                    val scrollView = ScrollView(activity)
                    scrollView.addView(layout)

                    val builder = DialogBuilder(activity)
                    builder.title = "New group"
                    builder.customView = scrollView
                    builder.setNegativeButton("Cancel", null)
                    // Create has no listener here. DialogShowListener2 is attached and runs
                    // once the dialog shows, and it receives the dialog, the toggle, the name
                    // field and the session.
                    builder.setPositiveButton("Create", null)
                    val dialog = AlertDialogWrapper(builder)
                    dialog.setOnShowListener(DialogShowListener2(activity, dialog, verified, nameInput, chatSession))
                    activity.showDialog(dialog)
                }
                else if (!activity.featureEnabled(FeatureFlag.GROUPS)) activity.showMessage(FeatureFlag.GROUPS.message)
            }
            7 -> {
                val chatSession = activity.session
                // The generation is read before any network call and passed to every task posted
                // from this branch.
                val generation = activity.generation
                // Nothing runs until photoRetryAt has passed. A failure below sets it 60,000 ms
                // ahead, so after an error at most one attempt follows per minute.
                if (activity.resumed && !activity.mediaLaunching && chatSession != null && chatSession.isReady() && chatSession.isConnected() && SystemClock.elapsedRealtime() >= activity.photoRetryAt) {
                    try {
                        val userId = chatSession.account.userId()
                        // The account type is checked again for another user or after a minute
                        if (userId != activity.accountCheckUserId || SystemClock.elapsedRealtime() - activity.accountCheckedAt > 60_000L) {
                            // This branch reads accountCheckUserId and accountCheckedAt but does
                            // not update them. If the last check was at 100,000 ms and it is now
                            // 160,001 ms, the 60,001 ms gap exceeds 60,000 and the type is fetched
                            // again.
                            val accountType = chatSession.api.call("GET", "/account/type", null, RemotePhotoSession.AccountType::class.java)
                            // A missing reply, a reply for another user, or a type other than USER
                            // or ADMIN throws. The catch below turns that into a delayed retry and
                            // an error task.
                            if (accountType == null || userId != accountType.userId() || !setOf("USER", "ADMIN").contains(accountType.userType())) {
                                throw SecurityException("Account type is unavailable")
                            }
                            activity.handler.post(SessionStateUpdate(activity, chatSession, generation, accountType.userType() == "ADMIN", userId))
                        }
                        // When a sharing service is already running, no new session is looked for,
                        // although the account check above has still run.
                        if (PhotoSharingService.isActive()) return
                        val sessions = chatSession.api.call("GET", "/remote-photos", null, Array<RemotePhotoSession.Session>::class.java)
                        // A reply with more than four sessions causes the whole list to be
                        // skipped.
                        if (sessions != null && sessions.size <= 4) {
                            val owner = ChatEngine.Contact(userId, chatSession.account.deviceId(), Base64.getEncoder().encodeToString(chatSession.signal.publicIdentity()))
                            for (session in sessions) {
                                // A session qualifies when it has an id, is not yet accepted,
                                // names this device as owner, has a requester and expires within
                                // the next 905,000 ms. With now at 1,000,000 ms, expiresAt must be
                                // above 1,000,000 and at most 1,905,000.
                                if (session != null && session.id() != null && !session.accepted() &&
                                    owner == session.owner() && session.requester() != null &&
                                    session.expiresAt() > System.currentTimeMillis() &&
                                    session.expiresAt() <= System.currentTimeMillis() + 905_000L
                                ) {
                                    // If no peer matches and the requester is a known contact, the
                                    // contact is added and the lookup repeated. If that still
                                    // finds no peer, the directory is asked to require the
                                    // requester.
                                    var peer = chatSession.peers().stream().filter(RequesterMatchPredicate(session, 0)).findFirst().orElse(null) as ChatEngine.Peer?
                                    if (peer == null && chatSession.contacts.isKnown(session.requester().userId())) {
                                        chatSession.contacts.add(session.requester().userId(), session.requester().deviceId())
                                        peer = chatSession.peers().stream().filter(RequesterMatchPredicate(session, 1)).findFirst().orElse(null) as ChatEngine.Peer?
                                        if (peer == null) {
                                            val contacts = chatSession.contacts
                                            val requester = session.requester()
                                            if (contacts.isKnown(requester.userId())) {
                                                contacts.directory.require(requester)
                                            }
                                        }
                                    }
                                    if (PhotoShareSession.canShare(chatSession, peer)) {
                                        // Only the first session that canShare accepts is handed
                                        // on, and the branch stops there.
                                        activity.handler.post(MainUiTask(activity, chatSession, generation, session, userId, peer, 4))
                                        return
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception, including the SecurityException above, delays the next
                        // attempt and is reported through SessionErrorTask.
                        activity.photoRetryAt = SystemClock.elapsedRealtime() + 60_000L
                        activity.handler.post(SessionErrorTask(activity, chatSession, generation, e, 3))
                    }
                }
            }
            8 -> {
                activity.stickerMessage = null
                activity.stickerPeer = null
                activity.confirmUnblock()
            }
            9 -> {
                activity.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
            }
            10 -> {
                activity.confirmDeleteAccount()
            }
            11 -> {
                activity.restoreBackup()
            }
            12 -> {
                activity.openUrl("https://app-site.example/delete-account/")
            }
            13 -> {
                MainActivity.blockSelected(activity)
            }
            14 -> {
                activity.addContact()
            }
            15 -> {
                // A tap while the panel is open hides it. Opening it requires the panel to exist.
                val visible = activity.attachOptionsVisible
                val options = activity.attachOptionsPanel
                if (visible) {
                    activity.hideAttachOptions()
                } else if (options != null && !visible) {
                    activity.attachOptionsVisible = true
                    if (ValueAnimator.areAnimatorsEnabled() && options.isAttachedToWindow) {
                        // The panel grows from 0 to 54 dp over 180 ms. Any earlier animator kept
                        // in the tag is cancelled first, so two animations do not resize the panel
                        // at once.
                        val target = activity.dp(54)
                        val prior = options.tag
                        if (prior is ValueAnimator) {
                            prior.cancel()
                        }
                        val params = options.layoutParams
                        // Height and alpha start at zero before the panel becomes visible, so it
                        // grows in from nothing rather than appearing at full size.
                        params.height = 0
                        options.alpha = 0f
                        options.visibility = View.VISIBLE
                        options.requestLayout()
                        val animator = ValueAnimator.ofInt(0, target).setDuration(180L)
                        animator.interpolator = DecelerateInterpolator()
                        animator.addUpdateListener(HeightAnimationUpdateListener(target, 1, params, options))
                        animator.addListener(HeightAnimationEndListener(target, 0, params, options))
                        // The new animator is kept in the tag so that the next toggle can cancel
                        // it.
                        options.tag = animator
                        animator.start()
                    } else {
                        // Without enabled animators or an attached window, the panel is simply
                        // made visible.
                        options.visibility = View.VISIBLE
                    }
                    activity.messageInput.requestFocus()
                    // Showing the keyboard is posted as action 21, so it runs after the focus
                    // request has been handled.
                    activity.messageInput.post(MainActionRunnable(activity, 21))
                }
            }
            16 -> {
                activity.messageInput.setText("")
            }
            17 -> {
                // Actions 17 and 25 open the same page, as do actions 18 and 26.
                activity.openUrl("https://app-site.example/privacy/")
            }
            18 -> {
                activity.openUrl("https://app-site.example/terms/")
            }
            19 -> {
                activity.closeKeyboard()
                val launcher = activity.mediaPicker
                val allMedia = PickVisualMedia.ImageAndVideo
                val limit = PickVisualMediaRequest().maxItems
                val tab = PickVisualMedia.DefaultTab.PhotosTab
                val photos = PickVisualMedia.ImageOnly
                // Each field is set twice and the later values win, so the request ends with
                // PhotoMediaType, the limit read first and PickerTab.
                val request = PickVisualMediaRequest.Builder()
                request.setMediaType(allMedia)
                request.setMaxItems(PickVisualMediaRequest().maxItems)
                request.setDefaultTab(tab)
                request.setMediaType(photos)
                request.setMaxItems(limit)
                request.setDefaultTab(tab)
                launcher.launch(request.build())
            }
            20 -> {
                activity.closeKeyboard()
                try {
                    // Request code 12 identifies the capture result when it comes back to the
                    // activity.
                    activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 12)
                } catch (ignored: ActivityNotFoundException) {
                    activity.showToast("No camera application is available.")
                }
            }
            21 -> {
                // The keyboard is shown only when both the service and the input view exist.
                val input = activity.getSystemService(InputMethodManager::class.java)
                if (input != null) {
                    val editText = activity.messageInput
                    if (editText != null) {
                        input.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
            }
            22 -> {
                activity.showAdminIdentity("")
            }
            23 -> {
                activity.closeDialog(false)
                activity.showConversationList()
                activity.refreshPeers()
            }
            24 -> {
                MainActivity.reloadChats(activity)
            }
            25 -> {
                activity.openUrl("https://app-site.example/privacy/")
            }
            26 -> {
                activity.openUrl("https://app-site.example/terms/")
            }
            27 -> {
                activity.closeKeyboard()
                // Unlike action 11, this closes the keyboard before restoring.
                activity.restoreBackup()
            }
            28 -> {
                MainActivity.onBackupTurnedOff(activity)
            }
            else -> {
                activity.closeKeyboard()
                activity.populateIdentity(true)
            }
        }
    }
}
