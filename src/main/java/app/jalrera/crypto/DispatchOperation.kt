/*
 * Routes many unrelated callback interfaces through one object that holds an integer kind and two
 * untyped operands. Each overridden method casts first and second to the types it expects, then
 * calls into libsignal, Firebase, WorkManager, SQLite or sign-in code. Which method runs depends
 * on the interface the instance is handed to. Inside methods with several branches, kind picks the
 * branch, and any unlisted value falls through to the last branch. No state exists beyond the
 * three constructor values, so a kind paired with operands of the wrong types fails at the cast
 * when the callback runs.
 */
package app.jalrera.crypto

import app.jalrera.tasks.ComponentContainer
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.CancellationSignal
import android.os.Trace
import androidx.activity.l_2
import androidx.collection.SimpleArrayMap
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.android.datatransport.Priority
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.firebase.CommonRegistrarStatics as FirebaseCommonRegistrar
import com.google.firebase.messaging.j_2
import g3.i_2
import kotlinx.coroutines.CoroutineScope
import g7.f0
import kotlinx.coroutines.Job
import h3.h
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import l2.k_2
import l2.p_2
import l2.q_2
import org.signal.libsignal.hsmenclave.HsmEnclaveClient
import org.signal.libsignal.internal.FilterExceptions
import org.signal.libsignal.messagebackup.MessageBackup
import org.signal.libsignal.messagebackup.OnlineBackupValidator
import org.signal.libsignal.protocol.fingerprint.ScannableFingerprint
import org.signal.libsignal.protocol.state.SessionRecord
import org.signal.libsignal.zkgroup.NotarySignature
import org.signal.libsignal.zkgroup.ServerPublicParams
import org.signal.libsignal.zkgroup.calllinks.CallLinkSecretParams
import org.signal.libsignal.zkgroup.groups.ClientZkGroupCipher
import org.signal.libsignal.zkgroup.groups.UuidCiphertext
import org.signal.libsignal.zkgroup.receipts.ClientZkReceiptOperations
import org.signal.libsignal.zkgroup.receipts.ReceiptCredentialPresentation
import org.signal.libsignal.zkgroup.receipts.ReceiptCredentialRequestContext
import org.signal.libsignal.zkgroup.receipts.ReceiptCredentialResponse
import org.signal.libsignal.zkgroup.receipts.ServerZkReceiptOperations
import t0.g
import androidx.work.ForegroundInfo

/**
 * Shared implementation of several callback interfaces; [kind] selects which operation runs
 * on [first] and [second].
 */
