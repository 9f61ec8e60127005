/*
 * Runs the whole app in one activity: every screen (locked, signed out, chat list, conversation,
 * settings, profile) is built in code into rootLayout, and render rebuilds the current one from
 * scratch each time scheduleRender is called. Slow work goes to the cached executor and comes back
 * through the main-thread handler together with the session and generation it started under. lock,
 * closeSession and resetState raise generation, so isCurrent turns down anything older. The
 * lifecycle drives the lock: onCreate starts unlock, screen-off calls lockNow, and finishUnlock
 * installs the session and asks for the first render. View references live in fields that
 * clearScreen nulls, so each helper checks them before use.
 */
package app.jalrera.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.jalrera.crypto.ChatEnvelope;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.security.GeneralSecurityException;
import java.util.function.Consumer;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The app's only screen host. It builds every screen in code into rootLayout: locked, signed out
 * (sign-up and sign-in), the chat list, a conversation, settings and profiles. Work runs on the
 * executor and reports back through handler; a result belongs to the screen only while its
 * session and generation are still the current ones.
 */
public final class MainActivity extends ComponentActivity {
    /** Disappearing-message choices in the order of the expiry list dialog. */
    public static final ChatEnvelope.Expiry[] EXPIRY_VALUES = ChatEnvelope.Expiry.values();
    /** Minimum time between two admin-certificate checks. */
    public static final long CERTIFICATE_CHECK_INTERVAL = 6 * 60 * 60 * 1000L;
    /** Delay before a partial conversation refresh is followed by a full one. */
    public static final long REFRESH_DELAY_MS = 1500L;
    /** Auto-lock after this long without a touch. */
    public static final long IDLE_LOCK_MS = 5 * 60 * 1000L;
    /** Period of the presence and incoming photo-request polls; each gates itself on state and back-off. */
    public static final long POLL_MS = 5000L;

    /**
     * Values of currentScreen. Once a signed-in session is unlocked, render's switch sends
     * SCREEN_START and SCREEN_HOME alike to buildHome, so SCREEN_START only tells screens apart
     * while signed out or locked.
     */
    static final int SCREEN_START = 0, SCREEN_HOME = 1, SCREEN_CHAT = 2, SCREEN_SETTINGS = 3, SCREEN_PROFILE = 4;

    /**
     * What the chat list shows: a summary per chat, the chats marked unread, pinned and muted, and
     * the peers; a group is listed as a peer named after it whose id is in groups.
     */
    public static final class ChatListContents {
        /**
         * Per-chat summaries keyed by contact or group id; a chat without any entry has no key
         * here, and summary() answers Summary.EMPTY for it.
         */
        public final HashMap<UUID, ChatListModel.Summary> summaries;
        /**
         * Id sets read by showChatList for the filter chips, the pin order and the badges; groups
         * holds exactly the conversation ids that loadChatList turned into peers with groupPeer.
         */
        public final Set<UUID> marked, pinned, muted, groups;
        /**
         * Contacts first, then the visible groups, in the order loadChatList read them;
         * showChatList sorts a filtered copy and leaves this list in that order.
         */
        public final List<ChatEngine.Peer> peers;

        public ChatListContents(HashMap<UUID, ChatListModel.Summary> summaries, Set<UUID> marked,
                Set<UUID> pinned, Set<UUID> muted, List<ChatEngine.Peer> peers, Set<UUID> groups) {
            // The given collections are stored as they are, not copied, so a caller that changes
            // them afterwards changes what the next draw of the list reads.
            this.summaries = summaries;
            this.marked = marked;
            this.pinned = pinned;
            this.muted = muted;
            this.peers = peers;
            this.groups = groups;
        }

        /**
         * Never null for an id missing from summaries, so chatRow can read live(), unread() and
         * the other counts without a check.
         */
        public ChatListModel.Summary summary(UUID id) { return summaries.getOrDefault(id, ChatListModel.Summary.EMPTY); }
        public Set<UUID> marked() { return marked; }
        public Set<UUID> pinned() { return pinned; }
        public Set<UUID> muted() { return muted; }
        public Iterable<ChatEngine.Peer> peers() { return peers; }

        /** Keeps the newer of two summaries for one chat. */
        public static void putSummary(HashMap map, UUID id, ChatListModel.Summary summary) {
            // The raw map is cast back to Summary; an id seen for the first time is always stored.
            var old = (ChatListModel.Summary) map.get(id);
            // Ties go to the new summary: with old.newestAt 100, a new one at 100 replaces it,
            // while a new one at 90 leaves the old one in place.
            if (old == null || old.newestAt() <= summary.newestAt()) map.put(id, summary);
        }
    }

    /** A reaction chosen here: shown at once, kept until its deadline; saving while it is being sent. */
    public static final class ReactionChoice {
        public final int kind;
        public final long deadline;
        public final String emoji;
        /**
         * True while the reaction is still being sent; messageRow shows the emoji either way,
         * preferring it over the entry's stored reaction.
         */
        public final boolean saving;

        public ReactionChoice(int kind, long deadline, String emoji, boolean saving) {
            this.kind = kind;
            this.deadline = deadline;
            this.emoji = emoji;
            this.saving = saving;
        }

        public long deadline() { return deadline; }
        public String emoji() { return emoji; }
        public boolean saving() { return saving; }
    }

    /** A photo-sharing choice with a peer; request is null for one this user starts. */
    public record PhotoChoice(UUID id, ChatEngine.Peer peer, RemotePhotoSession.Session request, int kind) {}

    /** Identity of a chat-list row. */
    public record RowKey(UUID id, boolean group, boolean pinned) {}

    /** A contact row planned for the chat list. */
    public record PlannedRow(ChatEngine.Peer peer, ChatListModel.Summary summary) {}

    // Core
    public volatile ChatSession session;
    public volatile ChatSession syncingSession;
    /** Counts sign-outs, locks and screen rebuilds; results of older generations are dropped. */
    public volatile int generation;
    /**
     * Raised by one on every showDialog call; openEntry hands its Open button dialogToken + 1
     * because the showDialog call that follows performs that increment.
     */
    public int dialogToken;
    /**
     * active turns true in onCreate and false in onDestroy and gates isCurrent; closing, set only
     * in onDestroy, stops the poll loop; resumed and paused mirror onResume and onPause.
     */
    public volatile boolean active, started, resumed, paused, closing;
    public volatile boolean sessionActive;
    /**
     * busy dims the screen through setBusy and makes runGuarded and refreshStatusOnTick skip their
     * work until it is cleared again.
     */
    public boolean busy, loading;
    public Object busyTask;
    /**
     * Set by every scheduleRender call, from any thread, so a request made while a pass is already
     * posted is still visible to that pass.
     */
    public final AtomicBoolean renderRequested = new AtomicBoolean();
    /**
     * Only the caller that flips this from false to true posts a render pass, so many
     * scheduleRender calls in a row cost one posted task while it stays true.
     */
    public final AtomicBoolean renderRunning = new AtomicBoolean();
    public boolean syncInProgress, deferredScheduled;
    public final AtomicInteger pendingTasks = new AtomicInteger();
    /**
     * Tasks waiting for the session to become ready. The list has no lock, so runWhenReady and
     * runPending must both be called on the main thread.
     */
    public final ArrayList<Runnable> pendingRunnables = new ArrayList<>();

