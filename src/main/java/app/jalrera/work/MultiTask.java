/*
 * Bundles three captured objects and an integer selector into one callback object that implements
 * many single-method interfaces: native libsignal operations, a vault operation, a Tasks success
 * continuation and failure listener, and SQL transaction and cursor functions. Each interface
 * method casts first, second and third to the types its chosen branch expects, so the
 * constructor's argument order and selector must match the method later invoked; otherwise a
 * ClassCastException follows. In the event-store path, storeEvent runs a new instance with
 * selector 13 inside runInTransaction, where apply(Object) writes the event rows, and then
 * schedules the target context. Selector 14 turns event rows into PersistedEvent objects, and the
 * default apply branch turns dropped-event rows into ClientMetrics.
 */
package app.jalrera.work;

import events.EncodedPayload;
import events.EventBuilder;
import events.LogEvent;
import events.TransportContext;
import persistence.SQLiteEventStore;
import persistence.StoreConfig;
import persistence.PersistedEvent;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;
import android.util.Base64;
import android.util.Log;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import app.jalrera.crypto.SecureVault;
import app.jalrera.crypto.SignalClient;
import app.jalrera.crypto.SignalGroup;

import apps.AppInstance;

import com.google.firebase.messaging.r8.FirebaseMessaging;
import com.google.firebase.messaging.j_2;
import com.google.firebase.messaging.y_2;
import com.google.firebase.messaging.z_2;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Tasks;

import metrics.LogSourceMetrics;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason;
import metrics.DroppedEvent;
import metrics.TimeWindow;
import metrics.ClientMetrics;
import metrics.StorageMetrics;
import metrics.GlobalMetrics;

import com.google.android.datatransport.runtime.util.PriorityMapping;

import persistence.SqlTask;

import scheduling.DefaultScheduler;

import transport.Encoding;
import com.google.android.datatransport.Priority;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import credentials.Completer;

import org.signal.libsignal.internal.FilterExceptions;
import org.signal.libsignal.internal.NativeHandleGuard;
import org.signal.libsignal.metadata.SealedSessionCipher;
import org.signal.libsignal.protocol.IdentityKey;
import org.signal.libsignal.protocol.IdentityKeyPair;
import org.signal.libsignal.protocol.ServiceId;
import org.signal.libsignal.protocol.groups.GroupCipher;
import org.signal.libsignal.protocol.groups.GroupSessionBuilder;
import org.signal.libsignal.protocol.message.SenderKeyDistributionMessage;
import org.signal.libsignal.svr2.PinHash;
import org.signal.libsignal.zkgroup.GenericServerPublicParams;
import org.signal.libsignal.zkgroup.GenericServerSecretParams;
import org.signal.libsignal.zkgroup.NotarySignature;
import org.signal.libsignal.zkgroup.ServerPublicParams;
import org.signal.libsignal.zkgroup.auth.AuthCredentialPresentation;
import org.signal.libsignal.zkgroup.auth.ServerZkAuthOperations;
import org.signal.libsignal.zkgroup.avatars.AvatarUploadCredentialPresentation;
import org.signal.libsignal.zkgroup.backups.BackupAuthCredential;
import org.signal.libsignal.zkgroup.backups.BackupAuthCredentialPresentation;
import org.signal.libsignal.zkgroup.groups.ClientZkGroupCipher;
import org.signal.libsignal.zkgroup.groups.GroupPublicParams;
import org.signal.libsignal.zkgroup.groups.ProfileKeyCiphertext;
import org.signal.libsignal.zkgroup.groupsend.GroupSendDerivedKeyPair;
import org.signal.libsignal.zkgroup.groupsend.GroupSendEndorsementsResponse;
import org.signal.libsignal.zkgroup.internal.ByteArray;
import org.signal.libsignal.zkgroup.profiles.ClientZkProfileOperations;
import org.signal.libsignal.zkgroup.profiles.ExpiringProfileKeyCredentialResponse;
import org.signal.libsignal.zkgroup.profiles.ProfileKeyCredentialPresentation;
import org.signal.libsignal.zkgroup.profiles.ProfileKeyCredentialRequestContext;
import org.signal.libsignal.zkgroup.profiles.ServerZkProfileOperations;
import org.signal.libsignal.zkgroup.receipts.ClientZkReceiptOperations;
import org.signal.libsignal.zkgroup.receipts.ReceiptCredentialRequestContext;
import org.signal.libsignal.zkgroup.receipts.ReceiptCredentialResponse;