class DispatchOperation(val kind: Int, val first: Any?, val second: Any?) : SecureVault.Operation,
    FilterExceptions.ThrowingNativeOperation<Any?>, u4.c_2<Any?, Any?>, u4.a_2<Any?>, i3.b_2<Any?>,
    FilterExceptions.ThrowingLongFunction<Any?>, FilterExceptions.ThrowingNativeVoidOperation, h3.f_2<Any?, Any?>,
    FilterExceptions.ThrowingNativeLongOperation, CallbackToFutureAdapter.Resolver<Any?>, a6.f_2<Any?>, OnFailureListener,
    FilterExceptions.ThrowingLongConsumer {

    /**
     * Fixes kind to 14, the branch in attachCompleter that launches block as a coroutine in
     * context.
     */
    constructor(context: CoroutineContext, block: Function2<*, *, *>) : this(14, context, block)

    /**
     * With kind 20, returns the name paired with one string fact read from the app Context. With
     * any other kind, runs the component's factory against the container inside a named trace
     * section.
     */
    override fun a(container: ComponentContainer): Any? {
        when (kind) {
            20 -> {
                val name = first as String
                val source = second as u8.c_2
                val context = container.get(Context::class.java) as Context
                // source.c selects the fact: 18 gives target SDK, 19 gives minimum SDK, 20 gives
                // device form and anything else gives the installer name. A null applicationInfo
                // yields "".
                val value: String = when (source.c) {
                    18 -> {
                        val applicationInfo = context.applicationInfo
                        if (applicationInfo != null) applicationInfo.targetSdkVersion.toString() else ""
                    }
                    19 -> {
                        val applicationInfo = context.applicationInfo
                        if (applicationInfo != null) applicationInfo.minSdkVersion.toString() else ""
                    }
                    // Features are checked in this order and the first match wins, so a device
                    // reporting both television and watch gives "tv". A device with none of the
                    // four gives "".
                    20 -> when {
                        context.packageManager.hasSystemFeature("android.hardware.type.television") -> "tv"
                        context.packageManager.hasSystemFeature("android.hardware.type.watch") -> "watch"
                        context.packageManager.hasSystemFeature("android.hardware.type.automotive") -> "auto"
                        context.packageManager.hasSystemFeature("android.hardware.type.embedded") -> "embedded"
                        else -> ""
                    }
                    else -> {
                        // A null installer package name yields "" without calling the registrar
                        // helper.
                        val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
                        if (installerPackageName != null) FirebaseCommonRegistrar.a(installerPackageName) else ""
                    }
                }
                return t6.a_2(name, value)
            }
            else -> {
                val sectionName = first as String
                val component = second as a6.c_2
                // The finally block closes the trace section even when the factory throws, which
                // keeps beginSection and endSection balanced on this thread.
                try {
                    Trace.beginSection(sectionName)
                    return component.f.a(container)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }

    /**
     * Ignores kind and passes both operands with the native handle to ServerPublicParams.p.
     */
    override fun accept(handle: Long) {
        ServerPublicParams.p(first as ByteArray, second as NotarySignature, handle)
    }

    /**
     * Ignores kind and returns the result of ClientZkReceiptOperations.d for the request context,
     * the response and the native handle.
     */
    override fun apply(handle: Long): Any? {
        return ClientZkReceiptOperations.d(first as ReceiptCredentialRequestContext, second as ReceiptCredentialResponse, handle)
    }

    /**
     * Kind 11 verifies a receipt presentation with the server operations. Every other kind runs
     * the online backup validator on the byte array.
     */
    override fun run() {
        when (kind) {
            11 -> {
                ServerZkReceiptOperations.c(first as ServerZkReceiptOperations, second as ReceiptCredentialPresentation)
                return
            }
        }
        OnlineBackupValidator.a(first as OnlineBackupValidator, second as ByteArray)
    }

    /**
     * Kind 13 calls the enclave client with the byte array and output stream. Every other kind
     * calls OnlineBackupValidator.p with bytes and a backup purpose.
     */
    override fun computeLong(): Long {
        when (kind) {
            13 -> {
                return HsmEnclaveClient.E(first as ByteArray, second as ByteArrayOutputStream)
            }
        }
        return OnlineBackupValidator.p(first as ByteArray, second as MessageBackup.Purpose)
    }

    /**
     * Removes key from the map in deduplicator.b while holding the deduplicator's monitor, then
     * returns the same task unchanged. SimpleArrayMap.remove on an absent key does nothing.
     */
    override fun c(task: u4.h<Any?>): Any? {
        val deduplicator = first as j_2
        val key = second as String
        synchronized(deduplicator) {
            (deduplicator.b as SimpleArrayMap<*, *>).remove(key)
            return task
        }
    }

    /**
     * Kinds 0, 1, 2, 3, 6, 7 and 19 each map to one call. Every other kind, including 4 and 5,
     * reads the session record at the given Instant.
     */
    override fun execute(): Any? {
        when (kind) {
            0 -> {
                return SignalClient.callWithVault(first as SignalClient, second as SecureVault)
            }
            1 -> {
                return SignalClient.hasSessionOperation(first as SignalClient, second as UUID)
            }
            2 -> {
                return SignalGroup.encryptOperation(first as SignalGroup, second as ByteArray)
            }
            3 -> {
                return CallLinkSecretParams.a(first as CallLinkSecretParams, second as UuidCiphertext)
            }
            6 -> {
                return ClientZkGroupCipher.b(first as ClientZkGroupCipher, second as UuidCiphertext)
            }
            7 -> {
                return ClientZkGroupCipher.c(first as ClientZkGroupCipher, second as ByteArray)
            }
            19 -> {
                return ScannableFingerprint.a(first as ScannableFingerprint, second as ByteArray)
            }
        }
        return SessionRecord.a(first as SessionRecord, second as Instant)
    }

    /**
     * Loads up to config.b events for the requested priority, tops the list up with events of
     * other priorities, then rebuilds each event that has rows in event_metadata with those
     * attributes attached.
     */
    override fun apply(input: Any?): Any? {
        val store = first as h
        val params = second as a3.k_2
        val database = input as SQLiteDatabase
        val config = store.k
        @Suppress("UNCHECKED_CAST")
        val events = store.q(database, params, config.b) as ArrayList<Any?>

        // Fill the remaining page with events of the other priorities.
        for (priority in Priority.values()) {
            if (priority != params.c) {
                // With config.b = 100 and 70 events already loaded, the next priority is queried
                // with a limit of 30. Once the list reaches 100, the loop stops.
                val remaining = config.b - events.size
                if (remaining <= 0) {
                    break
                }
                // The fallback query copies params.a and params.b and changes only the priority.
                val fallbackParams = a3.k_2.a()
                fallbackParams.F(params.a)
                if (priority == null) {
                    throw NullPointerException("Null priority")
                }
                fallbackParams.k = priority
                fallbackParams.j = params.b
                events.addAll(store.q(database, fallbackParams.f(), remaining))
            }
        }

        // Groups name/value attributes by event id so each event can be rebuilt in one pass.
        val metadataMap = HashMap<Long, MutableSet<h3.g>>()
        // Builds a comma-separated id list; ids 5 and 9 give "event_id IN (5,9)".
        val metaQueryBuilder = StringBuilder("event_id IN (")
        for (i in 0 until events.size) {
            metaQueryBuilder.append((events[i] as h3.b_2).a)
            if (i < events.size - 1) {
                metaQueryBuilder.append(',')
            }
        }
        metaQueryBuilder.append(')')

        val metaCursor = database.query(
            "event_metadata",
            arrayOf("event_id", "name", "value"),
            metaQueryBuilder.toString(),
            null,
            null,
            null,
            null
        )
        // The finally block closes the cursor even if reading a row throws.
        try {
            while (metaCursor.moveToNext()) {
                val eventId = metaCursor.getLong(0)
                // Creates the set for an event id the first time that id appears in the cursor.
                var attributes = metadataMap[eventId]
                if (attributes == null) {
                    attributes = HashSet()
                    metadataMap[eventId] = attributes
                }
                attributes.add(h3.g(metaCursor.getString(1), metaCursor.getString(2)))
            }
        } finally {
            metaCursor.close()
        }

        // iterator.set swaps each event in place, so list order and size stay the same. Events
        // with no metadata rows are skipped and kept as loaded.
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val fullEvent = iterator.next() as h3.b_2
            val eventId = fullEvent.a
            if (!metadataMap.containsKey(eventId)) {
                continue
            }
            // Starts from a builder copied from the event's record, adds every attribute, and
            // builds a new record under the same id and fields.
            val recordBuilder = fullEvent.c.c()
            for (attribute in metadataMap[eventId]!!) {
                recordBuilder.a(attribute.a, attribute.b)
            }
            iterator.set(h3.b_2(eventId, fullEvent.b, recordBuilder.c()))
        }
        return events
    }

    /**
     * The returned object serves only as the future's debug label. Kind 14 returns the launched
     * coroutine, kind 15 returns "setForegroundAsync" and any other kind returns Unit.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when (kind) {
            14 -> {
                val context = first as CoroutineContext
                val block = second as Function2<*, *, *>
                // The Job is null when the context has none. The listener is registered before
                // launch, so a cancel of the future arriving after this line reaches it.
                val job = context.get(Job.Key) as Job?
                completer.addCancellationListener(l_2(job, 11), k_2.INSTANCE)
                return f0.h(CoroutineScope(context), null, q_2(block, completer, null), 1)
            }
            15 -> {
                val executor = first as Executor
                val foregroundInfo = second as ForegroundInfo
                // The same AtomicBoolean, starting false, goes to both the cancellation listener
                // and the task queued on the executor, which lets the two share one flag.
                val atomicBoolean = AtomicBoolean(false)
                completer.addCancellationListener(p_2(atomicBoolean, 0), k_2.INSTANCE)
                executor.execute(androidx.emoji2.text.l_2(atomicBoolean, completer, foregroundInfo, 3))
                return "setForegroundAsync"
            }
        }
        val executor = first as Executor
        val block = second as Function0<*>
        val atomicBoolean = AtomicBoolean(false)
        completer.addCancellationListener(p_2(atomicBoolean, 1), k_2.INSTANCE)
        executor.execute(androidx.emoji2.text.l_2(atomicBoolean, completer, block, 4))
        return Unit
    }

    /**
     * Kind 23 reports a begin-sign-in failure to a v0 controller. Every other kind reports a
     * sign-in-intent failure to an x0 controller. Both use the same error mapping.
     */
    override fun onFailure(exc: Exception) {
        when (kind) {
            23 -> {
                val controller = first as v0.e_2
                val cancellationSignal = second as CancellationSignal?
                val errorType = if (exc is t3.e_2 && u0.c_2.b.contains(exc.c.c)) "GET_INTERRUPTED" else "GET_NO_CREDENTIALS"
                val message = "During begin sign in, failure response from one tap: " + exc.message

                val failure: p0.f_2 = when (errorType) {
                    "GET_NO_CREDENTIALS" -> p0.i_2(message)
                    "GET_INTERRUPTED" -> p0.e_2(message, 1)
                    "GET_CANCELED_TAG" -> p0.d_2(message)
                    else -> p0.e_2(message, 2)
                }
                val callback = v0.a_2(controller, failure, 0)
                // The failure callback runs only when g.a returns false for the signal, which may
                // be null.
                if (!g.a(cancellationSignal)) {
                    callback.invoke()
                }
                return
            }
        }
        val controller = first as x0.c_2
        val cancellationSignal = second as CancellationSignal?
        val errorType = if (exc is t3.e_2 && u0.c_2.b.contains(exc.c.c)) "GET_INTERRUPTED" else "GET_NO_CREDENTIALS"
        val message = "During get sign-in intent, failure response from one tap: " + exc.message

        val failure: p0.f_2 = when (errorType) {
            "GET_NO_CREDENTIALS" -> p0.i_2(message)
            "GET_INTERRUPTED" -> p0.e_2(message, 1)
            "GET_CANCELED_TAG" -> p0.d_2(message)
            else -> p0.e_2(message, 2)
        }
        val callback = x0.a_2(controller, failure, 0)
        // As above, the callback is skipped when g.a returns true for the signal.
        if (!g.a(cancellationSignal)) {
            callback.invoke()
        }
    }

    /**
     * Kind 8 deletes events by id. Every other kind records one dropped-event count per map entry.
     * Both return null.
     */
    override fun b(): Any? {
        when (kind) {
            8 -> {
                val owner = first as i_2
                @Suppress("UNCHECKED_CAST")
                val ids = second as Iterable<Long>
                val eventsHandler = owner.c as h

                // An empty id list skips compiling and running the DELETE statement.
                if (ids.iterator().hasNext()) {
                    eventsHandler
                        .a()
                        .compileStatement(
                            "DELETE FROM events WHERE _id in " + h.E(ids)
                        )
                        .execute()
                }
                return null
            }
            else -> {
                val owner = first as i_2
                val entries = (second as HashMap<*, *>).entries
                // Each entry maps a string key to an Int count. The count is widened to Long and
                // recorded with reason INVALID_PAYLOD under that key.
                for (entry in entries) {
                    (owner.i as h).t(
                        (entry.value as Int).toLong(),
                        LogEventDropped.Reason.INVALID_PAYLOD,
                        entry.key as String
                    )
                }
                return null
            }
        }
    }

    /**
     * Ignores the task and passes the possibly null Intent to the messaging object's a method.
     */
    override fun i(task: u4.h<Any?>) {
        (first as com.google.firebase.messaging.g).a(second as Intent?)
    }
}