    // Threads
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Unbounded cached pool: each job gets a thread at once, so background jobs never queue behind
     * each other. Once onDestroy has called shutdown, a further execute throws
     * RejectedExecutionException.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("jalrera-worker"));

    // Views and colours
    public UiFactory ui;
    public int textColor, secondaryTextColor, alertColor;
    public FrameLayout contentRoot;
    public LinearLayout rootLayout;
    /**
     * Starts as Insets.NONE, no padding at all; applySafeInsets pads a view with whatever this
     * holds at that moment.
     */
    public volatile Insets safeInsets = Insets.NONE;
    /**
     * Last known keyboard height in pixels; openPanel sizes the emoji picker to it so the picker
     * takes the keyboard's place, and uses 280dp while it is still 0.
     */
    public int keyboardHeight;
    public boolean awaitingKeyboardHide, permissionRequestPending;
    public int currentScreen = SCREEN_START;
    public IdleTimer idleTimer;
    public boolean emoticonsDisabled;

    // Dialogs
    public AlertDialogWrapper activeDialog;
    public AlertDialogWrapper contentDialog;
    public android.view.KeyEvent.Callback messageActionsDialog;
    public Object pendingUi, activeOverlay;
    public RowPopup rowPopup;

    // Chat list
    public ChatListContents chatList;
    public LinearLayout chatListView;
    public final Map<UUID, ChatListRow> chatListRows = new HashMap<>();
    public final Map<UUID, View> rowViews = new HashMap<>();
    public final Map<UUID, View> rowCards = new HashMap<>();
    public final Map<UUID, View> rowCache = new HashMap<>();
    public final SwipeSlot swipeSlot = new SwipeSlot();
    /**
     * The chosen chip and the search text; both survive screen rebuilds because clearScreen leaves
     * them alone.
     */
    public ChatListFilter chatFilter = ChatListFilter.ALL;
    public String filterText = "";
    public boolean filterStarted;
    public View filterPanel;
    public final SearchState searchState = new SearchState();
    public final ListState listState = new ListState();
    public int listVersion;
    public long scrollPosition;
    /**
     * Chats chosen by long-press; while the set is non-empty the list shows the action bar, and
     * Back clears the choice instead of leaving the app.
     */
    public final Set<UUID> selectedConversationIds = new HashSet<>();
    public NewChatButton newChatButton;
    /**
     * nextDeliveryAt is set 5 s after every showChatList call, whether or not the list view exists
     * at that moment.
     */
    public long nextDeliveryAt, nextListRefreshAt;
    public int policyVersion;
    public long activeId;

    // Open chat, messages, composer
    public UUID openPeerId, openChatId, contextMessageId;
    public ChatEngine.Peer openPeer;
    public GroupChat.Conversation openGroup;
    public final Set<UUID> openChats = new HashSet<>();
    public Object openConversation, openEntry, chatPanel, headerOverride;
    public boolean chatVisible;
    public int chatIndex, chatGeneration;
    public TextView titleView, subtitleView, statusView;
    public LinearLayout messageList;
    public KeyboardAwareScrollView messageScroll;
    public final List<ChatMessage> messageRows = new ArrayList<>();
    public final Map<UUID, AlbumRowViewHolder> messageTimers = new HashMap<>();
    public final Map<UUID, AlbumRowViewHolder> albumRows = new HashMap<>();
    public final Map<UUID, String> entryTexts = new HashMap<>();
    public final Map<UUID, ChatEnvelope.Reference> entryRefs = new HashMap<>();
    /** Who wrote each incoming group entry shown (HistoryLoad.senderNames). */
    public final Map<UUID, String> senderNames = new HashMap<>();
    public final Map<UUID, View> entryIndex = new HashMap<>();
    public final List<ChatEngine.Entry> visibleEntries = new ArrayList<>();
    public final List<ChatMessage> pendingMessages = new ArrayList<>();
    public final List<PendingDecode> pendingDecodes = new ArrayList<>();
    public PendingMessage pendingMessage;
    public final List<ChatMessage> drafts = new ArrayList<>();
    public boolean hasUnread, atBottom = true, reloadPending, loadingHistory;
    public View jumpButton;
    /**
     * Earliest expiresAt among the drawn messages; showConversation resets it to Long.MAX_VALUE
     * before each redraw, so that value means nothing on screen will vanish.
     */
    public long nextMessageVanishAt = Long.MAX_VALUE;
    public int pendingScrolls;
    public View highlightedView;
    public Runnable highlightAnimation;
    public boolean deleteEverywhereConfirmed, presenceLoading;
    public ContactPresence.Seen requestedPresence, loadedPresence;
    public boolean statusFlag;
    public Bitmap previewBitmap;
    public Object stickerMessage, stickerPeer;
    public EditText messageInput;
    public LinearLayout composerBar;
    public View sendButton;
    public boolean sending, connected;
    public EmoticonTextWatcher emoticonWatcher;
    public EmojiPickerView emojiPicker;
    public final ArrayList<String> recentEmoji = new ArrayList<>();
    public Object panel;
    public boolean panelShown, panelPending, panelOpen;
    public ImageButton panelToggle;
    public LinearLayout attachOptionsPanel;
    public View replyBar;
    public boolean attachOptionsVisible;
    public ChatEngine.Entry replyEntry;
    public String replyText;
    /**
     * Starts at the first Expiry constant and applies to each new message until the expiry dialog
     * changes it; sendPhoto and sendPhotos pass the value it has when the preview opens.
     */
    public ChatEnvelope.Expiry selectedExpiry = EXPIRY_VALUES[0];

    // Reactions
    public final HashMap<UUID, ReactionChoice> reactionChoices = new HashMap<>();

    // Photos
    public PhotoChoice photoChoice, allowedPhotoChoice;
    public boolean photoChoiceAnswered, photoChoiceConfirmed, startingPhotoSharing;
    public final Map<UUID, Long> seenPhotoRequests = new HashMap<>();
    public boolean photoAccess = true, photosEnabled = true;
    public UUID accountId;
    public PhotoViewerDialog photoViewer;
    /** The open chat's photos in order, for paging in the viewer. */
    public List<ChatEngine.Entry> shownPhotos = new ArrayList<>();
    public Bitmap viewerBitmap;
    /**
     * Decoded photos keyed by entry id, with a budget of 24 MiB (25,165,824); resetState evicts
     * everything so nothing carries over to the next session.
     */
    public final BitmapByteCache photoCache = new BitmapByteCache(24 * 1024 * 1024, 0);
    /**
     * Tiles waiting for a photo that is not in photoCache yet, keyed by entry id; several tiles
     * can wait for one id, and showConversation clears the map on each redraw.
     */
    public final Map<UUID, List<PhotoThumbnail>> pendingThumbnails = new HashMap<>();
    public boolean mediaLaunching;
    public ActivityResultLauncher<PickVisualMediaRequest> mediaPicker;
    public ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher;
    public ActivityResultLauncher<String[]> permissionLauncher;
    public UUID profilePhotoUserId;
    /**
     * Raw list of picked images; sendPickedImages swaps in a new empty list before handing the old
     * one on, so a pick made meanwhile starts a batch of its own.
     */
    public ArrayList pickedImages = new ArrayList();
    public int pickedImagesOverflow;
    public Object pendingPick;
    public Uri pickedUri;
    public long photoRetryAt, accountCheckedAt;
    public UUID accountCheckUserId;
    public final List<AvatarView> avatars = new ArrayList<>();

    // Contacts, peers, groups
    public ChatEngine.Peer currentPeer;
    public volatile UUID awaitedUserId;
    public final AtomicBoolean callbackPosted = new AtomicBoolean();
    public final AtomicBoolean pendingLoad = new AtomicBoolean();
    public Object pendingTarget;
    public UUID activeGroupId;
    public boolean clearInProgress;

    // Sign-in and account
    public boolean signedIn;
    public Object signedInAccount;
    public String accountName;
    public boolean accountLinked, accountVerified;
    public List accountItems = new ArrayList();
    public Bitmap accountPhoto;
    public AuthAttempt authAttempt, pendingSignIn;
    public int authAttemptCount;
    public CancellationSignal authCancellation;
    public boolean authInFlight;
    public int signInRequestId;
    public volatile boolean signInShown;
    public boolean signingIn, resettingSignIn, googleResetRunning;
    public int linkState, linkGeneration;
    public TextView linkStatusText;
    public Integer pendingAction;
    public volatile boolean activateAfterSignIn;
    public boolean registering, setupPending, signUpMode = true;
    public String serverAddress;

    // Push
    public String pushToken;
    public boolean pushPending, pushFailed, pushRegistering;
    public UUID pushUserId;

    // Settings, remote settings, admin, updates
    public RemoteSettings.Settings remoteSettings;
    public boolean settingsLoaded, loadingSettings, exitPending, settingsFetchStarted;
    public EnvelopeStore settingsStore;
    public EnvelopeStore adminEnvelopes;
    public volatile Map adminDevices = new HashMap();
    /**
     * Guard of checkCertificate: while it is true, no second check starts.
     */
    public volatile boolean certificateCheckRunning;
    public boolean checkingForUpdates;
    public AppUpdates.Release availableRelease;

    // Backup
    public boolean backupInProgress, restorePending;
    public int currentRequestId;

    // Lock
    public volatile boolean unlocked;
    /**
     * locking is true from unlock until finishUnlock, a failed unlock handled in showError, or
     * lock; while it is set, unlock returns at once, so taps and screen-on events cannot start a
     * second UnlockTask.
     */
    public boolean locked, locking;

    /** Search text of the list; null while no search runs. */
    public static final class SearchState { public String query; }

    /** Load of the chat list in progress; null when none. */
    public static final class ListState { public Object loading; }

    // ---------------------------------------------------------------- lifecycle

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The order in onCreate matters: the palette is applied before UiFactory is made and the
        // colours copied, the result launchers are registered before the activity starts, and
        // active is set before the first background task is queued.
        super.onCreate(savedInstanceState);
        int theme = UiFactory.themeIndex(this);
        boolean night = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // Theme 2 is dark, 0 follows the system night mode, anything else is light; && binds
        // tighter than ||, so theme 0 at night gives dark and theme 1 at night still gives light.
        UiFactory.apply(theme == 2 || theme == 0 && night ? AppPalette.darkColors : AppPalette.lightColors);
        ui = new UiFactory(this);
        // Copied from UiFactory right after apply, so these hold the palette just chosen.
        textColor = UiFactory.textColor;
        secondaryTextColor = UiFactory.mutedColor;
        alertColor = UiFactory.dangerColor;
        // Both stores sit on private SharedPreferences files: one holds the remote settings, the
        // other the admin identity envelope that showAdminIdentity looks for.
        settingsStore = new EnvelopeStore(getSharedPreferences("remote-settings", MODE_PRIVATE));
        adminEnvelopes = new EnvelopeStore(getSharedPreferences("admin-identity", MODE_PRIVATE));
        contentRoot = new FrameLayout(this);
        contentRoot.setBackgroundColor(UiFactory.backgroundColor);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        contentRoot.addView(rootLayout, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        setContentView(contentRoot);
        // Window insets arrive through this callback; applySafeInsets pads views with whatever
        // safeInsets holds.
        ViewCompat.setOnApplyWindowInsetsListener(contentRoot, new MainActivityCallbacks(this, 0));
        // registerForActivityResult must run before the activity reaches STARTED, so all three
        // launchers are created here rather than when first used.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new MainActivityCallbacks(this, 1));
        // The contract caps a multi-pick at six images, matching the 2-6 photo preview that
        // sendPhotos builds.
        mediaPicker = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(6), new MainActivityCallbacks(this, 2));
        photoPickerLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new MainActivityCallbacks(this, 3));
        // Locks after IDLE_LOCK_MS without a reset; touches and onResume reset it, onDestroy stops
        // it.
        idleTimer = new IdleTimer(handler, new MainActivityTask2(this, 2), IDLE_LOCK_MS);
        active = true;
        // Remote settings are read from settingsStore off the main thread.
        executor.execute(new MainTask(0, this, settingsStore));
        handler.post(new UiTickTask(this));
        // Starts the self-repeating poll; it keeps running while the activity is paused or
        // stopped, until onDestroy sets closing.
        handler.post(poll);
        // The vault is opened at once; finishUnlock later opens a chat a notification asked for.
        unlock();
        // A launch from a tapped notification is handled the same way as onNewIntent.
        takePush(getIntent());
    }

    /**
     * Re-posts itself every POLL_MS. closing is set in onDestroy on the main thread, where this
     * also runs, and before executor.shutdown, so a poll never submits to the stopped executor.
     */
    private final Runnable poll = new Runnable() {
        @Override public void run() {
            if (closing) return;
            submit(new MainActivityTask2(MainActivity.this, 25));
            submit(new MainActionRunnable(MainActivity.this, 7));
            handler.postDelayed(this, POLL_MS);
        }
    };

    /**
     * setIntent is not called, so getIntent keeps returning the launch intent; the new intent is
     * read directly.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        takePush(intent);
    }

    /** A tapped "New message" notification: its chat opens once the session is unlocked (UiCallbackTask kind 3). */
    void takePush(Intent intent) {
        // Both extras are required; any intent that lacks one of them returns here untouched.
        String reference = intent.getStringExtra(PushService.EXTRA_MESSAGE);
        String user = intent.getStringExtra(PushService.EXTRA_USER);
        if (reference == null || user == null) return;
        // Only the message extra is removed, which is enough: a second takePush of the same Intent
        // object stops at the null check.
        intent.removeExtra(PushService.EXTRA_MESSAGE);
        // A missing expiry extra reads as 0.
        pendingMessage = new PendingMessage(reference, intent.getLongExtra(PushService.EXTRA_EXPIRES_AT, 0));
        pendingMessage.userId = UUID.fromString(user);
        openPendingMessage();
    }

    /**
     * Callable at any time: it waits silently until the activity is unlocked with a session, and
     * resolving keeps a second call from submitting the same message while the first lookup runs.
     * finishUnlock calls it again once the session is in place.
     */
    void openPendingMessage() {
        var p = pendingMessage;
        var s = session;
        if (p == null || p.resolving || !unlocked || s == null) return;
        p.resolving = true;
        // The task gets the session and generation of this moment, the pair isCurrent compares.
        submit(new UiCallbackTask(this, s, generation, p, 3));
    }

    private final ActivityTouchListener touchListener = new ActivityTouchListener(this);

    /** Every touch anywhere resets the idle timer before the views see it. */
    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        // The listener sees each touch first but never consumes it: the return value is always
        // super's, so the views still get every event.
        if (idleTimer != null) touchListener.onTouch(contentRoot, event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Screen-off broadcasts cannot be received through the manifest, so both receivers are
     * registered in onStart and removed in onStop; locking on screen-off therefore works only
     * while the activity is started.
     */
    private final LifecycleReceiver screenReceiver = new LifecycleReceiver(this, 0);
    private final LifecycleReceiver presentReceiver = new LifecycleReceiver(this, 1);

    @Override protected void onStart() {
        super.onStart();
        started = true;
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(presentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    /**
     * Time spent in the background does not count toward the idle lock, since the timer restarts
     * here. A render is requested only with an unlocked session; otherwise the locked or unlocking
     * screen stays.
     */
    @Override protected void onResume() {
        super.onResume();
        resumed = true;
        paused = false;
        idleTimer.reset();
        if (unlocked && session != null) scheduleRender();
    }

    /**
     * The flags change before super runs, so canKeepPreviews already answers false during the
     * pause.
     */
    @Override protected void onPause() {
        resumed = false;
        paused = true;
        super.onPause();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this relies on onStart having registered both.
     */
    @Override protected void onStop() {
        started = false;
        unregisterReceiver(screenReceiver);
        unregisterReceiver(presentReceiver);
        super.onStop();
    }

    /**
     * active and closing go first so isCurrent and the poll stop at once. The session field is
     * cleared before its cleanup is queued, and shutdown still runs tasks already queued, so the
     * CleanupTask does run.
     */
    @Override protected void onDestroy() {
        active = false;
        closing = true;
        idleTimer.stop();
        dismissDialogs();
        var s = session;
        session = null;
        if (s != null) executor.execute(new CleanupTask(s, 2));
        executor.shutdown();
        super.onDestroy();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result ends a launch in progress, so mediaLaunching is cleared before the request
        // code is looked at.
        mediaLaunching = false;
        // 12: a photo from the camera, which comes back as a small bitmap.
        if (requestCode == 12 && resultCode == RESULT_OK && data != null && session != null && openPeer != null
                && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap bitmap) {
            // The camera bitmap goes to the open chat with an empty list of picks; session,
            // generation and openPeer are read when the result arrives, not when the camera was
            // started.
            executor.execute(new ImageAttachTask(this, session, generation, bitmap, new ArrayList(), openPeer, 0));
        }
    }

    /**
     * Order: a showing dialog closes first, then a long-press selection is cleared, then the chat
     * list or start screen leaves the app; any other screen goes back one step.
     */
    @Override public void onBackPressed() {
        if (activeDialog != null && activeDialog.isShowing()) { closeDialog(); return; }
        if (currentScreen == SCREEN_HOME && !selectedConversationIds.isEmpty()) { new MainActivityTask2(this, 11).run(); return; }
        if (currentScreen == SCREEN_HOME || currentScreen == SCREEN_START) { super.onBackPressed(); return; }
        goBack();
    }

    /**
     * A screen turned off while unlocking does not lock, since unlocked is still false; the
     * attempt already running carries on.
     */
    public void onScreenOff() {
        if (unlocked) lockNow();
    }

    /**
     * Only while the activity is alive and started; unlock itself returns when an attempt is
     * already running.
     */
    public void onUserPresent() {
        if (!unlocked && active && started) unlock();
    }

    public void applySafeInsets(View view) {
        var i = safeInsets;
        view.setPadding(i.left, i.top, i.right, i.bottom);
    }

    /**
     * isDestroyed is checked too, since active is cleared only inside onDestroy.
     */
    public boolean isActive() { return active && !isDestroyed(); }

    public boolean isInForeground() { return resumed; }

    // ---------------------------------------------------------------- threads

    /** True while session is the current session and generation the current generation. */
    public boolean isCurrent(ChatSession s, int gen) {
        // Sessions are compared by identity, so a new ChatSession object for the same account
        // still fails. Example: a task started at generation 4; lock raises it to 5, and
        // isCurrent(s, 4) is false from then on.
        return active && s != null && s == session && gen == generation;
    }

    public boolean isCurrent(int gen, Object token) { return active && gen == generation; }

    public boolean isCurrentRequest(ChatSession s, int gen) { return isCurrent(s, gen); }

    /** Runs task on the executor and reports the error, if any, on the UI thread. */
    public void runTask(ThrowingRunnable task) { runTask(task, null, null); }

    public void runTask(ThrowingRunnable task, Runnable onSuccess) { runTask(task, onSuccess, null); }

    /**
     * Runs task on the executor, then onSuccess on the UI thread, or onError (showError when
     * null) with its exception; both only while the generation has not changed.
     */
    public void runTask(ThrowingRunnable task, Runnable onSuccess, Consumer onError) {
        // generation is read here, on the calling thread, and handed to ChatActionTask with both
        // callbacks; a lock, closeSession or resetState before the task ends raises generation and
        // so drops them.
        executor.execute(new ChatActionTask(this, task, generation, onSuccess == null ? new MainActivityTask2(this, 6) : onSuccess,
                onError == null ? new ResultConsumer(this, 0) : onError, 7));
    }

    /** Runs a task and then a second one on the executor, errors reported. */
    public void runThen(ThrowingRunnable task, ThrowingRunnable then) {
        // then runs only when task returned normally; an exception from either one goes to the
        // same error handler.
        runTask(() -> { task.run(); then.run(); });
    }

    public void runFieldTask(Ui.Field field, ThrowingRunnable task, Runnable onSaved) {
        // The field loses its last error and is disabled while the task runs; enabling it again is
        // left to the two callbacks handed to runTask.
        field.layout().setError(null);
        field.layout().setEnabled(false);
        runTask(task, new MainTask(2, field, onSaved), new AsyncErrorConsumer(this, field, 0));
    }

    public void startTask(Runnable task) {
        // busy is set, then task runs synchronously on the caller's thread; clearing busy is left
        // to the task.
        setBusy(true);
        task.run();
    }

    public void submit(Runnable task) { executor.execute(task); }

    public void postTask(Runnable task) { handler.post(task); }

    public void runGuarded(Runnable task) {
        // Dropped silently, not queued, while busy or without a session.
        if (!busy && session != null) task.run();
    }

    /** Runs task once the session is ready, or later from runPending. */
    public void runWhenReady(Runnable task) {
        // A ready session runs the task on a later turn of the main loop, never inline. Otherwise
        // it waits in pendingRunnables; render posts the drain once the list is non-empty and the
        // session is ready.
        if (session != null && session.isReady()) { handler.post(task); return; }
        pendingTasks.incrementAndGet();
        pendingRunnables.add(new MainTask(8, this, task));
    }

    public static void runPending(MainActivity activity) {
        // A copy is posted and the list cleared before any of them runs; the tasks keep the order
        // in which they were queued.
        var tasks = new ArrayList<>(activity.pendingRunnables);
        activity.pendingRunnables.clear();
        for (Runnable r : tasks) activity.handler.post(r);
    }

    // ---------------------------------------------------------------- messages and dialogs

    /** Shows a dialog as the current one, replacing any other. */
    public void showDialog(AlertDialogWrapper dialog) {
        if (isDestroyed()) return;
        // The previous dialog is closed only when it is a different object, so showing the same
        // wrapper again does not close it.
        if (activeDialog != null && activeDialog != dialog) new CleanupTask(activeDialog, 1).run();
        activeDialog = dialog;
        // The token counts shows, not dialogs, and openEntry relies on it rising by exactly one
        // here.
        dialogToken++;
        // The host listener is bound to the session current when the dialog is shown.
        dialog.hostListener = new DialogDismissListener2(this, dialog, session, 0);
        dialog.show();
    }

    public void closeDialog() {
        var d = activeDialog;
        // The field is cleared before the dialog is cleaned up, so code reached from its dismissal
        // already finds no active dialog.
        activeDialog = null;
        if (d != null) new CleanupTask(d, 1).run();
    }

    public void dismissPopups() {
        if (rowPopup != null) rowPopup.dismiss();
        rowPopup = null;
        // Only a Dialog instance is cleaned up; the field is cleared either way.
        if (messageActionsDialog instanceof Dialog d) new CleanupTask(d, 1).run();
        messageActionsDialog = null;
    }

    /**
     * Row popups and message actions go first, then the active dialog, the content dialog and the
     * photo viewer.
     */
    public void dismissDialogs() {
        dismissPopups();
        closeDialog();
        if (contentDialog != null) new CleanupTask(contentDialog, 1).run();
        if (photoViewer != null) new CleanupTask(photoViewer, 1).run();
        photoViewer = null;
    }

    public void dismissTransientUi() {
        dismissDialogs();
        closeKeyboard();
    }

    /** A message the user must read, in a dialog with OK. */
    public void showMessage(String text) {
        if (!active || isDestroyed()) return;
        var b = new DialogBuilder(this);
        b.message = text;
        b.setPositiveButton("OK", null);
        // Over an open dialog that is not itself a message (a photo preview), the message shows on top and leaves it open.
        if (activeDialog != null && activeDialog.isShowing() && activeDialog.builder.message == null) new AlertDialogWrapper(b).show();
        else showDialog(new AlertDialogWrapper(b));
    }

    /** Puts back the row of a message that was detached from the list. */
    public void reattachMessage(ChatMessage message) {
        // Only a row without a parent is added back: addView throws IllegalStateException for a
        // child that already has one, and the contains check keeps messageRows free of duplicates.
        if (messageList != null && message.container != null && message.container.getParent() == null) {
            messageList.addView(message.container);
            if (!messageRows.contains(message)) messageRows.add(message);
        }
    }

    public void showToast(String text) {
        if (active) Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showError(Exception e) {
        // busy is cleared first, whatever the error, so a failed task never leaves the screen
        // dimmed.
        setBusy(false);
        // A failed unlock leaves the locked screen with its Unlock button.
        if (locking && !unlocked) { locking = false; buildLocked(); }
        // A SecurityException without a message gets the lock wording; sendPending wraps a
        // GeneralSecurityException in one, which lands here when the original exception had no
        // message.
        if (e instanceof SecurityException && e.getMessage() == null) { showSecurityError(e); return; }
        showMessage(errorText(e));
    }

    public void handleError(Exception e) { showError(e); }

    public void handleFatalError(Exception e) {
        // Crypto failures and rejected credentials go to SessionErrorTask with the session and
        // generation of this moment; every other exception is shown as a message.
        if (e instanceof GeneralSecurityException || e instanceof UnauthorizedException) new SessionErrorTask(this, session, generation, e, 0).run();
        else showError(e);
    }

    public void showSecurityError(Exception e) {
        // With a null message, as showError sends here, errorText falls back to the class name,
        // giving "Jalrera locked itself for safety: Something went wrong (SecurityException)."
        showMessage("Jalrera locked itself for safety: " + errorText(e));
    }

    static String errorText(Exception e) {
        // The checks run in order. An HttpException without a message shows its status, e.g. 503
        // gives "The server answered 503."; one with a message falls through to that message.
        if (e instanceof HttpException h && h.getMessage() == null) return "The server answered " + h.statusCode + ".";
        // Any other IOException gets the connection text, even one that has its own message.
        if (e instanceof java.io.IOException && !(e instanceof HttpException)) return "Cannot reach the server. Check the address and your connection.";
        var m = e.getMessage();
        // A null or empty message names the exception class instead, e.g. "Something went wrong
        // (IllegalStateException)."
        return m == null || m.isEmpty() ? "Something went wrong (" + e.getClass().getSimpleName() + ")." : m;
    }

    /** Marks a blocking task; false clears it and redraws the screen. */
    public void setBusy(boolean value) {
        // busy and loading always move together; busyTask is only dropped when busy ends.
        busy = value;
        if (!value) busyTask = null;
        loading = value;
        // Only the alpha changes, 0.6 while busy; no view is disabled here.
        if (rootLayout != null) rootLayout.setAlpha(value ? 0.6f : 1f);
    }

    /**
     * The status line of the current form. On the chat list it belongs to the add-contact form, so
     * clearing it there opens that form ("New conversation" → "Add contact").
     */
    public void setStatusText(String text) {
        if (statusView != null) statusView.setText(text);
        else if (currentScreen == SCREEN_HOME && text.isEmpty()) addContact();
    }

    public void openUrl(String url) {
        try {
            // A device without a browser raises ActivityNotFoundException, a RuntimeException,
            // which becomes a toast naming the address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (RuntimeException e) {
            showToast("No browser can open " + url);
        }
    }

    // ---------------------------------------------------------------- view helpers

    public int dp(int value) { return ui.dp(value); }

    public LinearLayout newColumn() {
        var l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    public ViewGroup newRow() {
        var l = new LinearLayout(this);
        l.setOrientation(LinearLayout.HORIZONTAL);
        // Children of every row built here are centred vertically.
        l.setGravity(Gravity.CENTER_VERTICAL);
        return l;
    }

    public MaterialButton createButton(int iconRes, String label, int color, Runnable action) {
        // Borderless style. action may be null; the callers here that pass null set their own
        // click listener afterwards, which replaces this one.
        var b = new MaterialButton(this, null, com.google.android.material.R.attr.borderlessButtonStyle);
        b.setText(label);
        b.setTextColor(color);
        b.setAllCaps(false);
        b.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // iconRes 0 means no icon; an icon takes the text colour as its tint.
        if (iconRes != 0) {
            b.setIconResource(iconRes);
            b.setIconTint(ColorStateList.valueOf(color));
        }
        b.setOnClickListener(new RunnableClickListener(action, 0));
        b.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return b;
    }

    /** A labelled row with an icon that runs action; dismisses nothing itself. */
    public View menuItem(int iconRes, String label, int color, Runnable action) {
        var row = (LinearLayout) newRow();
        row.setPadding(dp(4), dp(12), dp(4), dp(12));
        row.setBackground(ui.pressable(0, 8));
        if (iconRes != 0) row.addView(ui.icon(iconRes, 22, color));
        var t = ui.text(label, 15, 500, color);
        t.setPadding(dp(14), 0, 0, 0);
        row.addView(t);
        // The label doubles as the content description, so accessibility services announce the row
        // by it.
        row.setContentDescription(label);
        row.setOnClickListener(new RunnableClickListener(action, 0));
        return row;
    }

    public TextView createTextView(int sizeSp, int color, String text) { return ui.text(text, sizeSp, 400, color); }

    /** An avatar with the initial of name, in a circle of sizeDp; PhotoLoadTask puts the profile photo over it. */
    public View avatarView(UUID userId, String name, int sizeDp, int color) {
        // A circle in color with the initial centred; the photo view stays GONE until a loaded
        // profile photo is put into it.
        var frame = new FrameLayout(this);
        frame.setBackground(ui.rounded(color, sizeDp / 2, 0));
        // The initial is the first code point, so an emoji or other surrogate pair is not split:
        // "ana" gives "A", null or empty gives "?". The text size is two fifths of the circle, at
        // least 12: 44 gives 17, 20 gives 12.
        var initial = ui.text(name == null || name.isEmpty() ? "?" : name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase(Locale.ROOT),
                Math.max(12, sizeDp * 2 / 5), 700, Color.WHITE);
        initial.setGravity(Gravity.CENTER);
        frame.addView(initial, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        frame.setLayoutParams(new LinearLayout.LayoutParams(dp(sizeDp), dp(sizeDp)));
        var image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setVisibility(View.GONE);
        // Clipping to the outline keeps the photo inside the rounded background.
        frame.setClipToOutline(true);
        frame.addView(image, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        var s = session;
        // The avatar is tracked only with an account and a user id. avatars is emptied by
        // clearScreen and showChatList, so a photo load that ends after a redraw finds its view no
        // longer listed.
        if (s != null && s.account != null && userId != null) {
            var avatar = new AvatarView(userId, frame, initial, image);
            avatars.add(avatar);
            // The load carries the session, the generation, the photo store's revision at this
            // moment and whether the user is the account owner.
            submit(new PhotoLoadTask(this, s, generation, s.profilePhotos.revision, userId.equals(s.account.userId()), avatar, avatar.revision));
        }
        return frame;
    }

    /** The identity header: avatar and name, centred. */
    public View identityHeader(UUID userId, String name, int sizeDp, int color) {
        var col = newColumn();
        col.setGravity(Gravity.CENTER_HORIZONTAL);
        col.addView(avatarView(userId, name, sizeDp, color));
        var t = ui.text(name, 18, 700, textColor);
        t.setPadding(0, dp(10), 0, 0);
        col.addView(t);
        return col;
    }

    public void addInfoRow(LinearLayout layout, String label, String value) {
        var row = newColumn();
        row.setPadding(0, dp(6), 0, dp(6));
        row.addView(ui.text(label, 12, 500, secondaryTextColor));
        row.addView(ui.text(value, 15, 400, textColor));
        layout.addView(row);
    }

    public void closeKeyboard() {
        // The window token of contentRoot stands for the whole window, so the keyboard closes
        // whichever field opened it.
        var imm = getSystemService(InputMethodManager.class);
        if (imm != null && contentRoot != null) imm.hideSoftInputFromWindow(contentRoot.getWindowToken(), 0);
    }

    // ---------------------------------------------------------------- rendering

    /** Coalesces render requests into one posted pass (MainActivityTask2 26). */
    public void scheduleRender() {
        // Callable from any thread: it only touches atomics and posts. renderRequested is set
        // before the compare-and-set, so a pass already queued still sees this request.
        renderRequested.set(true);
        if (renderRunning.compareAndSet(false, true)) handler.post(new MainActivityTask2(this, 26));
    }

    /** Builds the current screen from scratch. */
    public void render() {
        // Checked in order: a destroyed activity draws nothing, the lock wins over everything
        // else, then a missing or signed-out session gets the sign-in screen.
        if (isDestroyed()) return;
        if (!unlocked) { buildLocked(); return; }
        var s = session;
        if (s == null || !s.isSignedIn()) { showSignedOut(); return; }
        // Tasks parked by runWhenReady are drained from here once the session is ready.
        if (!pendingRunnables.isEmpty() && s.isReady()) handler.post(new MainActivityTask2(this, 18));
        accountId = s.account.userId();
        // A group just created or joined (MainTask 3/9) opens.
        var group = activeGroupId == null || openGroup != null && activeGroupId.equals(openGroup.id()) ? null : s.groups.find(activeGroupId);
        // Example: activeGroupId G with no openGroup finds G, and openGroupChat sets openGroup to
        // G; the next render sees matching ids, looks up nothing and goes on to the switch.
        if (group != null) { openGroupChat(group); return; }
        switch (currentScreen) {
            // A chat or profile screen whose peer is missing falls back to the chat list.
            case SCREEN_CHAT -> { if (openPeer != null) buildConversation(openPeer); else buildHome(); }
            case SCREEN_SETTINGS -> buildSettings();
            case SCREEN_PROFILE -> { if (currentPeer != null) buildProfile(currentPeer); else buildHome(); }
            default -> buildHome();
        }
    }

    public void showScreen(int screen) {
        // The screen is drawn by the next posted render, not here.
        currentScreen = screen;
        scheduleRender();
    }

    /** Clears the screen and the references into it. */
    private LinearLayout clearScreen() {
        // Every reference into the old screen is nulled, so late callbacks that check messageList,
        // chatListView and the like do nothing. visibleEntries, entryTexts, chatList and
        // filterText survive, which lets buildHome and buildConversation redraw at once.
        chatListView = null;
        messageList = null;
        messageScroll = null;
        messageInput = null;
        composerBar = null;
        sendButton = null;
        titleView = subtitleView = statusView = null;
        panel = null;
        emojiPicker = null;
        panelShown = panelOpen = panelPending = false;
        newChatButton = null;
        jumpButton = null;
        openConversation = null;
        chatListRows.clear();
        rowViews.clear();
        rowCards.clear();
        messageRows.clear();
        avatars.clear();
        rootLayout.removeAllViews();
        return rootLayout;
    }

    /** A top bar: optional back button, title, and optional action views. */
    private LinearLayout topBar(String title, boolean back, View... actions) {
        // Writes titleView and subtitleView as a side effect; the subtitle stays hidden until
        // updateStatus fills it. The title column takes all the width the back button and the
        // actions leave.
        var bar = (LinearLayout) newRow();
        bar.setPadding(dp(8), dp(8), dp(8), dp(8));
        bar.setMinimumHeight(dp(56));
        bar.setBackgroundColor(UiFactory.barColor);
        if (back) {
            var b = iconButton(R.drawable.ic_arrow_left, "Back");
            b.setOnClickListener(new MenuClickListener(this, 0));
            bar.addView(b);
        }
        var col = newColumn();
        col.setPadding(dp(back ? 4 : 12), 0, 0, 0);
        titleView = ui.text(title, 19, 700, textColor);
        titleView.setSingleLine(true);
        col.addView(titleView);
        subtitleView = ui.text("", 12, 400, secondaryTextColor);
        subtitleView.setVisibility(View.GONE);
        col.addView(subtitleView);
        bar.addView(col, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        for (View a : actions) bar.addView(a);
        return bar;
    }

    private ImageButton iconButton(int icon, String description) {
        // A fixed 44dp square tinted with the icon colour; callers add their own click listener.
        var b = new ImageButton(this);
        b.setImageResource(icon);
        b.setImageTintList(ColorStateList.valueOf(UiFactory.iconColor));
        b.setBackground(ui.pressable(0, 20));
        b.setContentDescription(description);
        b.setLayoutParams(new LinearLayout.LayoutParams(dp(44), dp(44)));
        return b;
    }

    private LinearLayout scrollColumn(LinearLayout root) {
        // The scroll view takes the height left in root (height 0, weight 1) and fills it, so a
        // short column can still centre its content.
        var scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        var col = newColumn();
        col.setPadding(dp(22), dp(18), dp(22), dp(24));
        scroll.addView(col);
        root.addView(scroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        return col;
    }

    // ---------------------------------------------------------------- lock

    /** Opens the vault in the background; UnlockTask hands the session over (DeliveryTask). */
    private void unlock() {
        // A second call during an attempt returns here; the locked screen then shows "Unlocking…"
        // with no button until the attempt ends.
        if (locking) return;
        locking = true;
        // A new attempt clears the failed one's mark (DeferredTask), which holds back Link Google.
        pendingAction = null;
        buildLocked();
        // UnlockTask gets the generation of this moment.
        executor.execute(new UnlockTask(this, generation));
    }

    private void buildLocked() {
        // While locking, only the status text is shown; the Unlock button appears once the attempt
        // has ended.
        var root = clearScreen();
        var col = scrollColumn(root);
        col.setGravity(Gravity.CENTER);
        col.addView(ui.text("Jalrera", 28, 700, textColor));
        col.addView(ui.spacer(8));
        col.addView(ui.text(locking ? "Unlocking…" : "Locked", 15, 400, secondaryTextColor));
        if (!locking) {
            col.addView(ui.spacer(24));
            col.addView(createButton(0, "Unlock", UiFactory.accentColor, this::unlock));
        }
    }

    /** The unlocked session is ready: it becomes the current session (fresh: backup was just turned on). */
    public void finishUnlock(ChatSession s, boolean fresh) {
        // The state is set before anything reads it: the render, openPendingMessage and the tasks
        // below all need unlocked and session in place.
        locking = false;
        unlocked = true;
        locked = false;
        session = s;
        sessionActive = true;
        // onEnded may be called off the main thread, so it posts before it touches the screen.
        s.onEnded = () -> handler.post(() -> { scheduleRender(); new MainActionRunnable2(6, s, this).run(); });
        // A fresh unlock loads the admin directory directly below; any other signed-in unlock goes
        // through MainActivityTask2 kind 7.
        if (s.isSignedIn() && !fresh) new MainActivityTask2(this, 7).run();
        else if (s.isSignedIn()) loadAdminDirectory(s);
        // While backup is on, each unlock uploads one; without a recovery key the attempt ends quietly.
        if (s.isSignedIn()) { backupInProgress = true; executor.execute(new BackupCreateTask(this, s, ++currentRequestId, fresh)); }
        // A fresh unlock shows the recovery key, if the vault holds one.
        if (fresh) showRecoveryKey(s);
        // The stored Notifications switch from Settings decides, and it defaults to off.
        if (s.isSignedIn() && getSharedPreferences("preferences", MODE_PRIVATE).getBoolean("notifications", false)) registerForPush();
        // Presence is on unless it was switched off in Settings.
        s.presenceEnabled = !Boolean.FALSE.equals(s.read(Boolean.class, "presence"));
        s.presence.setActive(s.presenceEnabled);
        scheduleRender();
        // A notification tapped while the app was locked opens now.
        openPendingMessage();
    }

    /** The recovery key backup was just turned on with; Done keeps it (MainClickHandler, RecoveryKeyTask kind 1). */
    private void showRecoveryKey(ChatSession s) {
        // Without a stored backup key there is no dialog.
        byte[] key = s.vault.get("backup-key");
        if (key == null) return;
        var b = new DialogBuilder(this);
        b.title = "Your recovery key";
        b.message = app.jalrera.crypto.BackupCipher.formatRecoveryKey(key)
                + "\n\nWrite it down and keep it safe. Restoring the backup on a new phone needs it.";
        b.setPositiveButton("Done", null);
        var dialog = new AlertDialogWrapper(b);
        // The key is handed to the show listener, which binds the Done button.
        dialog.setOnShowListener(new DialogButtonBinder(this, dialog, s, key, 2));
        showDialog(dialog);
    }

    /** The admin directory brings the administrator's pin, which the certificate check needs; MainActivityTask2 7 runs it at each start. */
    public void loadAdminDirectory(ChatSession s) {
        // The certificate check runs after the directory load whether that load succeeded or
        // failed.
        runTask(new AccountPagingTask(s.adminSync, 1), this::checkCertificate, e -> checkCertificate());
    }

    /** The admin certificate check in the background; the store spaces attempts by CERTIFICATE_CHECK_INTERVAL. */
    private void checkCertificate() {
        var s = session;
        // Skipped without a signed-in session or while a check is already running.
        if (s == null || !s.isSignedIn() || certificateCheckRunning) return;
        certificateCheckRunning = true;
        executor.execute(new MainActivityTask(this, new ConfigSupplier(3), s, 2));
    }

    public void lock() {
        // generation rises first, so every result already in flight fails isCurrent; the session
        // is then cleared and cleaned up off the main thread.
        generation++;
        unlocked = false;
        locked = true;
        locking = false;
        sessionActive = false;
        dismissDialogs();
        var s = session;
        session = null;
        if (s != null) executor.execute(new CleanupTask(s, 2));
        if (active) buildLocked();
    }

    public void lockNow() {
        if (unlocked) lock();
    }

    public void updateLock(boolean value) {
        // false only records the flag; unlocking is left to unlock.
        locked = value;
        if (value) lockNow();
    }

    // ---------------------------------------------------------------- signed out

    public void showStart() {
        currentScreen = SCREEN_START;
        showSignedOut();
    }

    /** Sign-up or sign-in: server address, username, password, the agreement, and Google. */
    public void showSignedOut() {
        // Rebuilt from scratch on every tab switch: typed username and password are lost, while
        // the server field is filled in again.
        var root = clearScreen();
        currentScreen = SCREEN_START;
        signInShown = true;
        var col = scrollColumn(root);
        col.addView(ui.text("Jalrera", 30, 700, textColor));
        col.addView(ui.text("Private messages, end-to-end encrypted.", 15, 400, secondaryTextColor));
        col.addView(ui.spacer(20));
        var tabs = (LinearLayout) newRow();
        var signUpTab = createButton(0, "Create account", signUpMode ? UiFactory.accentColor : secondaryTextColor, () -> { signUpMode = true; showSignedOut(); });
        var signInTab = createButton(0, "Sign in", signUpMode ? secondaryTextColor : UiFactory.accentColor, () -> { signUpMode = false; showSignedOut(); });
        tabs.addView(signUpTab, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        tabs.addView(signInTab, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        col.addView(tabs);
        col.addView(ui.spacer(8));
        var prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        var server = ui.textField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, "Server address");
        // The address last used in this run wins over the one saved in preferences.
        server.input().setText(serverAddress != null ? serverAddress : prefs.getString("server", ""));
        col.addView(server.view());
        var username = ui.textField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, "Username");
        col.addView(username.view());
        var password = ui.textField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "Password");
        col.addView(password.view());
        var agree = new MaterialCheckBox(this, null);
        // Sign-up needs the agreement; in sign-in mode the same box asks to stay signed in and
        // goes to SignUpRunnable as agree.
        agree.setText(signUpMode ? "I am 16 or older and agree to the Terms and the Privacy Policy" : "Keep me signed in on this phone");
        agree.setTextColor(textColor);
        col.addView(agree);
        var submit = createButton(0, signUpMode ? "Create account" : "Sign in", UiFactory.accentColor, null);
        submit.setOnClickListener(v -> {
            // The address is trimmed and must not be empty; this path saves it to preferences
            // before the attempt starts.
            serverAddress = server.input().getText().toString().trim();
            if (serverAddress.isEmpty()) { server.layout().setError("Enter the server address"); return; }
            prefs.edit().putString("server", serverAddress).apply();
            // registering records which mode the attempt started in.
            registering = signUpMode;
            new SignUpRunnable(this, username, password, (TextInputEditText) username.input(),
                    (TextInputEditText) password.input(), agree, serverAddress).run();
        });
        if (signUpMode) {
            // Create account stays disabled until the agreement box is checked.
            submit.setEnabled(false);
            agree.setOnCheckedChangeListener(new CheckEnabledListener(submit, 0));
        }
        col.addView(submit);
        var google = createButton(0, "Continue with Google", textColor, null);
        google.setOnClickListener(v -> {
            // Google takes the same trimmed address but does not save it; sign-up checks the box
            // again here since this button is not disabled with it.
            serverAddress = server.input().getText().toString().trim();
            if (serverAddress.isEmpty()) { server.layout().setError("Enter the server address"); return; }
            activateAfterSignIn = signUpMode;
            if (signUpMode && !agree.isChecked()) { showMessage("Agree to the Terms and the Privacy Policy first."); return; }
            beginSignIn(serverAddress, signUpMode, null);
        });
        col.addView(google);
        col.addView(ui.spacer(16));
        var links = (LinearLayout) newRow();
        links.addView(createButton(0, "Terms", secondaryTextColor, new MainActivityTask2(this, 21)), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        links.addView(createButton(0, "Privacy", secondaryTextColor, new MainActivityTask2(this, 20)), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        links.addView(createButton(0, "License", secondaryTextColor, () -> new LicenseDialogListener(this, 1).onClick(null, 0)), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        col.addView(links);
        col.addView(createButton(0, "Delete an account on the web", secondaryTextColor, new MainActivityTask2(this, 22)));
        // setStatusText writes here while this screen is shown.
        statusView = ui.text("", 13, 400, secondaryTextColor);
        col.addView(statusView);
    }

    /**
     * Starts Google sign-in against origin (the server address): fetch a challenge, then ask
     * Credential Manager. A userId asks for the token that deletes that account instead.
     */
    public void beginSignIn(String origin, boolean interactive, UUID userId) {
        // A sign-in uses a random id; an account deletion uses the account's own id.
        var id = userId != null ? userId : UUID.randomUUID();
        // Filled by VaultTask kind 14 on the worker and read by CredentialFetchTask, which runTask
        // runs only after that task returned.
        var challenge = new AtomicReference<Object>();
        signingIn = true;
        // Each attempt gets a new number; busy stays set until something calls setBusy(false),
        // such as setAuthState, onConnectStatus or showError.
        signInRequestId++;
        setBusy(true);
        runTask(new VaultTask(challenge, id, origin, 14), new CredentialFetchTask(this, origin, interactive, challenge, userId));
    }

    /** The Google attempt has its credential: sign in (or create the account) in the background. */
    public void completeAuth() {
        var attempt = pendingSignIn;
        // Nothing happens without a waiting attempt and a session; pendingSignIn is left as it is.
        if (attempt == null || session == null) return;
        authAttempt = attempt;
        setBusy(true);
        // An attempt with a user id deletes that account; then the app starts over.
        runTask(new VaultTask(this, attempt, session, 13), new MainActivityTask2(this, attempt.userId != null ? 4 : 7),
                new AsyncErrorConsumer(this, attempt.userId, 1));
    }

    public void setAuthState(int state) {
        signingIn = false;
        setBusy(false);
        // Only state 6 leaves a message; other states just end the attempt.
        if (state == 6) setStatusText("Google sign-in timed out. Try again.");
    }

    public void promptSignIn() { showSignedOut(); }

    public void continueConnect() { completeAuth(); }

    public void onConnectStatus(int status) {
        setBusy(false);
        // 6 means expired and 1 cancelled; any other status is reported as unavailable.
        setStatusText(status == 6 ? "The sign-in request expired." : status == 1 ? "Sign-in was cancelled." : "Google sign-in is unavailable on this phone.");
    }

    public void retryConnection() {
        // After the account was deleted (DeleteAccountClickListener) the app starts over.
        if (session != null && session.account == null) { new MainActivityTask2(this, 4).run(); return; }
        // A connected session is left alone; reconnect runs in the background with errors shown.
        if (session != null && !session.isConnected()) runTask(session::reconnect);
    }

    // ---------------------------------------------------------------- home: chat list

    public void showHome() {
        // Clearing the open peer and group makes render build the chat list even if a group id was
        // waiting to open.
        currentScreen = SCREEN_HOME;
        openPeer = null;
        openPeerId = null;
        openGroup = null;
        activeGroupId = null;
        scheduleRender();
    }

    public void showHome(ChatSession s, boolean fresh) {
        // Only for the current session; a call with an older one changes nothing.
        if (s == session) showHome();
    }

    /** The chat that openPeerId names (a tapped notification sets it), else the chat list. */
    public void showChats(boolean fresh) {
        // A peer id that is no longer found falls back to the list.
        var peer = openPeerId == null ? null : findPeer(openPeerId);
        if (peer != null) openChat(peer);
        else showHome();
    }

    public void showConversationList() { showHome(); }

    private void buildHome() {
        var root = clearScreen();
        currentScreen = SCREEN_HOME;
        var settings = iconButton(R.drawable.ic_settings, "Settings");
        settings.setOnClickListener(new MenuClickListener(this, 4));
        root.addView(topBar("Chats", false, settings));
        var filters = (LinearLayout) newRow();
        filters.setPadding(dp(12), dp(4), dp(12), dp(4));
        for (ChatListFilter f : ChatListFilter.values()) {
            // The chip label is the constant name with only its first letter upper case, e.g.
            // UNREAD becomes Unread.
            var chip = ui.text(f.name().charAt(0) + f.name().substring(1).toLowerCase(Locale.ROOT), 13, 500,
                    f == chatFilter ? Color.WHITE : textColor);
            chip.setPadding(dp(14), dp(6), dp(14), dp(6));
            chip.setBackground(ui.rounded(f == chatFilter ? UiFactory.accentColor : UiFactory.surfaceColor, 16, UiFactory.dividerColor));
            chip.setOnClickListener(new ActionClickListener(this, f, 2));
            var lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            lp.rightMargin = dp(6);
            filters.addView(chip, lp);
        }
        root.addView(filters);
        filterPanel = filters;
        var searchRow = (LinearLayout) newRow();
        searchRow.setPadding(dp(12), 0, dp(8), 0);
        var search = ui.textField(InputType.TYPE_CLASS_TEXT, "Search");
        var clear = iconButton(R.drawable.ic_x, "Clear search");
        // The clear button shows only while there is search text; TypingWatcher kind 1 gets it
        // along with the field.
        clear.setVisibility(filterText.isEmpty() ? View.GONE : View.VISIBLE);
        clear.setOnClickListener(v -> search.input().setText(""));
        // The search text survives rebuilds because filterText is not cleared.
        search.input().setText(filterText);
        search.input().addTextChangedListener(new TypingWatcher(this, clear, 1));
        searchRow.addView(search.view(), new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        searchRow.addView(clear);
        root.addView(searchRow);
        var frame = new FrameLayout(this);
        var scroll = new ScrollView(this);
        scroll.setOnScrollChangeListener(new ScrollVisibilityListener(this));
        chatListView = newColumn();
        scroll.addView(chatListView);
        frame.addView(scroll, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        newChatButton = new NewChatButton(this, ui);
        newChatButton.setOnClickListener(new MenuClickListener(this, 1));
        var fab = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        fab.setMargins(0, 0, dp(18), dp(18));
        frame.addView(newChatButton, fab);
        root.addView(frame, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        // The last loaded list is drawn at once without animation; only when none exists does a
        // placeholder stand there until refreshChats answers.
        if (chatList != null) showChatList(chatList, false);
        else chatListView.addView(new ShimmerView(this), new LinearLayout.LayoutParams(MATCH_PARENT, dp(72)));
        // A fresh load starts every time the list screen is built.
        refreshChats();
    }

    /** Loads the chat list in the background; UiCallbackTask 2 shows it. */
    public void refreshChats() {
        var s = session;
        if (s == null) return;
        // Captured before the load so the result's task can tell whether a lock or sign-out
        // happened meanwhile.
        int gen = generation;
        var token = new Object();
        // Each load gets a new token; only the newest one clears listState.loading, so an older
        // load that finishes late does not mark a newer one done.
        listState.loading = token;
        submit(() -> {
            ChatListContents contents = null;
            // A failure reports through SessionErrorTask kind 1 and leaves contents null, so
            // nothing is drawn for this load.
            try { contents = loadChatList(s); } catch (Exception e) { handler.post(new SessionErrorTask(this, s, gen, e, 1)); }
            var loaded = contents;
            handler.post(() -> {
                if (listState.loading == token) listState.loading = null;
                if (loaded != null) new UiCallbackTask(this, s, gen, loaded, 2).run();
            });
        });
    }

    /** Reads peers and the groups not hidden, what the entries of each add up to (PeerStatsCollector 1, made summaries by MapEntryWriter 0) and the pinned/muted/marked sets. */
    static ChatListContents loadChatList(ChatSession s) throws Exception {
        var summaries = new HashMap<UUID, ChatListModel.Summary>();
        var stats = new HashMap<UUID, PeerStats>();
        var peers = new ArrayList<ChatEngine.Peer>(s.peers());
        var groups = new HashSet<UUID>();
        // Hidden groups are skipped, and groups.add returns false for an id already added, so a
        // duplicate conversation id adds one peer only. Groups come after contacts; the order on
        // screen comes from showChatList's sort.
        for (var c : s.groups.conversations()) if (!s.groups.isHidden(c) && groups.add(c.id())) peers.add(groupPeer(c));
        // Every entry of every chat is read here, on the worker thread.
        for (var peer : peers) s.loadEntries(peer.userId()).forEach(new PeerStatsCollector(stats, 1));
        stats.forEach(new MapEntryWriter(summaries, 0));
        // Each set holds the ids stored under its key prefix.
        return new ChatListContents(summaries, s.idsWithPrefix("unread-mark/"), s.idsWithPrefix("pinned/"), s.idsWithPrefix("muted/"), peers, groups);
    }

    public void refreshChatList() { refreshList(); }

    /**
     * A redraw of the cached list without a reload; nothing happens before the first load or away
     * from the list screen.
     */
    public void refreshList() { if (chatList != null && chatListView != null) showChatList(chatList, false); }

    public void refreshList(boolean reload) { if (reload) refreshChats(); else refreshList(); }

    public void applyFilter() { refreshList(); }

    /**
     * null marks no search running; otherwise the current search text is recorded.
     */
    public void setSearching(boolean value) { searchState.query = value ? filterText : null; }

    /** Draws the list rows: pinned first, newest first, filtered by the chip and the search text. */
    public void showChatList(ChatListContents contents, boolean animate) {
        chatList = contents;
        // listVersion rises on every call, even when the list view is gone.
        listVersion++;
        nextDeliveryAt = System.currentTimeMillis() + 5000;
        // Without the list view only the cached contents change; buildHome draws them later.
        if (chatListView == null) return;
        // Where each row was and its unread count, so RowPreDrawListener can slide rows to their new place.
        var startTops = new HashMap<UUID, Float>();
        for (var e : rowViews.entrySet()) startTops.put(e.getKey(), e.getValue().getY());
        var unreadBefore = new HashMap<UUID, Long>();
        // Unread counts from the previous draw, for RowPreDrawListener to compare with the new
        // ones.
        for (var e : chatListRows.entrySet()) if (e.getValue().summary != null) unreadBefore.put(e.getKey(), e.getValue().summary.unread());
        chatListView.removeAllViews();
        avatars.clear();
        chatListRows.clear();
        rowViews.clear();
        rowCards.clear();
        // The action bar goes above the rows; the notice banner is added afterwards at index 0, so
        // it sits above the bar.
        if (!selectedConversationIds.isEmpty()) {
            // The actions of the chats a long-press selected.
            var bar = (LinearLayout) newRow();
            bar.addView(createButton(0, "Pin", textColor, new MainActionRunnable(this, 2)));
            bar.addView(createButton(0, "Mute", textColor, new MainActionRunnable(this, 3)));
            bar.addView(createButton(0, "Read", textColor, new MainActionRunnable(this, 4)));
            bar.addView(createButton(0, "Block", UiFactory.dangerColor, new MainActionRunnable(this, 13)));
            bar.addView(createButton(0, "More", textColor, new MainActionRunnable(this, 5)));
            chatListView.addView(bar);
        }
        updateNoticeBanner();
        // Rows slide only when rows were drawn before; the first draw after a rebuild has nothing
        // to slide from, since clearScreen emptied rowViews.
        if (!startTops.isEmpty()) chatListView.getViewTreeObserver().addOnPreDrawListener(new RowPreDrawListener(this, chatListView, startTops, unreadBefore));
        var rows = new ArrayList<ChatEngine.Peer>();
        for (var p : contents.peers) {
            UUID id = p.userId();
            // UNREAD keeps what ChatFilterPredicate kind 0 accepts, MUTED only muted ids and
            // GROUPS only group ids; any other filter, such as ALL, passes every chat.
            if (chatFilter == ChatListFilter.UNREAD && !new ChatFilterPredicate(contents, 0).test(id) || chatFilter == ChatListFilter.MUTED && !contents.muted.contains(id)
                    || chatFilter == ChatListFilter.GROUPS && !contents.groups.contains(id)) continue;
            // A case-insensitive substring of the shown name: "an" matches both "Ana" and
            // "Jonathan".
            if (!filterText.isEmpty() && !nameOf(p).toLowerCase(Locale.ROOT).contains(filterText.toLowerCase(Locale.ROOT))) continue;
            rows.add(p);
        }
        // Rows compare through a ChatListModel.Row built from the id, the pinned flag and the
        // newest time, with the second key reversed; a Row is built afresh for each comparison.
        Comparator<ChatListModel.Row> order = Comparator.comparing(new ValueMapper(6)).thenComparing(Comparator.comparingLong(new EntryOrderKey(4)).reversed());
        rows.sort(Comparator.comparing((ChatEngine.Peer p) -> new ChatListModel.Row(p.userId(), contents.pinned.contains(p.userId()), contents.summary(p.userId()).newestAt()), order));
        // Two texts: no contacts at all, or contacts that the chip or the search filtered out.
        if (rows.isEmpty()) {
            var empty = ui.text(contents.peers.isEmpty() ? "No chats yet. Tap the pen to add a contact." : "No chats match.", 14, 400, secondaryTextColor);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(dp(24), dp(40), dp(24), dp(40));
            chatListView.addView(empty);
            return;
        }
        // One clock reading for all rows keeps their dates and timers consistent with each other.
        long now = System.currentTimeMillis();
        for (var p : rows) chatListView.addView(chatRow(p, contents, now));
    }

    private View chatRow(ChatEngine.Peer peer, ChatListContents contents, long now) {
        UUID id = peer.userId();
        var summary = contents.summary(id);
        boolean pinned = contents.pinned.contains(id);
        boolean group = contents.groups.contains(id);
        // The key goes to both the tap handler and the swipe actions.
        var key = new RowKey(id, group, pinned);
        var row = (LinearLayout) newRow();
        row.setPadding(dp(16), dp(10), dp(16), dp(10));
        // Selected chats are highlighted on every redraw, so toggleSelection only needs to redraw.
        row.setBackgroundColor(selectedConversationIds.contains(id) ? UiFactory.highlightColor : UiFactory.backgroundColor);
        row.addView(avatarView(id, nameOf(peer), 44, UiFactory.accentColor));
        var text = newColumn();
        text.setPadding(dp(12), 0, dp(8), 0);
        var name = ui.text((pinned ? "📌 " : "") + nameOf(peer), 16, 600, textColor);
        name.setSingleLine(true);
        text.addView(name);
        // A contact's new identity held for review is flagged until it is accepted.
        var line = ui.text(!group && session != null && session.adminSync.hasIdentityChange(id) ? "Identity changed"
                : summary.live() == 0 ? group ? "Group" : "@" + peer.handle() : (summary.newestOutgoing() ? "You: " : "") + (summary.newestPhoto() ? "Photo" : "Message"),
                13, 400, secondaryTextColor);
        // The second line is chosen in order: a pending identity change (contacts only); for a
        // chat without live entries "Group" or the handle; else "You: " for an own last message
        // plus Photo or Message. No message text is shown in the list.
        line.setSingleLine(true);
        text.addView(line);
        row.addView(text, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        var side = newColumn();
        side.setGravity(Gravity.END);
        // Read from preferences for each row; off hides both the date and the vanish timer.
        boolean details = getSharedPreferences("preferences", MODE_PRIVATE).getBoolean("list-details", true);
        // A chat without live entries shows no date.
        var date = ui.text(summary.live() == 0 || !details ? "" : AppHelpers.formatMessageDate(summary.newestAt(), now, java.time.ZoneId.systemDefault(), Locale.getDefault()),
                12, 400, secondaryTextColor);
        side.addView(date);
        var timer = ui.text("", 11, 400, secondaryTextColor);
        side.addView(timer);
        TextView badge = null;
        // The badge shows the unread count, or stays empty for a chat only marked unread.
        if (AppHelpers.hasUnread(summary, contents.marked.contains(id))) {
            badge = ui.text(summary.unread() > 0 ? String.valueOf(summary.unread()) : "", 11, 700, Color.WHITE);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(dp(20));
            badge.setBackground(ui.rounded(UiFactory.accentColor, 10, 0));
            side.addView(badge);
        }
        row.addView(side);
        // A tap goes to MainClickHandler with the key and the summary as drawn.
        row.setOnClickListener(new MainClickHandler(this, key, new PlannedRow(peer, summary), 0));
        // A long press always toggles the selection and consumes the event.
        row.setOnLongClickListener(v -> { toggleSelection(id); return true; });
        var item = new ChatListRow(date, timer, badge, summary, summary.newestAt(), summary.nextExpiryAt());
        chatListRows.put(id, item);
        // The timer text is set only with details on; updateRowTimer leaves it empty when nothing
        // is due to vanish.
        if (details) updateRowTimer(item, AppHelpers.formatTimeLeft(item.vanishAt, now), AppHelpers.describeNextVanish(item.vanishAt, now));
        // Swiping one way pins or unpins the chat, the other way opens it, both through
        // RowActionListener with the row's key.
        var leading = List.of(new SwipeActions.Action(pinned ? "Unpin" : "Pin", R.drawable.ic_square_pen, UiFactory.accentColor,
                () -> new RowActionListener(this, key, 1).onClick(row)));
        var trailing = List.of(new SwipeActions.Action("Open", R.drawable.ic_chevron_right, UiFactory.iconColor,
                () -> new RowActionListener(this, key, 0).onClick(row)));
        // rowViews keeps the wrapper, not the bare row, so the next draw reads positions of the
        // views that actually sit in the list. swipeSlot is one object shared by all rows.
        var swipe = new SwipeRowLayout(this, ui, row, leading, trailing, swipeSlot, id);
        rowViews.put(id, swipe);
        return swipe;
    }

    /** Whether a chat with this id has a row in the list now. */
    public boolean isListed(UUID id) { return chatListRows.containsKey(id); }

    public void updateRowTimer(ChatListRow row, String timeLeft, String description) {
        if (row.timerView == null) return;
        // vanishAt of 0 or less leaves the timer empty, but the content description is still
        // replaced.
        row.timerView.setText(row.vanishAt > 0 ? timeLeft : "");
        row.timerView.setContentDescription(description);
    }

    public void toggleSelection(UUID id) {
        // remove answers false for an id not selected, which then gets added, so toggling twice
        // deselects.
        if (!selectedConversationIds.remove(id)) selectedConversationIds.add(id);
        refreshSelection();
    }

    public void clearSelection() {
        selectedConversationIds.clear();
        refreshSelection();
    }

    public void refreshSelection() { refreshList(); }

    public void selectConversation(UUID id) {
        // A null id just clears the selection.
        selectedConversationIds.clear();
        if (id != null) selectedConversationIds.add(id);
        refreshSelection();
    }

    /** Pins or unpins chats, then reloads the list. */
    public void setPinned(List<UUID> ids, boolean pinned) {
        var s = session;
        if (s == null) return;
        // Runs on the worker with the session of this moment; ActivityTask kind 0 follows on
        // success.
        runTask(new AccountSessionOperation(ids, s, pinned, 2), new ActivityTask(this, false, 0));
    }

    public static String formatNames(ArrayList<ChatEngine.Peer> peers) {
        // Names joined with ", ", e.g. "Ana, Ben".
        var names = new ArrayList<String>();
        for (var p : peers) names.add(nameOf(p));
        return String.join(", ", names);
    }

    /** The selected chats' accounts, blocked after one confirmation (MainActionRunnable 13). */
    public static void blockSelected(MainActivity activity) {
        // Selected ids without a contact behind them are left out; the selection is cleared before
        // the confirmation opens, whether or not anyone is left.
        var peers = new ArrayList<ChatEngine.Peer>();
        for (UUID id : activity.selectedConversationIds) {
            var p = activity.findPeer(id);
            if (p != null) peers.add(p);
        }
        activity.clearSelection();
        if (!peers.isEmpty()) activity.blockPeers(peers);
    }

    /** After the backup is turned off (MainActionRunnable 28): Settings offers "Backup" again. */
    public static void onBackupTurnedOff(MainActivity activity) {
        activity.refreshSettings();
    }

    public static void reloadChats(MainActivity activity) {
        activity.refreshChats();
    }

    // ---------------------------------------------------------------- conversation

    /** Opens the chat with a contact, or the group with this id (MainClickHandler 0). */
    public void openChat(UUID id) {
        // A contact wins over a group with the same id; a group is looked up only with a session.
        var p = findPeer(id);
        var group = p != null || session == null ? null : session.groups.find(id);
        if (p != null) openChat(p);
        else if (group != null) openGroupChat(group);
    }

    /** A group's conversation is drawn like a contact's, with the group's id and name as the peer. */
    public void openGroupChat(GroupChat.Conversation group) {
        // openChat clears openGroup and activeGroupId, so they are set after it; the render it
        // schedules is only posted, so it sees both values.
        openChat(groupPeer(group));
        openGroup = group;
        activeGroupId = group.id();
    }

    static ChatEngine.Peer groupPeer(GroupChat.Conversation c) {
        // Only the id and the group's name are filled; every other field of the peer is null.
        return new ChatEngine.Peer(c.id(), null, null, null, null, c.name());
    }

    public void openChat(Object unused, UUID id) { openChat(id); }

    public void openChat(ChatEngine.Peer peer) {
        // Any dialog and any long-press selection end before the chat opens.
        closeDialog();
        selectedConversationIds.clear();
        openGroup = null;
        activeGroupId = null;
        openPeer = peer;
        openPeerId = peer.userId();
        openChatId = peer.userId();
        // MainTask kind 5 runs in the background for this peer's id.
        if (session != null) submit(new MainTask(5, session, peer.userId()));
        replyEntry = null;
        replyText = null;
        // The previous chat's entries are dropped, so buildConversation starts empty and fills
        // from loadHistory.
        visibleEntries.clear();
        // Typing in this chat is told to this peer (TypingWatcher 0).
        if (session != null) synchronized (session.presence) { session.presence.localUser = peer.userId(); }
        showScreen(SCREEN_CHAT);
    }

    public void openThread(UUID id) { openChat(id); }

    public void openConversation(ChatEngine.Peer peer) { openChat(peer); }

    public void openConversation(ChatEngine.Peer peer, UUID messageId) {
        // Set before openChat, which keeps it; showConversation scrolls to the message once it is
        // drawn and clears it after a load that changes nothing.
        contextMessageId = messageId;
        openChat(peer);
    }

    public void closeChat() {
        openPeer = null;
        openPeerId = null;
        openChatId = null;
        openGroup = null;
        activeGroupId = null;
        visibleEntries.clear();
        // The home screen is shown only from the chat screen; anywhere else only the state is
        // cleared.
        if (currentScreen == SCREEN_CHAT) showHome();
    }

    public void goBack() {
        // An open emoji panel closes first, and Back goes no further.
        if (panelShown) { closePanel(false); return; }
        if (currentScreen == SCREEN_CHAT) closeChat();
        else showHome();
    }

    public ChatEngine.Peer findPeer(UUID id) {
        var s = session;
        // Null-safe on both the session and the id.
        return s == null || id == null ? null : s.findPeer(id);
    }

    private void buildConversation(ChatEngine.Peer peer) {
        var root = clearScreen();
        // chatGeneration rises for each build and is handed to the scroll tasks posted for it;
        // loadingHistory is reset so the old screen's load does not block the new one.
        chatGeneration++;
        loadingHistory = false;
        // Set after clearScreen, which nulls it.
        openConversation = peer;
        var more = iconButton(R.drawable.ic_more, "More");
        var bar = topBar(nameOf(peer), true, more);
        more.setOnClickListener(v -> new ChatActionTask2(this, openGroup, peer, bar, 3).run());
        // The title opens the profile only for an id findPeer knows.
        if (findPeer(peer.userId()) != null) titleView.setOnClickListener(new PeerClickListener(this, peer, 0));
        // statusView points at the subtitle, so setStatusText writes the chat header's second line
        // here.
        statusView = subtitleView;
        root.addView(bar);
        messageScroll = new KeyboardAwareScrollView(this);
        messageScroll.setFillViewport(true);
        messageScroll.setOnScrollChangeListener(new LoadOlderScrollListener(this, peer));
        messageList = newColumn();
        messageList.setPadding(dp(10), dp(8), dp(10), dp(8));
        messageScroll.addView(messageList);
        root.addView(messageScroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));
        replyBar = ui.text("", 13, 400, secondaryTextColor);
        replyBar.setPadding(dp(14), dp(6), dp(14), dp(6));
        replyBar.setBackgroundColor(UiFactory.panelColor);
        // A tap on the reply bar cancels the reply.
        replyBar.setOnClickListener(v -> { replyEntry = null; replyText = null; updateReplyBar(); });
        root.addView(replyBar);
        root.addView(buildComposer(peer));
        updateReplyBar();
        updateStatus(peer);
        // Entries kept from before, as when the same chat is rebuilt after onResume, are drawn at
        // once without bitmaps; the load then brings them up to date.
        if (!visibleEntries.isEmpty()) {
            showConversation(peer, new ArrayList<>(visibleEntries), new HashMap<>(entryTexts), Map.of(), Map.of());
            scrollToLatest(peer);
        }
        loadHistory(peer);
    }

    private LinearLayout buildComposer(ChatEngine.Peer peer) {
        // composerBar is wrapped in a column so openPanel can add the emoji picker below it.
        composerBar = (LinearLayout) newRow();
        composerBar.setPadding(dp(6), dp(6), dp(6), dp(6));
        composerBar.setBackgroundColor(UiFactory.barColor);
        var attach = iconButton(R.drawable.ic_image, "Send an image");
        attach.setOnClickListener(v -> new MainActivityTask2(this, 29).run());
        composerBar.addView(attach);
        var timer = iconButton(R.drawable.ic_eye, "Disappearing messages");
        timer.setOnClickListener(v -> showExpiryChoices());
        composerBar.addView(timer);
        var input = new ComposerField(this);
        input.setHint("Message");
        input.setTextColor(textColor);
        input.setMaxLines(5);
        input.setBackground(ui.rounded(UiFactory.surfaceColor, 20, UiFactory.dividerColor));
        input.setPadding(dp(14), dp(8), dp(14), dp(8));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Text is capped at 4096 characters, with ActivityLengthFilter wrapped around the cap.
        input.setFilters(new InputFilter[] {new ActivityLengthFilter(this, new InputFilter.LengthFilter(4096))});
        emoticonWatcher = new EmoticonTextWatcher(input);
        input.addTextChangedListener(emoticonWatcher);
        // A second watcher handles typing for this peer; watchers run in the order they were
        // added, so the emoticon watcher runs first.
        input.addTextChangedListener(new TypingWatcher(this, peer, 0));
        input.setOnClickListener(new MenuClickListener(this, 3));
        messageInput = input;
        composerBar.addView(input, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        panelToggle = iconButton(R.drawable.ic_smile, "Emoji");
        panelToggle.setOnClickListener(v -> new MainActivityTask2(this, 27).run());
        // panel points at the toggle; clearScreen nulls it with the rest.
        panel = panelToggle;
        composerBar.addView(panelToggle);
        var send = iconButton(R.drawable.ic_send, "Send");
        // Send goes through ContactActionTask kind 7 with the peer of this build.
        send.setOnClickListener(v -> new ContactActionTask(this, peer, 7).run());
        sendButton = send;
        composerBar.addView(send);
        var column = newColumn();
        column.addView(composerBar);
        return column;
    }

    /** Loads the open chat's history in the background (HistoryLoadTask), then applyHistory. */
    public void loadHistory(ChatEngine.Peer peer) {
        var s = session;
        // One load at a time: a call while one runs is ignored.
        if (s == null || loadingHistory) return;
        loadingHistory = true;
        var previous = new HashMap<UUID, ChatEngine.Entry>();
        // The entries on screen now, by id, travel with the load.
        for (var e : visibleEntries) previous.put(e.id(), e);
        submit(new HistoryLoadTask(this, new HistoryLoad(s, previous, generation, peer, 200), 0));
    }

    public void loadOlderMessages(ChatEngine.Peer peer) { loadHistory(peer); }

    public void reloadConversation(ChatEngine.Peer peer) {
        // Only the open chat reloads; calls for any other peer do nothing.
        if (peer != null && peer.userId().equals(openPeerId)) loadHistory(peer);
    }

    public void refreshChat() { if (openPeer != null) reloadConversation(openPeer); }

    public void refreshChat(ChatEngine.Peer peer) { reloadConversation(peer); }

    public void refreshOpenChat() { refreshChat(); }

    public void refreshPeer(ChatEngine.Peer peer) { refreshChat(peer); }

    public void refreshEntry(ChatEngine.Peer peer, UUID entryId) { refreshChat(peer); }

    public void updatePeer(ChatEngine.Peer peer) {
        // Only the open chat's peer and title follow a rename; other peers are ignored here.
        if (peer.userId().equals(openPeerId)) {
            openPeer = peer;
            if (titleView != null) titleView.setText(nameOf(peer));
        }
    }

    /** Decrypts the loaded texts in the background, then draws them if the load is still current. */
    public void applyHistory(HistoryLoad load) {
        // Called on the main thread, it re-runs itself on the executor, so the decryption below
        // never runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) { submit(() -> applyHistory(load)); return; }
        var texts = new HashMap<UUID, String>();
        var refs = new HashMap<UUID, ChatEnvelope.Reference>();
        for (Object o : load.entries) {
            var e = (ChatEngine.Entry) o;
            // Photos carry no text here; their tiles load separately.
            if (e.image()) continue;
            try {
                var envelope = load.session.loadContent(e, true, false).envelope();
                texts.put(e.id(), envelope.text());
                if (envelope.reference() != null) refs.put(e.id(), envelope.reference());
            } catch (Exception ex) {
                // A failure affects only that entry, which shows this placeholder; the others
                // still decrypt.
                texts.put(e.id(), "Message unavailable");
            }
        }
        // Kind 0 state with the loaded peer and sender names, drawn on the main thread by
        // ChatRefreshTask.
        var state = new PeerSyncState(load.session, load.generation, load.peer, 0);
        state.conversation = load.peer;
        state.metadata = load.senderNames;
        handler.post(new ChatRefreshTask(this, state, true, load.entries, texts, refs));
        // A contact's chat: the contact as stored now; a renamed one updates the header, a removed one closes the chat.
        if (load.session.groups.find(load.peer.userId()) == null)
            handler.post(new ChatHeaderUpdater(this, load.session, chatIndex, listVersion, chatList, load.peer.userId(),
                    load.session.findPeer(load.peer.userId()), null, null, false));
    }

    /** Draws the entries of the open chat, oldest first (ChatRefreshTask then scrolls to the newest when the reader was at the bottom). */
    public void showConversation(ChatEngine.Peer peer, ArrayList entries, Map<UUID, String> texts,
            Map<UUID, Bitmap> bitmaps, Map<UUID, ChatEnvelope.Reference> refs) {
        // Results for a chat no longer open, or arriving after the screen was cleared, are
        // dropped.
        if (messageList == null || !peer.userId().equals(openPeerId)) return;
        // Received messages shown in the open chat are read, as the list's Read marks them (ChatTransactionTask → MarkChatReadOperation).
        var unread = new ArrayList<ChatEngine.Entry>();
        entries.forEach(new EntryCollector(unread, 1));
        // Only while active and with something unread; a failure of the read mark is ignored.
        if (active && !unread.isEmpty()) runTask(new ChatTransactionTask(new ArrayList<>(List.of(peer.userId())), true, session, chatList), new ActivityTask(this, false, 0), e -> { });
        var scroll = messageScroll;
        // At the bottom (the chat cannot scroll further down), ChatRefreshTask scrolls to the newest entry.
        atBottom = visibleEntries.isEmpty() || scroll == null || !scroll.canScrollVertically(1);
        // Same means the same size with every new entry already shown, compared with equals, so a
        // change of order alone counts as same. Texts and references are merged either way.
        boolean same = visibleEntries.size() == entries.size() && visibleEntries.containsAll(entries);
        entryTexts.putAll(texts);
        entryRefs.putAll(refs);
        // A load that changes nothing ends the opening at a message (contextMessageId).
        if (same && messageList.getChildCount() > 0) { contextMessageId = null; return; }
        // Otherwise the first row in view keeps its place across the redraw (ScrollToPositionTask).
        int scrollY = scroll == null ? 0 : scroll.getScrollY(), offset = 0;
        UUID anchor = null;
        // At the bottom no anchor is needed; the newest entry is scrolled to instead.
        if (!atBottom) for (var e : visibleEntries) {
            var r = entryIndex.get(e.id());
            // Example: at scrollY 950, a row with top 900 and bottom 1000 is the first one in
            // view; it becomes the anchor with offset -50, and the redraw puts it back at that
            // place.
            if (r != null && r.getBottom() > scrollY) { anchor = e.id(); offset = r.getTop() - scrollY; break; }
        }
        visibleEntries.clear();
        for (Object o : entries) visibleEntries.add((ChatEngine.Entry) o);
        messageList.removeAllViews();
        albumRows.clear();
        pendingThumbnails.clear();
        shownPhotos = new ArrayList<>();
        // The viewer pages through the chat's photos in this order; view-once photos are left out.
        for (var e : visibleEntries) if (e.image() && e.expiry() != ChatEnvelope.Expiry.VIEW_ONCE) shownPhotos.add(e);
        entryIndex.clear();
        nextMessageVanishAt = Long.MAX_VALUE;
        if (visibleEntries.isEmpty()) {
            var hint = ui.text("No messages yet. Say hello.", 14, 400, secondaryTextColor);
            hint.setGravity(Gravity.CENTER);
            hint.setPadding(0, dp(40), 0, 0);
            messageList.addView(hint);
        }
        // Bitmaps come only from the caller; rows without one load their tile through photoTile.
        for (var e : visibleEntries) messageList.addView(messageRow(peer, e, entryTexts.get(e.id()), bitmaps.get(e.id())));
        // Messages still sending in this chat are put back after the redraw, since removeAllViews
        // detached them.
        for (ChatMessage m : pendingMessages) if (new SameUserPredicate(peer, 4).test(m) && m.container != null && m.container.getParent() == null) messageList.addView(m.container);
        // A chat opened at a message (openConversation(peer, id)) scrolls to it and highlights it.
        var context = contextMessageId == null ? null : entryIndex.get(contextMessageId);
        // A message to open at wins over keeping the anchor.
        if (context != null && scroll != null) scroll.post(new MainActivityTask(this, scroll, context, 12));
        else if (anchor != null && scroll != null) scroll.post(new ScrollToPositionTask(this, false, chatGeneration, scroll, entryIndex.get(anchor), offset, scrollY));
        hasUnread = false;
    }

    private View messageRow(ChatEngine.Peer peer, ChatEngine.Entry e, String text, Bitmap image) {
        var bubble = newColumn();
        bubble.setPadding(dp(12), dp(8), dp(12), dp(8));
        bubble.setBackground(ui.rounded(e.outgoing() ? UiFactory.accentSoftColor : UiFactory.surfaceColor, 16, 0));
        // Photo rows get the label "Photo", a text not loaded shows empty, and view-once hides
        // either behind "View once".
        String body = e.image() ? "Photo" : text == null ? "" : text;
        if (e.expiry() == ChatEnvelope.Expiry.VIEW_ONCE) body = "View once";
        // One to three emoji alone show large.
        var label = ui.text(body, EmojiUtils.countEmojis(body) > 0 ? 36 : 15, 400, textColor);
        label.setTextIsSelectable(false);
        // Only entries with a sender name get the bold name line; senderNames holds it for
        // incoming group entries.
        if (senderNames.get(e.id()) != null) bubble.addView(ui.text(senderNames.get(e.id()), 12, 700, UiFactory.accentColor));
        var ref = entryRefs.get(e.id());
        if (ref != null) {
            // The quote of a reply; a tap shows the replied message (MainActivityTask 8 → 12).
            var quote = ui.text("↪ " + (ref.quote() == null ? "Photo" : ref.quote()), 13, 400, secondaryTextColor);
            quote.setOnClickListener(v -> new MainActivityTask(this, peer, ref, 8).run());
            bubble.addView(quote);
        }
        // Tiles only for entries in shownPhotos, so a view-once photo gets no tile.
        if (shownPhotos.contains(e)) bubble.addView(photoTile(e, bubble));
        bubble.addView(label);
        // The own reaction (a pick still saving, else the stored one) and the contact's; a removed one is null and shows nothing.
        var choice = reactionChoices.get(e.id());
        var mine = choice != null ? choice.emoji() : e.reactionMine();
        // Example: an own 👍 and the contact's ❤️ give "  👍  ❤️" after the date; a missing side
        // adds nothing.
        var reaction = (mine == null ? "" : "  " + mine) + (e.reactionTheirs() == null ? "" : "  " + e.reactionTheirs());
        // An own group message shows its receipts ("1 delivered / 0 of 1 read") or why it was not sent.
        boolean receipts = e.outgoing() && e.groupEpoch() != null && (e.state().startsWith("Not sent") || MessageStatus.DELIVERY_PATTERN.matcher(e.state()).matches());
        var meta = ui.text(AppHelpers.formatMessageDate(sentAt(e), System.currentTimeMillis(), java.time.ZoneId.systemDefault(), Locale.getDefault())
                + reaction + (receipts ? "  " + e.state() : ""), 11, 400, secondaryTextColor);
        bubble.addView(meta);
        // Only photos and view-once messages open on a tap.
        if (e.image() || e.expiry() == ChatEnvelope.Expiry.VIEW_ONCE) bubble.setOnClickListener(new EntryClickListener(0, e, this));
        var line = new LinearLayout(this);
        line.setGravity(e.outgoing() ? Gravity.END : Gravity.START);
        // 48dp on the far side keeps bubbles off the full width: left of own messages, right of
        // others'.
        line.setPadding(e.outgoing() ? dp(48) : 0, dp(3), e.outgoing() ? 0 : dp(48), dp(3));
        line.addView(bubble, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        // The row handles the swipe with DeferredChatTask kind 0 for this entry and its text.
        var row = new SwipeReplyLayout(this, line, new DeferredChatTask(this, e, text, 0));
        bubble.setOnLongClickListener(new MessageLongClickListener(this, e, new WorkerWrapperProvider(), row, null, peer));
        row.addView(line, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // expiresAt 0 means no expiry; a due time is stored as the row's tag.
        if (e.expiresAt() > 0) {
            row.setTag(e.expiresAt());
            nextMessageVanishAt = Math.min(nextMessageVanishAt, e.expiresAt());
        }
        // entryIndex maps entry ids to their rows for scrolling, anchors and the actions dialog.
        entryIndex.put(e.id(), row);
        return row;
    }

    /**
     * A photo's tile in its row (PhotoThumbnail): its bitmap comes from photoCache, or ViewOnceImageTask decodes it and
     * ChatActionTask 5 delivers it to the tiles in pendingThumbnails of a row in albumRows. A tap opens the viewer over
     * the chat's photos (PhotoClickListener).
     */
    private PhotoThumbnail photoTile(ChatEngine.Entry e, LinearLayout bubble) {
        // Each tile sits in a one-entry AlbumRowViewHolder kept in albumRows under the entry id.
        var tile = new PhotoThumbnail(this, ui, e);
        tile.setSize(dp(200), dp(150));
        // Paging starts at this photo's position in shownPhotos.
        tile.setOnClickListener(new PhotoClickListener(this, shownPhotos, shownPhotos.indexOf(e)));
        var views = new WorkerWrapperProvider();
        views.contextSource = bubble;
        var holder = new AlbumRowViewHolder(new Albums.Row(List.of(e), false), bubble, views);
        holder.entry = e;
        holder.slots.add(tile);
        holder.extraSlots.add(e.id());
        albumRows.put(e.id(), holder);
        var cached = (Bitmap) photoCache.get(e.id());
        // A recycled bitmap is never drawn; it counts as a miss.
        if (cached != null && !cached.isRecycled()) tile.showBitmap(cached);
        else {
            // Several tiles can wait for the same id, and each miss submits its own decode.
            pendingThumbnails.computeIfAbsent(e.id(), k -> new ArrayList<>()).add(tile);
            submit(new ViewOnceImageTask(this, session, generation, e));
        }
        return tile;
    }

    /** A load of the open chat finished (ChatRefreshTask): redraw it from the loaded entries. */
    public void renderEntries(Object conversation, ArrayList entries, HashMap texts, Object names, HashMap refs) {
        // Sender names are merged, so names from earlier loads stay.
        senderNames.putAll((Map<UUID, String>) names);
        showConversation((ChatEngine.Peer) conversation, entries, texts, Map.of(), refs);
    }

    public void onConversationReloaded(Object conversation) {
        // The flag is cleared only when the reloaded chat is still open; a new chat's build has
        // already reset it.
        if (((ChatEngine.Peer) conversation).userId().equals(openPeerId)) loadingHistory = false;
    }

    public void scrollToLatest(Object conversation) {
        var scroll = messageScroll;
        if (scroll == null) return;
        // Counts the scrolls asked for; the task gets the chat generation of the drawn chat.
        pendingScrolls++;
        scroll.post(new ScrollToPositionTask(this, true, chatGeneration, scroll, null, 0, 0));
    }

    /** One more page of the open chat arrived. */
    public void loadPage(ChatSession s, List entries, int next) {
        // The page's entries and cursor are not used here; the open chat is reloaded whole, for
        // the current session only.
        if (s == session && openPeer != null) reloadConversation(openPeer);
    }

    public void scrollToBottom() {
        var scroll = messageScroll;
        // The scroll waits for the next layout, when a row just added has its height.
        if (scroll != null) scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollToBottomListener(this, scroll));
        // Marked at once, before the scroll happens.
        atBottom = true;
    }

    public void onConversationEmptied(ChatEngine.Peer peer) { reloadConversation(peer); }

    public void detachMessage(ChatMessage message) {
        // Only a row that has a ViewGroup parent is removed from it.
        if (message.container != null && message.container.getParent() instanceof ViewGroup g) g.removeView(message.container);
    }

    public void removeMessage(ChatMessage message) {
        detachMessage(message);
        // Both lists drop it too, so reattachMessage and the redraw in showConversation no longer
        // bring it back.
        pendingMessages.remove(message);
        messageRows.remove(message);
    }

    /** Shows an outgoing message that is still being sent. */
    public void showPending(ChatMessage message) {
        if (messageList == null) return;
        // A message without a caption is a photo; the row is right-aligned and greyed while in
        // flight.
        var label = ui.text(message.caption == null ? "Photo" : message.caption, 15, 400, secondaryTextColor);
        var box = newColumn();
        box.setGravity(Gravity.END);
        box.setPadding(dp(48), dp(3), 0, dp(3));
        label.setBackground(ui.rounded(UiFactory.accentSoftColor, 16, 0));
        label.setPadding(dp(12), dp(8), dp(12), dp(8));
        box.addView(label, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        // container is what detachMessage, reattachMessage and showConversation later move.
        message.container = box;
        message.label = label;
        messageList.addView(box);
        messageRows.add(message);
        scrollToBottom();
    }

    /** Sends a pending message in the background; its row is wiped (ChatRowCleanupTask) when sent or failed, and the chat reloads. */
    public void sendPending(ChatMessage message) {
        var s = session;
        if (s == null) return;
        sending = true;
        // Captured before the work starts, for MessageFailureTask.
        int gen = generation;
        runTask(() -> {
            try {
                // A group id found in the session's groups sends through the group path; anything
                // else goes as a direct message.
                var group = s.groups.find(message.peer.userId()) != null;
                // An album (SendImagesClickListener) goes as one message per photo, sharing its sessionId.
                for (int i = 0; i < message.byteChunks.size(); i++) {
                    if (group) s.groups.send(message.peer.userId(), null, message.byteChunks.get(i), message.expiry, null,
                            (UUID) message.pending.get(i), message.createdAt, new EmptyTask(0));
                    else s.sendDirect(message.peer, null, message.byteChunks.get(i), message.expiry, i == 0 ? message.reference : null,
                            new ChatEngine.PhotoInfo(message.sessionId, i, null), (UUID) message.pending.get(i), message.createdAt, new EmptyTask(0));
                }
                // An album ends after its photos; only a message without chunks takes the single
                // send below.
                if (!message.byteChunks.isEmpty()) return;
                if (group) s.groups.send(message.peer.userId(), message.caption, message.image,
                        message.expiry, message.reference, message.id, message.createdAt, new EmptyTask(0));
                else s.sendDirect(message.peer, message.caption, message.image, message.expiry, message.reference, null,
                        message.id, message.createdAt, new EmptyTask(0));
            } catch (GeneralSecurityException e) {
                // Rethrown unchecked; with a null message it reaches showSecurityError through
                // showError.
                throw new SecurityException(e.getMessage(), e);
            }
        }, () -> { sending = false; updateSendState(); pendingMessages.remove(message); message.locked = true; new ChatRowCleanupTask(this, message, 0).run(); reloadConversation(message.peer); },
                e -> { sending = false; updateSendState(); new MessageFailureTask(this, gen, s, message, (Exception) e, 0).run(); new ChatRowCleanupTask(this, message, 0).run(); });
    }

    public void updateSendState() {
        if (sendButton != null) sendButton.setEnabled(!sending);
    }

    /**
     * Sends text or an image to peer in the background; true when the send was started (the
     * composer is then cleared).
     */
    public boolean sendMessage(ChatEngine.Peer peer, String body, byte[] image, ChatEnvelope.Expiry expiry,
            ChatEnvelope.Reference reference, Bitmap preview) {
        var s = session;
        // Returns false without a session or while locked, and the caller keeps the composer's
        // text.
        if (s == null || !unlocked) return false;
        // Images are refused while remote settings disable them.
        if (image != null && !featureEnabled(FeatureFlag.IMAGES)) { showMessage(FeatureFlag.IMAGES.message); return false; }
        // A copy: the preview dialog wipes the given bytes when it closes.
        var message = new ChatMessage(peer, body, image == null ? null : image.clone(), expiry, reference);
        message.photo = preview;
        // The row is shown first, then the message is queued and sent; pendingMessages lets a
        // redraw put the row back.
        showPending(message);
        pendingMessages.add(message);
        sendPending(message);
        return true;
    }

    public void updateReplyBar() {
        if (replyBar == null) return;
        // Hidden without a reply target; a target without text is a photo.
        replyBar.setVisibility(replyEntry == null ? View.GONE : View.VISIBLE);
        ((TextView) replyBar).setText(replyEntry == null ? "" : "Replying to: " + (replyText == null ? "Photo" : replyText) + "  ✕");
    }

    public void refreshComposer() {
        updateReplyBar();
        updateSendState();
    }

    /** Swipe-to-reply on an entry. */
    public void onEntryAction(ChatEngine.Entry entry, String text) {
        // The target stays until the bar is tapped, another chat opens or refreshTimersOnTick
        // finds it expired.
        replyEntry = entry;
        replyText = text;
        updateReplyBar();
        if (messageInput != null) messageInput.requestFocus();
    }

    public void onInputLimitReached() { showToast("Messages can be up to 4096 characters."); }

    public void onMessageTooLong() { onInputLimitReached(); }

    /** "Disappearing messages": the expiry list dialog. */
    public void showExpiryChoices() {
        var b = new DialogBuilder(this);
        b.title = "Disappearing messages";
        var labels = new CharSequence[EXPIRY_VALUES.length];
        for (int i = 0; i < labels.length; i++) labels[i] = expiryLabel(EXPIRY_VALUES[i]);
        b.items = labels;
        // indexOf marks the current choice in the list.
        b.checkedItem = Arrays.asList(EXPIRY_VALUES).indexOf(selectedExpiry);
        // LicenseDialogListener kind 0 receives the picked index.
        b.listener = new LicenseDialogListener(this, 0);
        b.setNegativeButton("Cancel", null);
        showDialog(new AlertDialogWrapper(b));
    }

    /** FIVE_MINUTES → "Five minutes". */
    static String expiryLabel(ChatEnvelope.Expiry e) {
        var n = e.name().replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    /** A peer's name as shown: the display name, else the nickname, else the username. */
    static String nameOf(ChatEngine.Peer peer) {
        return peer.displayName() != null ? peer.displayName() : peer.nickname() != null ? peer.nickname() : peer.handle();
    }

    /** When an entry was sent: its expiry time minus its expiry length. */
    static long sentAt(ChatEngine.Entry e) { return new EntryOrderKey(3).applyAsLong(e); }

    public void onExpiryChanged() {
        // The dialog closes and a toast confirms the new value.
        closeDialog();
        showToast("New messages: " + expiryLabel(selectedExpiry));
    }

    public void updateHeader() {
        if (titleView != null && openPeer != null) titleView.setText(nameOf(openPeer));
    }

    public void updateStatus() { if (openPeer != null) updateStatus(openPeer); }

    public void updateStatus(ChatEngine.Peer peer) {
        if (subtitleView == null) return;
        subtitleView.setVisibility(View.VISIBLE);
        // The group as stored now (a member added or removed since it was opened).
        var group = openGroup == null || session == null ? openGroup : java.util.Objects.requireNonNullElse(session.groups.find(openGroup.id()), openGroup);
        // Text: "Connecting…" without a connected session, else the member count (1 gives "1
        // member", 3 gives "3 members") or the contact's handle.
        subtitleView.setText(session == null || !session.isConnected() ? "Connecting…"
                : group != null ? group.snapshot().members().size() + (group.snapshot().members().size() == 1 ? " member" : " members") : "@" + peer.handle());
        // A loaded presence of this contact (typing, last seen) replaces the handle.
        renderPresence();
    }

    public void setDetailsVisible(boolean visible) {
        if (subtitleView != null) subtitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void renderPresence() {
        var p = loadedPresence;
        // Drawn only for a loaded presence of the open contact.
        if (subtitleView == null || p == null || openPeer == null || !p.peer().userId().equals(openPeer.userId())) return;
        // The poller's times are on the elapsed-realtime clock.
        long now = android.os.SystemClock.elapsedRealtime();
        // Typing wins, and a null seenAt means online. seenAt is moved to wall time: with elapsed
        // time now 100 000 ms and seenAt 40 000, the contact was seen 60 s ago, shown as a
        // relative span such as "1 minute ago".
        subtitleView.setText(p.typingUntil() > now ? "typing…" : p.seenAt() == null ? "online" : "last seen "
                + android.text.format.DateUtils.getRelativeTimeSpanString(System.currentTimeMillis() - (now - p.seenAt())));
    }

    /** Long-press actions of a message: reactions, reply, copy, info, delete. */
    public void showMessageActions(ChatEngine.Peer peer, AlbumRowViewHolder album, UUID entryId) {
        ChatEngine.Entry entry = null;
        // The last entry with this id wins; an entry not on screen opens nothing.
        for (var e : visibleEntries) if (e.id().equals(entryId)) entry = e;
        if (entry == null) return;
        var row = entryIndex.get(entryId);
        var bounds = new Rect();
        // The row's on-screen bounds place the dialog; a row not drawn leaves them empty.
        if (row != null) row.getGlobalVisibleRect(bounds);
        String text = entryTexts.get(entryId);
        var copy = newColumn();
        copy.setPadding(dp(12), dp(8), dp(12), dp(8));
        copy.setBackground(ui.rounded(entry.outgoing() ? UiFactory.accentSoftColor : UiFactory.surfaceColor, 16, 0));
        // The copy of the bubble shows "Photo" for entries without text.
        copy.addView(ui.text(text == null ? "Photo" : text, 15, 400, textColor));
        var actions = new ArrayList<MessageActions.Item>();
        actions.add(new MessageActions.Item("Reply", R.drawable.ic_reply, false, false, new DeferredChatTask(this, entry, text, 1)));
        // Copy only with text, Edit only for own texts outside groups, More only for others'
        // messages; Delete is the only item with both flags true.
        if (text != null) actions.add(new MessageActions.Item("Copy", 0, false, false, new MainTask(10, this, text)));
        actions.add(new MessageActions.Item("Info", 0, false, false, new MessageMenuTask(this, peer, entry, 0)));
        if (entry.outgoing() && text != null && openGroup == null) actions.add(new MessageActions.Item("Edit", 0, false, false, new ChatActionTask2(this, peer, entry, text, 2)));
        actions.add(new MessageActions.Item("Forward", 0, false, false, new DeferredChatTask(this, entry, text, 2)));
        if (!entry.outgoing()) actions.add(new MessageActions.Item("More", 0, false, false, new MainTask(4, this, entry)));
        actions.add(new MessageActions.Item("Delete", R.drawable.ic_trash_2, true, true, new MessageMenuTask(this, peer, entry, 1)));
        var choice = reactionChoices.get(entryId);
        // Reactions travel only in direct chats (ChatSession.sendReaction); a group message shows none.
        var dialog = new MessageActionsDialog(this, ui, copy, bounds, true, entry.groupEpoch() != null ? null : List.of("👍", "❤️", "😂", "😮", "😢", "🙏"),
                choice == null ? null : choice.emoji(), new ReactionConsumer(this, peer, entry, 0), actions);
        // Kept so dismissPopups can close it; the dismiss listener handles what follows.
        messageActionsDialog = dialog;
        dialog.setOnDismissListener(new DialogDismissListener(this, dialog, 0));
        dialog.show();
    }

    public void clearHighlight() {
        if (highlightedView != null) highlightedView.setBackground(null);
        highlightedView = null;
        highlightAnimation = null;
    }

    // ---------------------------------------------------------------- emoji panel and keyboard

    /** Shows the emoji picker below the composer, in place of the keyboard. */
    public void openPanel() {
        // Needs the composer inside the column buildComposer made; otherwise nothing happens.
        if (composerBar == null || !(composerBar.getParent() instanceof LinearLayout column)) return;
        if (emojiPicker == null) {
            // Made once per conversation screen, since clearScreen nulls it; 280dp until a
            // keyboard height is known.
            emojiPicker = new EmojiPickerView(this, ui, recentEmoji, new CredentialResultCallback(this, 2));
            column.addView(emojiPicker, new LinearLayout.LayoutParams(MATCH_PARENT, keyboardHeight > 0 ? keyboardHeight : dp(280)));
            emojiPicker.selectCategory(0);
        }
        emojiPicker.setVisibility(View.VISIBLE);
        panelShown = panelOpen = true;
        panelPending = false;
    }

    public void closePanel(boolean showKeyboard) {
        panelShown = panelOpen = panelPending = false;
        if (emojiPicker != null) emojiPicker.setVisibility(View.GONE);
        if (panelToggle != null) {
            panelToggle.setImageResource(R.drawable.ic_smile);
            panelToggle.setContentDescription("Emoji");
        }
        // Showing the keyboard needs the field focused first.
        if (showKeyboard && messageInput != null) {
            messageInput.requestFocus();
            var imm = getSystemService(InputMethodManager.class);
            if (imm != null) imm.showSoftInput(messageInput, 0);
        }
    }

    public void afterKeyboardHidden() {
        awaitingKeyboardHide = false;
        // A panel asked for while the keyboard was up opens once it is gone.
        if (panelPending) openPanel();
    }

    public void hideAttachOptions() {
        attachOptionsVisible = false;
        if (attachOptionsPanel != null) attachOptionsPanel.setVisibility(View.GONE);
    }

    /** Sharing reads the gallery: without access Android is asked first, and the approval goes on once it is given. */
    void allowPhotos(PhotoChoice choice) {
        if (PhotoSharingService.hasAccess(this)) {
            submit(new UiCallbackTask(this, session, generation, choice, 0));
            return;
        }
        allowedPhotoChoice = choice;
        permissionRequestPending = true;
        // From Android 13 (API 33) photos need READ_MEDIA_IMAGES; earlier versions use
        // READ_EXTERNAL_STORAGE.
        permissionLauncher.launch(new String[] {Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE"});
    }

    public void resumeAfterPermissions() {
        var choice = allowedPhotoChoice;
        // The waiting choice is taken once; with access still missing it is dropped.
        allowedPhotoChoice = null;
        if (choice != null && PhotoSharingService.hasAccess(this)) submit(new UiCallbackTask(this, session, generation, choice, 0));
        // Notifications switched on before the permission was granted register now.
        if (PushService.notificationsEnabled(this)) registerForPush();
        scheduleRender();
    }

    // ---------------------------------------------------------------- entries and photos

    /** Opens an entry: a photo in the viewer; a view-once message, which opens only once, after asking (ViewOnceOpenListener). */
    public void openEntry(ChatEngine.Entry entry) {
        // Anything that is not view-once opens without the question.
        if (entry.expiry() != ChatEnvelope.Expiry.VIEW_ONCE) { openEntry(entry, null, 0); return; }
        var b = new DialogBuilder(this);
        b.title = "View once";
        b.message = "This message can be opened once.";
        b.setNegativeButton("Cancel", null);
        // showDialog counts this dialog in, so its token is the next dialogToken.
        b.setPositiveButton("Open", new ViewOnceOpenListener(dialogToken + 1, entry, this));
        showDialog(new AlertDialogWrapper(b));
    }

    public void openEntry(ChatEngine.Entry entry, Object unused, int index) {
        // Entries that are neither view-once nor photos open nothing.
        var s = session;
        if (s == null) return;
        // EntryViewerLoadTask shows a photo (PhotoTask) or a view-once text (ChatActionTask 4).
        if (entry.expiry() == ChatEnvelope.Expiry.VIEW_ONCE) runTask(new EntryViewerLoadTask(this, s, generation, entry, new ArrayList<>(List.of(entry)), 0));
        else if (entry.image()) openPhoto(entry, new ArrayList<>(List.of(entry)), index);
    }

    public void openPhoto(ChatEngine.Entry entry, List entries, int index) {
        // Photos disabled remotely show the setting's message instead.
        if (!featureEnabled(FeatureFlag.PHOTOS)) { showMessage(FeatureFlag.PHOTOS.message); return; }
        runTask(new EntryViewerLoadTask(this, session, generation, entry, entries, index));
    }

    /**
     * Shows a decrypted photo in the full-screen viewer. A cropped profile photo (ChatActionTask's
     * default, then MainUiTask) comes with the account's id instead: it is stored, and contacts
     * holding a grant get it on the next sync.
     */
    public void openPhoto(byte[] encoded, Bitmap bitmap, UUID entryId) {
        var s = session;
        // The profile-photo path is taken once per pick: the id is cleared, the preview bitmap
        // recycled, and the bytes zeroed after storing.
        if (s != null && entryId != null && entryId.equals(profilePhotoUserId)) {
            profilePhotoUserId = null;
            bitmap.recycle();
            runTask(() -> { s.profilePhotos.setOwnPhoto(encoded); Arrays.fill(encoded, (byte) 0); s.syncer.wake(); }, this::scheduleRender);
            return;
        }
        // A viewer already open is closed first.
        if (photoViewer != null) new CleanupTask(photoViewer, 1).run();
        var viewer = new PhotoViewerDialog(this, bitmap, encoded, new ResultConsumer(this, 4));
        photoViewer = viewer;
        viewerBitmap = bitmap;
        // Bytes are kept only for saving (EntryViewerLoadTask); DismissCleanupListener 1 wipes them with the bitmap.
        if (encoded != null) viewer.setOnDismissListener(new DismissCleanupListener(this, viewer.image, encoded, bitmap));
        viewer.show();
    }

    /** PhotoTask 0: the viewer over the chat's photos, at index; paging loads through PhotoPageLoader. */
    public void showPhoto(ChatEngine.Entry entry, Bitmap bitmap, byte[] encoded, List photos, int index) {
        openPhoto(encoded, bitmap, entry.id());
        // Paging is set after openPhoto made the viewer; the index is the position in photos.
        photoViewer.configure(photos.size(), index, new PhotoPageLoader(this, photoViewer, photos));
    }

    public void showAlbum(ChatEngine.Peer peer, AlbumRowViewHolder album, Object unused) {
        if (peer != null) openChat(peer);
    }

    public void onContentOpened() {
        if (openPeer != null) reloadConversation(openPeer);
    }

    /** A message's More > Report: the report dialog for its author, carrying the message (a group member who is no contact by the name shown). */
    public void showAuthor(ChatEngine.Entry entry, UUID senderId) {
        // A member who is no contact gets a peer built from the shown sender name, or "member"
        // when none is known.
        var p = findPeer(senderId);
        reportPeer(p != null ? p : new ChatEngine.Peer(senderId, null, null, null, senderNames.getOrDefault(entry.id(), "member"), null), entry);
    }

    public boolean featureEnabled(FeatureFlag flag) {
        var rs = remoteSettings;
        // Without remote settings every feature counts as enabled.
        return rs == null || !rs.disabled().contains(flag);
    }

    /**
     * Previews are kept only while the activity is alive and not paused.
     */
    public boolean canKeepPreviews() { return active && !paused; }

    public boolean canLoadImages() { return active && unlocked && featureEnabled(FeatureFlag.IMAGES); }

    public boolean mayOpenImage() { return active && unlocked && featureEnabled(FeatureFlag.PHOTOS); }

    /** One prepared photo: a preview whose Send goes through SendImagesClickListener; dismissal wipes what was not handed on. */
    public void sendPhoto(ChatEngine.Peer peer, byte[] photo, Bitmap preview) {
        var view = previewView(preview);
        // A one-element array shared by the send listener and the dismiss cleanup, telling the
        // cleanup whether the photo was handed on.
        var handled = new boolean[1];
        var d = previewDialog("Send photo", view, new SendImagesClickListener(this, handled, peer, selectedExpiry, photo, preview, view, 0));
        d.setOnDismissListener(new DismissCleanupListener(view, photo, handled, preview, 0));
        showDialog(d);
    }

    /** 2-6 prepared photos: previews in a ScaledScrollView; Send goes as one album (view-once: one by one). */
    public void sendPhotos(ChatEngine.Peer peer, ArrayList<byte[]> photos, ArrayList<Bitmap> previews) {
        var column = newColumn();
        var views = new ArrayList<ImageView>();
        for (var p : previews) {
            var v = previewView(p);
            views.add(v);
            // Each preview is 160dp high in a column that scrolls.
            column.addView(v, new LinearLayout.LayoutParams(MATCH_PARENT, dp(160)));
        }
        var scroll = new ScaledScrollView(this);
        scroll.addView(column);
        var handled = new boolean[1];
        // Kind 1 sends the whole list; kind 0 in sendPhoto sends one photo.
        var d = previewDialog("Send " + photos.size() + " photos", scroll, new SendImagesClickListener(this, handled, peer, selectedExpiry, photos, previews, views, 1));
        d.setOnDismissListener(new DismissCleanupListener(views, photos, handled, previews, 2));
        showDialog(d);
    }

    private ImageView previewView(Bitmap preview) {
        var v = new ImageView(this);
        v.setImageBitmap(preview);
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        v.setContentDescription("Photo preview");
        return v;
    }

    private AlertDialogWrapper previewDialog(String title, View body, DialogInterface.OnClickListener send) {
        var b = new DialogBuilder(this);
        b.title = title;
        b.customView = body;
        b.setNegativeButton("Cancel", null);
        b.setPositiveButton("Send", send);
        return new AlertDialogWrapper(b);
    }

    /** Zeroes photo bytes and recycles their previews. */
    public static void wipePhotos(List<byte[]> photos, List<Bitmap> bitmaps) {
        // Each photo is zeroed by CleanupConsumer kind 2; previews are recycled, null ones
        // skipped.
        photos.forEach(new CleanupConsumer(2));
        for (Bitmap b : bitmaps) if (b != null) b.recycle();
    }

    /** Picked images (up to six) go to the open chat. */
    public void sendPickedImages() {
        var s = session;
        // Nothing happens without a session, an open chat or a pick.
        if (s == null || openPeer == null || pickedImages.isEmpty()) return;
        // The batch is taken and an empty list put in its place before anything else.
        var uris = pickedImages;
        pickedImages = new ArrayList();
        // Photos picked for the Photos menu's own choice start that session instead of a send; a contact's request is answered only by Allow.
        var choice = photoChoice;
        // An own choice (no request) not yet confirmed: the pick starts photo sharing and nothing
        // is sent.
        if (choice != null && choice.request() == null && !photoChoiceConfirmed) {
            photoChoiceConfirmed = true;
            startingPhotoSharing = true;
            submit(new UiCallbackTask(this, s, generation, choice, 0));
            return;
        }
        // pickedImagesOverflow goes along with the picks.
        submit(new ImageAttachTask(this, s, generation, null, uris, openPeer, pickedImagesOverflow));
    }

    /** A picked profile photo: crop and upload it in the background. */
    public void uploadPickedPhoto() {
        var s = session;
        if (s == null || pickedUri == null) return;
        // ChatActionTask kind 8 gets the picked Uri and the id that marks the profile-photo path
        // in openPhoto.
        submit(new ChatActionTask(this, s, generation, pickedUri, profilePhotoUserId, 8));
    }

    public void pickPhoto() {
        mediaLaunching = true;
        // Images only; the launcher's contract allows up to six.
        mediaPicker.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
    }

    public void showPhotoChoice() {
        var choice = photoChoice;
        // Only a choice with a peer asks the question.
        if (choice == null || choice.peer() == null) return;
        var b = new DialogBuilder(this);
        b.title = "Photo request";
        b.message = nameOf(choice.peer()) + " asks to browse your photos. Photos leave this phone only while you allow it.";
        b.setNegativeButton("Decline", null);
        // Allow marks the choice answered before the dismissal that follows, so the dismiss
        // listener does not decline it.
        b.setPositiveButton("Allow", (d, w) -> { photoChoiceAnswered = true; allowPhotos(choice); });
        var dialog = new AlertDialogWrapper(b);
        // Decline, Back or another dialog in its place declines (Allow answers first: dismissal is told later).
        dialog.setOnDismissListener(d -> { if (!photoChoiceAnswered) declinePhotos(choice); });
        showDialog(dialog);
    }

    /** Frees the choice for the next request and ends this one at the relay, so the requester stops waiting. */
    void declinePhotos(PhotoChoice choice) {
        // Only the same choice is cleared, so a newer one that replaced it stays.
        if (photoChoice == choice) photoChoice = null;
        var s = session;
        if (s != null) submit(() -> {
            // Any error of the DELETE call is ignored; the choice is already cleared here.
            try { s.api.call("DELETE", "/remote-photos/" + choice.request().id(), null, Void.class); } catch (Exception ignored) { }
        });
    }

    public void showPhotoSharingError(Exception e) {
        photoChoice = null;
        showError(e);
    }

    public static boolean isUnchanged(ChatEngine.Entry now, ChatEngine.Entry previous) {
        // False without a previous entry; otherwise equals decides.
        return previous != null && now.equals(previous);
    }

    // ---------------------------------------------------------------- avatars

    public boolean isBound(AvatarView view) { return avatars.contains(view); }

    public boolean isTracked(AvatarView view) { return avatars.contains(view); }

    /**
     * These checks all answer from avatars, which every redraw empties, so a view from an earlier
     * screen counts as gone.
     */
    public boolean isCurrentAvatar(AvatarView view) { return active && avatars.contains(view); }

    public void rebind(AvatarView view) {
        // Added only once.
        if (!avatars.contains(view)) avatars.add(view);
    }

    // ---------------------------------------------------------------- contacts and peers

    /** "Add contact": a username field; the positive button looks it up (DialogButtonBinder). */
    public void addContact() {
        var s = session;
        if (s == null) return;
        var field = ui.textField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, "Username");
        var b = new DialogBuilder(this);
        b.title = "Add contact";
        b.customView = field.view();
        b.setNegativeButton("Cancel", null);
        b.setPositiveButton("Find", null);
        var dialog = new AlertDialogWrapper(b);
        // The show listener binds the Find button, which has no listener of its own.
        dialog.setOnShowListener(new DialogButtonBinder(this, s, field, dialog));
        showDialog(dialog);
    }

    public void openContactByHandle(String handle) {
        var s = session;
        if (s == null) return;
        // An exact, case-sensitive match on the handle; with none, the add-contact dialog opens
        // empty.
        for (var p : s.peers()) if (handle.equals(p.handle())) { openChat(p); return; }
        addContact();
    }

    public void openContact(UUID id) { openChat(id); }

    public void selectPeer(ChatEngine.Peer peer) { openPeer(peer); }

    /** The profile of a peer. */
    public void openPeer(ChatEngine.Peer peer) {
        currentPeer = peer;
        showScreen(SCREEN_PROFILE);
    }

    private void buildProfile(ChatEngine.Peer peer) {
        var root = clearScreen();
        // The buttons run ContactActionTask kinds 0, 4, 2 and 3; Block asks first through
        // blockPeer.
        root.addView(topBar(nameOf(peer), true));
        var col = scrollColumn(root);
        col.addView(identityHeader(peer.userId(), nameOf(peer), 72, UiFactory.accentColor));
        col.addView(ui.spacer(16));
        addInfoRow(col, "Username", "@" + peer.handle());
        col.addView(createButton(R.drawable.ic_chevron_right, "Message", textColor, new ContactActionTask(this, peer, 0)));
        col.addView(createButton(R.drawable.ic_eye, "Safety number", textColor, new ContactActionTask(this, peer, 4)));
        col.addView(createButton(R.drawable.ic_eraser, "Clear chat", textColor, new ContactActionTask(this, peer, 2)));
        col.addView(createButton(R.drawable.ic_user_round_x, "Remove contact", UiFactory.dangerColor, new ContactActionTask(this, peer, 3)));
        col.addView(createButton(R.drawable.ic_circle_alert, "Block", UiFactory.dangerColor, () -> blockPeer(peer)));
    }

    public void showContactDetails(ChatEngine.Peer peer) {
        String number;
        // A safety number that cannot be computed shows the error and no dialog.
        try { number = ChatSession.safetyNumber(peer.userId(), peer.identityKey()); } catch (Exception e) { showError(e); return; }
        var b = new DialogBuilder(this);
        b.title = "Safety number with " + nameOf(peer);
        b.message = number + "\n\nCompare this number with your contact in person. If it matches, your chat is end-to-end encrypted with them.";
        b.setPositiveButton("Close", null);
        showDialog(new AlertDialogWrapper(b));
    }

    public void showUserId(UUID id) {
        var b = new DialogBuilder(this);
        b.title = "User ID";
        b.message = id.toString();
        // Copy goes through MainTask kind 10, as Copy in the message actions does.
        b.setPositiveButton("Copy", (d, w) -> new MainTask(10, this, id.toString()).run());
        showDialog(new AlertDialogWrapper(b));
    }

    public void confirmClearChat(ChatEngine.Peer peer) {
        var s = session;
        if (s == null) return;
        // The generation of this moment goes to the listener.
        confirm("Clear chat with " + nameOf(peer) + "?", "The messages are removed from this phone. The contact stays.",
                "Clear", new DialogClickListener(this, s, generation, peer, 0));
    }

    public void confirmRemoveContact(ChatEngine.Peer peer) {
        var s = session;
        if (s == null) return;
        confirm("Remove " + nameOf(peer) + "?", "Their messages on this phone and the saved identity are erased.",
                "Remove", new DialogClickListener2(this, new ArrayList<>(List.of(peer)), s, 3));
    }

    public void removeContact(UUID id) {
        var p = findPeer(id);
        if (p != null) confirmRemoveContact(p);
    }

    public void removePeer(ChatEngine.Peer peer) { confirmRemoveContact(peer); }

    public void deletePeer(ChatEngine.Peer peer) { confirmClearChat(peer); }

    /** "Report": the reasons in ReportReason order; ReportDialogClickListener 0 asks to confirm, then sends. */
    public void reportPeer(ChatEngine.Peer peer, ChatEngine.Entry entry) {
        var s = session;
        if (s == null) return;
        var reasons = ReportReason.values();
        var labels = new String[reasons.length];
        // The label is the constant name with its first letter kept, the rest lowered and
        // underscores turned into spaces.
        for (int i = 0; i < reasons.length; i++) labels[i] = reasons[i].name().charAt(0) + reasons[i].name().substring(1).toLowerCase(Locale.ROOT).replace('_', ' ');
        var b = new DialogBuilder(this);
        b.title = "Report " + nameOf(peer);
        b.items = labels;
        // -1: no reason is preselected.
        b.checkedItem = -1;
        b.listener = new ReportDialogClickListener(0, entry, s, this, peer.userId());
        b.setNegativeButton("Cancel", null);
        showDialog(new AlertDialogWrapper(b));
    }

    public void renamePeer(ChatEngine.Peer peer) {
        var field = ui.textField(InputType.TYPE_CLASS_TEXT, "Name");
        // Names are capped at 40 characters, the same cap as the display name in Settings.
        field.input().setFilters(new InputFilter[] {new InputFilter.LengthFilter(40)});
        field.input().setText(nameOf(peer));
        var b = new DialogBuilder(this);
        b.title = "Rename contact";
        b.customView = field.view();
        b.setNegativeButton("Cancel", null);
        b.setPositiveButton("Save", null);
        var dialog = new AlertDialogWrapper(b);
        dialog.setOnShowListener(new DialogShowListener2(this, dialog, field, session, peer, 0));
        showDialog(dialog);
    }

    public void blockPeer(ChatEngine.Peer peer) { blockPeers(new ArrayList<>(List.of(peer))); }

    public void blockPeers(ArrayList<ChatEngine.Peer> peers) {
        var s = session;
        if (s == null) return;
        var b = new DialogBuilder(this);
        b.title = "Block " + formatNames(peers) + "?";
        b.message = "Blocked contacts cannot send you messages.";
        b.setNegativeButton("Cancel", null);
        // One peer goes through PeerActionDialogListener kind 1; several are blocked one by one in
        // a single background task, where a failure stops the ones after it.
        b.setPositiveButton("Block", peers.size() == 1 ? new PeerActionDialogListener(this, s, peers.get(0), 1)
                : (d, w) -> runTask(() -> { for (var p : peers) new PeerOperation(s, p, 3).run(); }, new MainActivityTask2(this, 0)));
        showDialog(new AlertDialogWrapper(b));
    }

    public void confirmUnblock() {
        var s = session;
        if (s != null) new MainActionRunnable2(7, s, this).run();
    }

    public void refreshContacts(boolean reload) { refreshChats(); }

    public void refreshPeers() { refreshChats(); }

    /** An invited group's row: Join, enabled by the box (DialogShowListener2 2), accepts and opens it. */
    public void showGroupInvite(GroupChat.Conversation conversation) {
        var s = session;
        if (s == null) return;
        var box = new MaterialCheckBox(this, null);
        box.setText("I will verify the identity of the members I talk to.");
        box.setTextColor(textColor);
        var b = new DialogBuilder(this);
        b.title = "Invitation to " + conversation.name();
        b.customView = box;
        b.setNegativeButton("Later", null);
        b.setPositiveButton("Join", null);
        var dialog = new AlertDialogWrapper(b);
        dialog.setOnShowListener(new DialogShowListener2(this, dialog, box, s, conversation, 2));
        showDialog(dialog);
    }

    public void markGroupSeen(UUID groupId) {
        openChats.add(groupId);
    }

    /** "Group info": the members (a tap opens the contact), and for the owner Add members and Remove; Leave or Delete. */
    public void showGroupInfo(UUID groupId) {
        var s = session;
        var group = s == null ? null : s.groups.find(groupId);
        if (group == null) return;
        // Managing needs both ownership and canManage.
        boolean manage = s.groups.isOwner(group) && s.groups.canManage(group);
        var col = newColumn();
        col.setPadding(dp(20), dp(8), dp(20), 0);
        for (var m : group.snapshot().members()) {
            var row = (LinearLayout) newRow();
            // Invited members are marked; a tap runs MainTask kind 1 for that member.
            row.addView(menuItem(0, m.name() + (m.state().equals("INVITED") ? " (invited)" : ""), textColor, new MainTask(1, this, m)),
                    new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
            // The own row gets no remove button.
            if (manage && !m.userId().equals(s.account.userId())) {
                var remove = iconButton(R.drawable.ic_user_round_x, "Remove " + m.name());
                remove.setOnClickListener(v -> new ChatActionTask2(this, m, s, groupId, 0).run());
                row.addView(remove);
            }
            col.addView(row);
        }
        if (manage) col.addView(menuItem(R.drawable.ic_user_round_plus, "Add members", UiFactory.accentColor, () -> addMembers(s, group)));
        // The owner deletes the group; anyone else leaves it.
        String leave = s.groups.isOwner(group) ? "Delete group" : "Leave group";
        col.addView(menuItem(R.drawable.ic_trash_2, leave, UiFactory.dangerColor, new NameActionTask(this, leave, s, group, groupId, 2)));
        var b = new DialogBuilder(this);
        b.title = group.name();
        b.customView = col;
        b.setNegativeButton("Close", null);
        showDialog(new AlertDialogWrapper(b));
    }

    /** Contacts not yet in the group, ticked in a list (at most 200 members); OptionsShowListener adds them. */
    void addMembers(ChatSession s, GroupChat.Conversation group) {
        var peers = new ArrayList<ChatEngine.Peer>();
        // ConversationFilter decides which contacts are offered.
        for (var p : s.peers()) if (new ConversationFilter(s, group).test(p)) peers.add(p);
        var names = new CharSequence[peers.size()];
        for (int i = 0; i < names.length; i++) names[i] = nameOf(peers.get(i));
        var checked = new boolean[names.length];
        var b = new DialogBuilder(this);
        b.title = "Add members";
        b.items = names;
        b.checked = checked;
        // Room left is 200 minus the current members, e.g. 180 members leave 20 picks.
        b.multiChoiceListener = new MemberSelectionListener(this, checked, 200 - group.snapshot().members().size());
        b.setNegativeButton("Cancel", null);
        b.setPositiveButton("Add", null);
        var dialog = new AlertDialogWrapper(b);
        dialog.setOnShowListener(new OptionsShowListener(this, dialog, checked, peers, s, group.id()));
        showDialog(dialog);
    }

    // ---------------------------------------------------------------- settings and account

    public void refreshSettings() { if (currentScreen == SCREEN_SETTINGS) scheduleRender(); }

    private void buildSettings() {
        var root = clearScreen();
        // Reached from render only with a signed-in session, so s and its account are set.
        var s = session;
        root.addView(topBar("Settings", true));
        var col = scrollColumn(root);
        // The header is identityHeader's column: the avatar at index 0 and the name at 1, which is
        // handed to NameActionTask below.
        var header = (LinearLayout) identityHeader(s.account.userId(), s.displayName(), 52, UiFactory.accentColor);
        header.setOnClickListener(v -> new MainActionRunnable(this, 0).run());
        col.addView(header);
        var handle = ui.text("@" + s.account.handle(), 14, 400, secondaryTextColor);
        col.addView(handle);
        col.addView(ui.spacer(12));
        // The profile: NameActionTask 0 and ChatActionTask2 1 save the fields and refresh the header.
        var name = ui.textField(InputType.TYPE_CLASS_TEXT, "Display name");
        name.input().setFilters(new InputFilter[] {new InputFilter.LengthFilter(40)});
        name.input().setText(s.displayName());
        col.addView(name.view());
        col.addView(createButton(0, "Save name", textColor, new NameActionTask(this, name, s, header.getChildAt(1), header, 0)));
        var username = ui.textField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, "Username");
        username.input().setText(s.account.handle());
        col.addView(username.view());
        col.addView(createButton(0, "Save username", textColor, new ChatActionTask2(this, username, s, handle, 1)));
        col.addView(createButton(0, "Share username", textColor, new MainActionRunnable2(0, s, this)));
        col.addView(ui.divider());
        var prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        col.addView(settingSwitch("Show dates and timers in the chat list", prefs.getBoolean("list-details", true), new PreferenceToggleListener(this, 0)));
        col.addView(settingSwitch("Notifications", prefs.getBoolean("notifications", false), new PreferenceToggleListener(this, 1)));
        // Presence off stops the poll at once; the stored choice comes back through ToggleResultConsumer.
        col.addView(settingSwitch("Show when I am online and typing", !Boolean.FALSE.equals(s.presenceEnabled), (box, on) -> {
            // Each toggle gets a new request number; the poll switches at once and the save
            // follows in the background, handing its number to ToggleResultConsumer.
            long request = ++s.presenceRequestSeq;
            s.presence.setActive(on);
            runTask(() -> s.save(on, "presence"), () -> new ToggleResultConsumer(s, request).accept(on));
        }));
        // No change listener: a click runs the link task, and the box is then set back to the real
        // link state.
        var google = (MaterialCheckBox) settingSwitch("Link Google", s.isGoogleLinked(), null);
        // The box shows what is linked, also when the task refused or did not start.
        google.setOnClickListener(v -> { new LinkAccountTask(this, s.account.origin(), google, 1).run(); google.setChecked(s.isGoogleLinked()); });
        col.addView(google);
        col.addView(ui.divider());
        col.addView(ui.text("Theme", 13, 500, secondaryTextColor));
        var themes = (LinearLayout) newRow();
        // Index 0 System, 1 Light, 2 Dark, the same indices onCreate reads.
        String[] names = {"System", "Light", "Dark"};
        int current = UiFactory.themeIndex(this);
        for (int i = 0; i < names.length; i++) {
            var b = createButton(0, names[i], i == current ? UiFactory.accentColor : textColor, null);
            b.setOnClickListener(new ClickDispatcher(this, i, 1));
            themes.addView(b, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        }
        col.addView(themes);
        col.addView(ui.divider());
        col.addView(createButton(R.drawable.ic_user_round_plus, "Add contact", textColor, new MainActionRunnable(this, 14)));
        col.addView(createButton(R.drawable.ic_eye, "Your safety number", textColor, new MainActionRunnable(this, 1)));
        col.addView(createButton(R.drawable.ic_user_round_x, "Blocked accounts", textColor, new MainActionRunnable(this, 8)));
        // Backup is offered while the vault holds no backup-key name; with one, turning it off is
        // offered instead.
        if (s.vault.names("backup-key").isEmpty()) col.addView(createButton(R.drawable.ic_square_pen, "Backup", textColor, new MainActionRunnable2(9, s, this)));
        else col.addView(createButton(R.drawable.ic_square_pen, "Turn off backup", textColor, new MainActionRunnable2(13, s, this)));
        col.addView(createButton(0, "Restore from backup", textColor, new MainActionRunnable(this, 11)));
        // Shared by the fetch task and the result task that shows the reports.
        var reports = new AtomicReference<>();
        col.addView(createButton(R.drawable.ic_circle_alert, "Safety reports", textColor, () -> runTask(new AccountFetchTask(reports, s, 0), new BackupResultTask(this, s, reports, 0))));
        col.addView(createButton(R.drawable.ic_settings, "Security settings", textColor, new MainActionRunnable(this, 9)));
        // Passes true to ActivityTask kind 5, where the automatic check in applyRemoteSettings
        // passes false.
        col.addView(createButton(0, "Check for updates", textColor, () -> { checkingForUpdates = true; executor.execute(new ActivityTask(this, true, 5)); }));
        col.addView(createButton(0, "Privacy Policy", textColor, new MainActionRunnable(this, 17)));
        col.addView(createButton(0, "Terms", textColor, new MainActionRunnable(this, 18)));
        col.addView(createButton(0, "License", textColor, () -> new LicenseDialogListener(this, 1).onClick(null, 0)));
        col.addView(ui.divider());
        // Sign out asks first; AccountDialogListener kind 0 carries the session.
        col.addView(createButton(0, "Sign out", UiFactory.dangerColor, () -> confirm("Sign out?",
                "Messages on this phone stay encrypted. Sign in again to read them.", "Sign out", new AccountDialogListener(0, s, this))));
        col.addView(createButton(R.drawable.ic_trash_2, "Delete account", UiFactory.dangerColor, new MainActionRunnable(this, 10)));
    }

    private View settingSwitch(String label, boolean checked, android.widget.CompoundButton.OnCheckedChangeListener listener) {
        var box = new MaterialCheckBox(this, null);
        box.setText(label);
        box.setTextColor(textColor);
        box.setChecked(checked);
        // The listener is set after setChecked, so the initial state does not fire it.
        box.setOnCheckedChangeListener(listener);
        return box;
    }

    private void confirm(String title, String message, String action, android.content.DialogInterface.OnClickListener listener) {
        var b = new DialogBuilder(this);
        b.title = title;
        b.message = message;
        b.setNegativeButton("Cancel", null);
        b.setPositiveButton(action, listener);
        showDialog(new AlertDialogWrapper(b));
    }

    /** Who am I: the own identity dialog (MainActionRunnable 1) or the settings screen. */
    public void populateIdentity(boolean show) {
        // false changes nothing.
        if (show) showScreen(SCREEN_SETTINGS);
    }

    public void openSettings() { showScreen(SCREEN_SETTINGS); }

    public void refreshScreen(int screen) { scheduleRender(); }

    /** Deleting the account: type DELETE and, for a password account, the password. */
    public void confirmDeleteAccount() {
        var s = session;
        if (s == null || s.account == null) return;
        // An account without a stored password is passwordless; its dialog shows no password
        // field, though the field still goes to the show listener.
        boolean passwordless = s.password == null;
        var col = newColumn();
        col.addView(ui.text("This deletes your account on the server and everything on this phone. It cannot be undone.", 14, 400, secondaryTextColor));
        var confirmField = ui.textField(InputType.TYPE_CLASS_TEXT, "Type DELETE");
        col.addView(confirmField.view());
        var passwordField = ui.textField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "Password");
        if (!passwordless) col.addView(passwordField.view());
        var b = new DialogBuilder(this);
        b.title = "Delete account";
        b.customView = col;
        b.setNegativeButton("Cancel", null);
        b.setPositiveButton("Delete", null);
        // The neutral button leads to deletion on the web through MainActionRunnable kind 12.
        b.setNeutralButton("On the web", (d, w) -> new MainActionRunnable(this, 12).run());
        var dialog = new AlertDialogWrapper(b);
        dialog.setOnShowListener(new DeleteAccountShowListener(s, this, dialog, confirmField, passwordField, s.account.userId(), passwordless));
        showDialog(dialog);
    }

    /** Deleting a passwordless (Google) account: a fresh Google token for origin confirms it. */
    public void forgetAccount(String origin, boolean interactive, UUID userId) {
        // A fresh sign-in with the account's id; beginSignIn then asks for the token that deletes
        // it.
        beginSignIn(origin, interactive, userId);
    }

    public void closeAccount() {
        var s = session;
        // The session closes in the background, then MainActivityTask2 kind 4 follows.
        if (s != null) runTask(new SessionCloseTask(s, 2), new MainActivityTask2(this, 4));
    }

    public void closeSession() {
        // Tasks already in flight are dropped by the raised generation; closeAccount's own task
        // reads the new value and still reports.
        generation++;
        closeAccount();
    }

    /** Forgets the screen state of the signed-out session and opens the vault again for the next one. */
    public void resetState() {
        // Raised first, so every result in flight is dropped.
        generation++;
        // The deleting task's busy mark ends with the session it belonged to.
        setBusy(false);
        dismissDialogs();
        selectedConversationIds.clear();
        reactionChoices.clear();
        visibleEntries.clear();
        entryTexts.clear();
        entryRefs.clear();
        pendingMessages.clear();
        chatList = null;
        openPeer = null;
        openPeerId = null;
        currentPeer = null;
        currentScreen = SCREEN_START;
        // Photos of the previous session leave memory.
        photoCache.evictAll();
        var s = session;
        session = null;
        sessionActive = false;
        if (s != null) executor.execute(new CleanupTask(s, 2));
        unlocked = false;
        // unlocked is cleared just before, so the vault opens again for the next session.
        unlock();
    }

    public void refreshSession(ChatSession s) { refreshSession(s, true); }

    public void refreshSession(ChatSession s, boolean show) {
        if (s == session && show) scheduleRender();
    }

    public void resumeSession() {
        var s = session;
        // Nothing happens before the session is ready.
        if (s == null || !s.isReady()) return;
        refreshChats();
        // The open chat's presence as the poll just left it (ChatActionTask kinds 0-2).
        if (openPeer != null && openGroup == null && !presenceLoading) {
            // presenceLoading allows one load at a time, and only for direct chats.
            presenceLoading = true;
            executor.execute(new ChatActionTask(this, s, generation, loadedPresence, openPeer, 0));
        }
    }

    public void showSession(ChatSession s, Object unused, int kind) { showSessionPanel(s, true); }

    /**
     * Only for the current session.
     */
    public void showSessionPanel(ChatSession s, boolean show) { if (s == session) showScreen(SCREEN_SETTINGS); }

    public void openSessionDetails(ChatSession s) { showSessionPanel(s, true); }

    public void reloadAccount(ChatSession s, boolean show) { refreshSession(s, show); }

    public void restoreBackup() {
        var s = session;
        if (s == null) return;
        var field = ui.textField(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, "Recovery key");
        var b = new DialogBuilder(this);
        b.title = "Restore contacts";
        b.customView = field.view();
        b.setNegativeButton("Cancel", null);
        b.setPositiveButton("Restore", null);
        var dialog = new AlertDialogWrapper(b);
        // The show listener binds Restore to the typed key.
        dialog.setOnShowListener(new DialogButtonBinder(this, dialog, s, field, 1));
        showDialog(dialog);
    }

    public void closeDialog(boolean rerender) {
        closeDialog();
        if (rerender) scheduleRender();
    }

    /** The admin envelope (showAdminIdentity("") shows the stored one). */
    public void showAdminIdentity(String text) {
        // Only whether an envelope is stored is reported; text does not change the message.
        var stored = getEnvelopeStore().prefs.getString("envelope", null);
        showMessage(stored == null ? "No admin identity is stored on this phone." : "An admin identity certificate is stored on this phone.");
    }

    // ---------------------------------------------------------------- push

    public void registerForPush() {
        if (session == null || pushRegistering) return;
        // One registration at a time; the callback receives both the token and a failure, with the
        // generation and session of this moment.
        pushRegistering = true;
        pushPending = true;
        var callback = new SessionCallback(generation, session, this);
        com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken().addOnSuccessListener(callback).addOnFailureListener(callback);
    }

    public void requestNotificationPermission(boolean ask) {
        // Below Android 13 notifications need no runtime permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || !ask) return;
        permissionRequestPending = true;
        permissionLauncher.launch(new String[] {"android.permission.POST_NOTIFICATIONS"});
    }

    public void updatePushState() {
        // The guard of registerForPush is lifted and Settings redraws.
        pushRegistering = false;
        refreshSettings();
    }

    public void updatePushStatus() { updatePushState(); }

    // ---------------------------------------------------------------- remote settings, admin, updates

    public void applyRemoteSettings() {
        // The stored settings are in: fetch newer ones once per start (ChatActionTask2 4, then ResultPoster 1).
        if (settingsLoaded && !settingsFetchStarted) {
            settingsFetchStarted = true;
            loadingSettings = true;
            executor.execute(new ChatActionTask2(this, new ConfigSupplier(2), adminDevices, settingsStore, 4));
        }
        // Nothing more until remote settings exist.
        var rs = remoteSettings;
        if (rs == null) return;
        // photosEnabled follows the PHOTOS flag on each apply.
        photosEnabled = featureEnabled(FeatureFlag.PHOTOS);
        updateNoticeBanner();
        // Below the minimum supported version: the update prompt of Check for updates.
        if (rs.update() != null && AppUpdates.VERSION_CODE < rs.update().minSupported() && !checkingForUpdates && availableRelease == null) {
            // Set before the check starts, so a second apply does not start another; the Settings
            // button passes true here instead of false.
            checkingForUpdates = true;
            executor.execute(new ActivityTask(this, false, 5));
        }
    }

    /** The notice of the remote settings, unless the user dismissed it. */
    public void updateNoticeBanner() {
        var rs = remoteSettings;
        // The banner shown before goes first (dismissed, or newer settings).
        if (chatListView != null) chatListView.removeView(chatListView.findViewWithTag("notice"));
        if (rs == null || rs.notice() == null || chatListView == null) return;
        var notice = rs.notice();
        // A notice dismissed earlier stays hidden; its id is kept in the settings store.
        if (notice.id().equals(settingsStore.prefs.getString("dismissed-notice", null))) return;
        // Only for this build: the direct channel (it updates itself from the download host), its version code in range.
        if (notice.channel() == BuildChannel.PLAY || AppUpdates.VERSION_CODE < notice.minVersion() || AppUpdates.VERSION_CODE > notice.maxVersion()) return;
        // The version range is inclusive: minVersion 10 and maxVersion 20 show the notice on
        // builds 10 to 20, while builds 9 and 21 see none.
        var banner = newColumn();
        banner.setTag("notice");
        banner.setPadding(dp(16), dp(10), dp(16), dp(10));
        banner.setBackgroundColor(UiFactory.accentSoftColor);
        banner.addView(ui.text(notice.title(), 15, 700, textColor));
        banner.addView(ui.text(notice.body(), 13, 400, textColor));
        var row = (LinearLayout) newRow();
        if (notice.path() != null) row.addView(createButton(0, "Open", UiFactory.accentColor, new NoticeActionRunnable(this, notice, 0)));
        row.addView(createButton(0, "Dismiss", secondaryTextColor, new NoticeActionRunnable(this, notice, 1)));
        banner.addView(row);
        // Index 0 puts the notice above everything in the list.
        chatListView.addView(banner, 0);
    }

    public EnvelopeStore getEnvelopeStore() { return adminEnvelopes; }

    public Map getAdminDevices() { return adminDevices; }

    public void dismissRelease(AppUpdates.Release release) {
        // The release is forgotten and the dialog closed.
        availableRelease = null;
        closeDialog();
    }

    public void onUpdateDismissed(AppUpdates.Release release) { dismissRelease(release); }

    /** After an update check: offers the release found, or says there is none when asked. */
    public void onUpdateChecked(boolean manual) {
        checkingForUpdates = false;
        var release = availableRelease;
        // Without a release, a manual check says so; an automatic one stays silent.
        if (release == null) { if (manual) showToast("Jalrera is up to date."); return; }
        var b = new DialogBuilder(this);
        b.title = "Update available";
        b.message = "A new version of Jalrera is available.";
        b.setNegativeButton("Later", new DialogActionListener(this, release, 0));
        b.setPositiveButton("Download", new DialogActionListener(this, release, 1));
        var dialog = new AlertDialogWrapper(b);
        // Cancelling with Back goes to UpdateCancelListener.
        dialog.setOnCancelListener(new UpdateCancelListener(this, release));
        showDialog(dialog);
    }

    // ---------------------------------------------------------------- the 250 ms tick

    private long nextSyncAt;

    /** Every 3 s while resumed, redraw the open chat or the list from what the session's syncer stored. */
    public void refreshStatusOnTick() {
        var s = session;
        // connected is updated on every tick, before any of the checks below.
        connected = s != null && s.isConnected();
        long now = System.currentTimeMillis();
        if (!resumed || s == null || !unlocked || busy || now < nextSyncAt || !s.isSignedIn()) return;
        // nextSyncAt spaces the reloads: a reload at 10 000 ms sets 13 000, and ticks before that
        // return early.
        nextSyncAt = now + 3000;
        if (currentScreen == SCREEN_CHAT && openPeer != null) reloadConversation(openPeer);
        else if (currentScreen == SCREEN_HOME) refreshChats();
    }

    public void refreshBannersOnTick() {
        // The jump button hides while the reader is at the bottom.
        if (jumpButton != null) jumpButton.setVisibility(atBottom ? View.GONE : View.VISIBLE);
    }

    /** Drops a reply target that has expired. */
    public void refreshTimersOnTick() {
        // Contacts' photos past their expiry are released (StaleAvatarFilter).
        avatars.removeIf(new StaleAvatarFilter(this, activeId));
        var r = replyEntry;
        // expiresAt 0 means no expiry; a target due now or earlier is dropped together with its
        // bar.
        if (r != null && r.expiresAt() > 0 && r.expiresAt() <= System.currentTimeMillis()) {
            replyEntry = null;
            replyText = null;
            updateReplyBar();
        }
    }
}