import com.google.android.gms.tasks.Task;

// Holds three captured values; the selector decides which operation a callback runs.
public final class MultiTask implements
        FilterExceptions.ThrowingNativeVoidOperation,
        SecureVault.Operation,
        FilterExceptions.ThrowingNativeOperation,
        SuccessContinuation,
        guard.CriticalSection,
        SqlTask,
        FilterExceptions.ThrowingNativeLongOperation,
        FilterExceptions.ThrowingLongFunction,
        FilterExceptions.ThrowingLongConsumer,
        OnFailureListener {
    /**
     * Picks the branch in accept, computeLong, run, execute and apply(Object); apply(long),
     * storeEvent, then and onFailure ignore it. Each switch has a default, so a value no case
     * lists silently runs that method's default operation rather than failing.
     */
    public final int selector;
    /**
     * Its type depends on the method and selector: for example a SQLiteEventStore in selectors 13
     * and 14 and the default apply branch, a DefaultScheduler in storeEvent, and a
     * FirebaseMessaging in then.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiTask(Object first, Object second, Object third, int selector) {
        this.selector = selector;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Selector 23 goes to ServerZkProfileOperations and every other value to
     * ServerZkAuthOperations. Both pass first, then third as the presentation, then second as the
     * Instant, then the handle, so the Instant must be stored in second.
     */
    @Override
    public void accept(long handle) {
        switch (this.selector) {
            case 23: {
                ServerZkProfileOperations.d((GroupPublicParams) this.first, (ProfileKeyCredentialPresentation) this.third, (Instant) this.second, handle);
                return;
            }
            default: {
                ServerZkAuthOperations.b((GroupPublicParams) this.first, (AuthCredentialPresentation) this.third, (Instant) this.second, handle);
                return;
            }
        }
    }

    /**
     * Passes first as the request context, third as the response and second as the Instant, plus
     * the handle, and returns the call's result unchanged.
     */
    @Override
    public Object apply(long handle) {
        return ClientZkProfileOperations.d((ProfileKeyCredentialRequestContext) this.first, (ExpiringProfileKeyCredentialResponse) this.third, (Instant) this.second, handle);
    }

    /**
     * Reads first as a DefaultScheduler that holds both eventStore and scheduler, second as the
     * TransportContext and third as the LogEvent.
     */
    @Override
    public Object storeEvent() {
        DefaultScheduler holder = (DefaultScheduler) this.first;
        TransportContext target = (TransportContext) this.second;
        LogEvent event = (LogEvent) this.third;
        SQLiteEventStore sqLiteEventStore = (SQLiteEventStore) holder.eventStore;
        // Throws NullPointerException here when eventStore is null, before any logging or database
        // work.
        sqLiteEventStore.getClass();
        Priority priority = target.priority;
        String name = event.transportName;
        String backendName = target.backendName;
        // The tag is "TRuntime.SQLiteEventStore". The debug line is built only when that tag is
        // loggable at DEBUG, so the string concatenation costs nothing otherwise.
        String tag = "TRuntime.".concat("SQLiteEventStore");
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, "Storing event with priority=" + priority + ", name=" + name + " for destination " + backendName);
        }
        ((Long) sqLiteEventStore.runInTransaction(new MultiTask(sqLiteEventStore, event, target,13))).longValue();
        // Runs after the insert transaction has returned. The returned id is unboxed and
        // discarded, so scheduling happens even when the insert returned -1 because the store was
        // full.
        holder.scheduler.schedule(target, 1, false);
        return null;
    }

    /**
     * The result is the token string. Its value is stored under a key built from the subtype and
     * the captured tokenScope, and then it is either returned directly or broadcast first.
     */
    @Override
    public Task then(Object result) {
        FirebaseMessaging messagingService = (FirebaseMessaging) this.first;
        String tokenScope = (String) this.second;
        z_2 cachedEntry = (z_2) this.third;
        String token = (String) result;
        tokens.TokenStore tokenStore = FirebaseMessaging.e(messagingService.b);
        String subtype = messagingService.f();
        String id = messagingService.i.a();

        // Holding the store's lock keeps the build-and-commit of this entry from interleaving with
        // other writers that synchronize on the same store.
        synchronized (tokenStore) {
            // The string from z_2.a for the current time, token and id is written only when
            // non-null. commit() writes synchronously before the lock is released.
            String serialized = z_2.a(System.currentTimeMillis(), token, id);
            if (serialized != null) {
                SharedPreferences.Editor editor = ((SharedPreferences) tokenStore.preferences).edit();
                editor.putString(tokens.TokenStore.tokenKey(subtype, tokenScope), serialized);
                editor.commit();
            }
        }

        // When messagingService.d.o() is false and the cached entry's a field equals the new
        // token, the token is returned without any broadcast. A null cachedEntry always continues
        // to the broadcast path.
        if (!messagingService.d.o() && cachedEntry != null && token.equals(cachedEntry.a)) {
            return Tasks.forResult(token);
        }

        AppInstance appInstance = messagingService.a;
        appInstance.ensureActive();
        String name = appInstance.name;
        // Only the app named "[DEFAULT]" gets a broadcast; any other app name falls through and
        // just gets the token back.
        if ("[DEFAULT]".equals(name)) {
            if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                appInstance.ensureActive();
                Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + name);
            }
            // Read again here: a true value selects FCM_REGISTERED, false selects NEW_TOKEN.
            // Either way the intent carries the token under the "token" extra.
            boolean registeredBefore = messagingService.d.o();
            Intent broadcast = new Intent();
            broadcast.putExtra("token", token);
            if (registeredBefore) {
                broadcast.setAction("com.google.firebase.messaging.FCM_REGISTERED");
            }
            else {
                broadcast.setAction("com.google.firebase.messaging.NEW_TOKEN");
            }
            new j_2(messagingService.b).b(broadcast);
        }
        return Tasks.forResult(token);
    }

    /**
     * Forwards the captured CancellationSignal, Executor and Completer together with the error to
     * a PlayServicesLambdas helper; the selector is not consulted.
     */
    @Override
    public void onFailure(Exception error) {
        androidx.credentials.playservices.PlayServicesLambdas.$r8$lambda$Z8tlc7Lp2cNhbHTy0dCxp0FF7rQ(
                ((CancellationSignal) this.first),
                (Executor)this.second,
                ((Completer)this.third),
                error);
    }

    /**
     * Selector 20 passes a GroupSessionBuilder, a NativeHandleGuard and a UUID; every other value
     * treats the fields as byte[], String and byte[] for PinHash.a.
     */
    @Override
    public long computeLong() {
        switch (this.selector) {
            case 20: {
                return GroupSessionBuilder.a((GroupSessionBuilder) this.first,
        (NativeHandleGuard) this.second, (UUID) this.third);
            }
            default:return PinHash.a((byte[]) this.first, (String) this.second, (byte[]) this.third);
        }
    }

    /**
     * The parameters come in the order (first, third, second), not field order, so an Instant
     * given as the third argument lands in second, where accept and apply(long) read it.
     */
    public MultiTask(ByteArray first, ByteArray third, Instant second, int selector) {
        this.selector = selector;
        this.first = first;
        this.third = third;
        this.second = second;
    }

    /**
     * Selectors 0 and 7 pass a presentation, the Instant in second and GenericServerSecretParams
     * in third, and 21 passes two native handle guards. Every other value casts first to
     * ServerPublicParams and second to byte[].
     */
    @Override
    public void run() {
        switch (this.selector) {
            case 0: {
                AvatarUploadCredentialPresentation.a((AvatarUploadCredentialPresentation) this.first, (Instant) this.second, (GenericServerSecretParams) this.third);
                return;
            }
            case 7: {
                BackupAuthCredentialPresentation.a((BackupAuthCredentialPresentation) this.first, (Instant) this.second, (GenericServerSecretParams) this.third);
                return;
            }
            case 21: {
                GroupSessionBuilder.b((GroupSessionBuilder) this.first,
                        (NativeHandleGuard) this.second,
                        (NativeHandleGuard) this.third);
                return;
            }
            default:ServerPublicParams.f((ServerPublicParams) this.first, (byte[]) this.second, (NotarySignature) this.third);
        }
    }

    /**
     * Values 1 to 6, 9, 11, 12 and 16 to 18 each have their own call. Unlisted values such as 8,
     * 10, 15 or 19 reach the GroupCipher default. Selector 11 is the one case where first is a
     * Collection rather than the receiver.
     */
    @Override
    public Object execute() {
        switch (this.selector) {
            case 1: {
                return SignalClient.decryptOperation((SignalClient) this.first, (SignalClient.Packet) this.second, (UUID) this.third);
            }
            case 2: {
                return SignalClient.vaultOperation((SignalClient) this.first, (SecureVault) this.second, (byte[]) this.third);
            }
            case 3: {
                return SignalClient.verifyPeerOperation((SignalClient) this.first, (UUID) this.second, (IdentityKey) this.third);
            }
            case 4: {
                return SignalGroup.decryptOperation((SignalGroup) this.first, (UUID) this.second, (byte[]) this.third);
            }
            case 5: {
                return SignalGroup.processOperation((SignalGroup) this.first, (UUID) this.second, (SenderKeyDistributionMessage) this.third);
            }
            case 6: {
                return BackupAuthCredential.b((BackupAuthCredential) this.first, (GenericServerPublicParams) this.second, (byte[]) this.third);
            }
            case 9: {
                return ClientZkGroupCipher.a((ClientZkGroupCipher) this.first, (ProfileKeyCiphertext) this.second, (ServiceId.Aci) this.third);
            }
            case 11: {
                return GroupSendEndorsementsResponse.a((Collection) this.first, (GroupSendDerivedKeyPair) this.second, (byte[]) this.third);
            }
            case 12: {
                return ClientZkReceiptOperations.a((ClientZkReceiptOperations) this.first, (ReceiptCredentialRequestContext) this.second, (ReceiptCredentialResponse) this.third);
            }
            case 16: {
                return SealedSessionCipher.a((SealedSessionCipher) this.first, (NativeHandleGuard) this.second, (NativeHandleGuard) this.third);
            }
            case 17: {
                return IdentityKey.a((NativeHandleGuard) this.first, (NativeHandleGuard) this.second, (byte[]) this.third);
            }
            case 18: {
                return IdentityKeyPair.a((NativeHandleGuard) this.first, (NativeHandleGuard) this.second, (NativeHandleGuard) this.third);
            }
            default:return GroupCipher.a((GroupCipher) this.first, (NativeHandleGuard) this.second, (byte[]) this.third);
        }
    }

    @Override
    public Object apply(Object input) {
        // A full store counts exactly one dropped event per rejected call.
        int drop = 1;
        switch (this.selector) {
            case 13: {
                LogEvent event = (LogEvent)this.second;
                EncodedPayload payloadData = event.payload;
                String transportName = event.transportName;
                TransportContext target = (TransportContext)this.third;
                SQLiteEventStore store = (SQLiteEventStore)this.first;
                SQLiteDatabase db = (SQLiteDatabase)input;
                // The size is page_count times page_size; for example, 1000 pages of 4096 bytes
                // gives 4,096,000 bytes. At or above maxStorageBytes the event is counted as a
                // CACHE_FULL drop for its transport and -1 is returned before any row is written.
                long pageCount = store.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long pageSize = store.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();
                StoreConfig config = store.config;
                if(pageCount * pageSize >= config.maxStorageBytes) {
                    store.recordDropped(drop, Reason.CACHE_FULL, transportName);
                    return Long.valueOf(-1L);
                }

                // A context row is created only when none matches the target. A new row starts
                // with next_request_ms 0, and its extras column is filled only when extras is
                // non-null, stored as Base64 text.
                Long contextId = SQLiteEventStore.findContextId(db, target);
                if(contextId == null) {
                    ContentValues contextValues = new ContentValues();
                    contextValues.put("backend_name", target.backendName);
                    contextValues.put("priority", Integer.valueOf(PriorityMapping.toInt(target.priority)));
                    contextValues.put("next_request_ms", 0);
                    byte[] extras = target.extras;
                    if(extras != null) {
                        contextValues.put("extras", Base64.encodeToString(extras, Base64.DEFAULT));
                    }

                    contextId = Long.valueOf(db.insert("transport_contexts", null, contextValues));
                }
                int maxBlobSize = config.maxBlobBytes;
                byte[] bytes = payloadData.bytes;
                // A payload exactly maxBlobBytes long is still inlined; only strictly larger
                // payloads go to chunk rows.
                boolean isInlined = bytes.length <= maxBlobSize;
                ContentValues values = new ContentValues();
                values.put("context_id", contextId);
                values.put("transport_name", transportName);
                values.put("timestamp_ms", Long.valueOf(event.eventMillis));
                values.put("uptime_ms", Long.valueOf(event.uptimeMillis));
                values.put("payload_encoding", payloadData.encoding.name);
                values.put("code", event.code);
                values.put("num_attempts", 0);
                values.put("inline", Boolean.valueOf(isInlined));
                // Non-inlined events keep an empty payload in the events row; their bytes live
                // only in event_payloads, keyed by the new event id.
                values.put("payload", !isInlined ? new byte[0] : payloadData.bytes);
                long eventId = db.insert("events", null, values);
                if(!isInlined) {
                    // Payloads larger than the blob limit are split into numbered chunks.
                    int count = ((int)Math.ceil(((double)bytes.length) / (((double)maxBlobSize))));
                    // With 10 bytes and a 4-byte limit, count is ceil(2.5) = 3, and the chunks
                    // cover ranges [0,4), [4,8) and [8,10). The last chunk is cut at bytes.length.
                    // Numbering starts at 1 so that reading back ordered by sequence_num restores
                    // the original bytes.
                    int i = 1;
                    while(i <= count) {
                        byte[] chunk = Arrays.copyOfRange(bytes, (i - 1) * maxBlobSize,
                                Math.min(i * maxBlobSize, bytes.length));
                        ContentValues chunkValues = new ContentValues();
                        chunkValues.put("event_id", Long.valueOf(eventId));
                        chunkValues.put("sequence_num", Integer.valueOf(i));
                        chunkValues.put("bytes", chunk);
                        db.insert("event_payloads", null, chunkValues);
                        ++i;
                    }
                }

                // Each metadata entry becomes one event_metadata row for this event; the casts
                // require both keys and values to be Strings.
                Iterator iter = Collections.unmodifiableMap(event.metadata).entrySet()
                        .iterator();
                while(iter.hasNext()) {
                    Object entry = iter.next();
                    ContentValues metadataValues = new ContentValues();
                    metadataValues.put("event_id", Long.valueOf(eventId));
                    metadataValues.put("name", ((String)((Map.Entry)entry).getKey()));
                    metadataValues.put("value", ((String)((Map.Entry)entry).getValue()));
                    db.insert("event_metadata", null, metadataValues);
                }

                // The boxed id of the new events row becomes the transaction's result that
                // storeEvent unboxes.
                return Long.valueOf(eventId);
            }
            case 14: {
                ArrayList results = (ArrayList)this.second;
                TransportContext target = (TransportContext)this.third;
                SQLiteEventStore store = (SQLiteEventStore)this.first;
                // The cursor's columns are read by position: 0 id, 1 transport name, 2 timestamp,
                // 3 uptime, 4 encoding name, 5 inline payload, 6 code and 7 inline flag.
                Cursor cursor = (Cursor)input;
                while(cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    boolean inlined = cursor.getInt(7) != 0;
                    EventBuilder builder = new EventBuilder();
                    HashMap metadata = new HashMap();
                    EncodedPayload payloadData;
                    builder.metadata = metadata;
                    String transportName = cursor.getString(1);
                    // A null transport name throws and ends the read for all remaining rows.
                    if(transportName == null) {
                        throw new NullPointerException("Null transportName");
                    }

                    builder.transportName = transportName;
                    builder.eventMillis = Long.valueOf(cursor.getLong(2));
                    builder.uptimeMillis = Long.valueOf(cursor.getLong(3));
                    if(inlined) {
                        String encodingName = cursor.getString(4);
                        Encoding encoding;
                        // A null encoding name falls back to SQLiteEventStore.defaultEncoding in
                        // both branches.
                        if(encodingName == null) {
                            encoding = SQLiteEventStore.defaultEncoding;
                        }
                        else {
                            encoding = new Encoding(encodingName);
                        }

                        payloadData = new EncodedPayload(encoding, cursor.getBlob(5));
                    }
                    else {
                        // Same fallback as the inlined branch; only the payload source differs.
                        String encodingName = cursor.getString(4);
                        Encoding encoding;
                        if(encodingName != null) {
                            encoding = new Encoding(encodingName);
                        }
                        else {
                            encoding = SQLiteEventStore.defaultEncoding;
                        }

                        // Chunks are read back ordered by sequence_num, matching the numbering
                        // used when they were written.
                        Cursor payloadCursor = store.getDatabase()
                                .query("event_payloads", new String[]{"bytes"},
                                        "event_id = ?", new String[]{String.valueOf(id)}, null,
                                        null, "sequence_num");
                        byte[] payload;
                        try {
                            ArrayList blobs = new ArrayList();
                            // The first pass collects the chunks and sums their lengths; the
                            // second copies them end to end. Chunks of 4, 4 and 2 bytes give a
                            // 10-byte array filled at offsets 0, 4 and 8.
                            int totalLength = 0;
                            while(payloadCursor.moveToNext()) {
                                byte[] blob = payloadCursor.getBlob(0);
                                blobs.add(blob);
                                totalLength += blob.length;
                            }

                            payload = new byte[totalLength];
                            int offset = 0;
                            int index = 0;
                            while(index < blobs.size()) {
                                byte[] blob = (byte[])blobs.get(index);
                                System.arraycopy(blob, 0, payload, offset, blob.length);
                                offset += blob.length;
                                ++index;
                            }
                        }
                        finally {
                            // The chunk cursor is closed even when reading or copying throws.
                            payloadCursor.close();
                        }

                        payloadData = new EncodedPayload(encoding, payload);
                    }

                    builder.payload = payloadData;
                    // A SQL NULL code leaves builder.code unset instead of storing 0.
                    if(!cursor.isNull(6)) {
                        builder.code = Integer.valueOf(cursor.getInt(6));
                    }

                    LogEvent event = builder.build();
                    // Every row is paired with the single context held in third, and results go
                    // into the caller's list in second; the branch itself returns null.
                    results.add(new PersistedEvent(id, target, event));
                }

                return null;
            }
            default: {
                // second is the map being filled, grouped by backend name, and third is the object
                // whose fields k, j, l and i are filled below.
                HashMap dropsByBackend = (HashMap)this.second;
                y_2 metricsBuilder = (y_2)this.third;
                ArrayList sources = (ArrayList)metricsBuilder.k;
                SQLiteEventStore store = (SQLiteEventStore)this.first;
                Cursor cursor = (Cursor)input;
                store.getClass();
                // Each row gives a backend name in column 0, a reason code in column 1 and a
                // timestamp in column 2.
                while(cursor.moveToNext()) {
                    String backendName = cursor.getString(0);
                    int reasonCode = cursor.getInt(1);
                    Reason reason = Reason.REASON_UNKNOWN;
                    // Codes 1 to 6 map to specific reasons. Code 0 stays REASON_UNKNOWN silently,
                    // while any other code also becomes REASON_UNKNOWN but is logged first.
                    switch (reasonCode) {
                        case 0: {
                            break;
                        }
                        case 1: {
                            reason = Reason.MESSAGE_TOO_OLD;
                            break;
                        }
                        case 2: {
                            reason = Reason.CACHE_FULL;
                            break;
                        }
                        case 3: {
                            reason = Reason.PAYLOAD_TOO_BIG;
                            break;
                        }
                        case 4: {
                            reason = Reason.MAX_RETRIES_REACHED;
                            break;
                        }
                        case 5: {
                            reason = Reason.INVALID_PAYLOD;
                            break;
                        }
                        case 6: {
                            reason = Reason.SERVER_ERROR;
                            break;
                        }
                        default: {
                            logging.Logs.logFormatted(reasonCode, "SQLiteEventStore",
                                    "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN");
                            break;
                        }
                    }

                    long timeStampInMillis = cursor.getLong(2);
                    // A list is created the first time a backend name appears; later rows append
                    // to it in cursor order.
                    if(!dropsByBackend.containsKey(backendName)) {
                        dropsByBackend.put(backendName, new ArrayList());
                    }

                    ((List)dropsByBackend.get(backendName)).add(new DroppedEvent(timeStampInMillis, reason));
                }

                // Each backend becomes one LogSourceMetrics holding an unmodifiable view of its
                // drops. HashMap iteration does not fix the order of backends in sources.
                Iterator entries = dropsByBackend.entrySet().iterator();
                while(entries.hasNext()) {
                    Map.Entry entry = (Map.Entry)entries.next();
                    sources.add(new LogSourceMetrics(
                            ((String)entry.getKey()),
                            Collections.unmodifiableList(
                                    ((List)entry.getValue()))));
                }

                // The window ends at the store clock's current time and starts at
                // last_metrics_upload_ms, read in its own transaction that always ends in the
                // finally block.
                long lastWriteTime = store.clock.getTime();
                SQLiteDatabase database = store.getDatabase();
                database.beginTransaction();
                TimeWindow timeWindow;
                try {
                    Cursor metricCursor = database.rawQuery(
                            "SELECT last_metrics_upload_ms FROM global_log_event_state" + " LIMIT 1",
                            new String[0]);
                    try {
                        metricCursor.moveToNext();
                        timeWindow = new TimeWindow(metricCursor.getLong(0), lastWriteTime);
                    }
                    finally {
                        metricCursor.close();
                    }
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }

                metricsBuilder.j = timeWindow;
                long pageCount = store.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long pageSize = store.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();
                // The reported limit is StoreConfig.DEFAULT.maxStorageBytes, not the store's own
                // config, while the current size comes from the same page_count times page_size
                // product used for the full check.
                long maxStorageSizeInBytes = StoreConfig.DEFAULT.maxStorageBytes;
                metricsBuilder.l = new GlobalMetrics(new StorageMetrics(pageCount * pageSize, maxStorageSizeInBytes));
                metricsBuilder.i = store.nameSupplier.get();
                // The returned ClientMetrics is built from the fields just set, with sources
                // wrapped as an unmodifiable list.
                return new ClientMetrics(((TimeWindow)metricsBuilder.j), Collections.unmodifiableList(sources), ((GlobalMetrics)metricsBuilder.l), ((String)metricsBuilder.i));
            }
        }
    }
}
