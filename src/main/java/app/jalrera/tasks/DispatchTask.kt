/*
 * Gives one object many callback roles: it implements several interfaces at once, and each
 * interface method reads payload, often with kind picking a branch. Some methods ignore kind: a
 * returns payload, accept and apply pass payload together with the long they receive, and c
 * retries a failed task. The database branches of b do all of their work inside one transaction,
 * and setTransactionSuccessful is reached only if no step throws. If the payload type does not
 * match the kind, the method fails with ClassCastException.
 */
package app.jalrera.tasks

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import androidx.credentials.playservices.PlayServicesLambdas as CredentialProviderPlayServicesImpl

import app.jalrera.crypto.SecureVault
import app.jalrera.crypto.SignalClient
import app.jalrera.crypto.SignalGroup

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.firebase.messaging.i0_2
import com.google.firebase.messaging.k0_2
import com.google.firebase.messaging.y_2
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.reflect.ReflectionHelper

import java.io.InputStream
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.time.Instant
import java.util.concurrent.ScheduledFuture

import org.signal.libsignal.hsmenclave.HsmEnclaveClient
import org.signal.libsignal.internal.FilterExceptions
import org.signal.libsignal.media.WebpSanitizer
import org.signal.libsignal.messagebackup.OnlineBackupValidator
import org.signal.libsignal.protocol.groups.state.SenderKeyRecord
import org.signal.libsignal.protocol.state.SessionRecord
import org.signal.libsignal.sgxsession.SgxClient
import org.signal.libsignal.usernames.Username
import org.signal.libsignal.zkgroup.receipts.ReceiptCredentialPresentation
import org.signal.libsignal.zkgroup.receipts.ServerZkReceiptOperations

/**
 * Shared callback object; [kind] selects which action runs on [payload].
 */
class DispatchTask(@JvmField val payload: Any?, @JvmField val kind: Int) : ComponentFactory, SecureVault.Operation, u4.a_2<Any?>, u4.c_2<Any?, Any?>, i3.b_2<Any?>,
    FilterExceptions.ThrowingLongConsumer, FilterExceptions.ThrowingNativeOperation<Any?>,
    FilterExceptions.ThrowingNativeVoidOperation, e2.c_2, u4.e_2, FilterExceptions.ThrowingLongFunction<Any?>, x6.o_2 {

    /**
     * The container is ignored, so each lookup returns the same payload object.
     */
    override fun a(container: ComponentContainer): Any? = payload

    override fun accept(value: Long) {
        ServerZkReceiptOperations.a(payload as ReceiptCredentialPresentation, value)
    }

    override fun apply(value: Long): Any? = SessionRecord.R(payload as Instant, value)

    override fun b(): Any? {
        when (kind) {
            8 -> {
                val store = payload as h3.h
                val builder = y_2(5)
                builder.j = null
                builder.k = ArrayList<Any?>()
                builder.l = null
                builder.i = ""
                val map = HashMap<Any?, Any?>()
                val database = store.a()
                database.beginTransaction()
                val result: ClientMetrics
                try {
                    result = h3.h.I(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", arrayOf<String>()), a9.b_2(store, map, builder, 15)) as ClientMetrics
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return result
            }
            9 -> {
                val store = payload as h3.h
                // The cutoff is the current store.i.d() value minus store.k.d. For example,
                // 1,000,000 minus 600,000 gives 400,000, and only events with timestamp_ms below
                // 400,000 are counted and then deleted.
                val timeMs = store.i.d() - store.k.d
                val database = store.a()
                database.beginTransaction()
                return try {
                    val selectionArgs = arrayOf(java.lang.String.valueOf(timeMs))
                    val cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", selectionArgs)
                    try {
                        while (cursor.moveToNext()) {
                            // Counts are recorded per transport_name as MESSAGE_TOO_OLD before the
                            // delete below, so the drop is recorded for rows that are about to
                            // disappear. The same selectionArgs array keeps both statements on the
                            // same cutoff.
                            store.t(cursor.getInt(0), LogEventDropped.Reason.MESSAGE_TOO_OLD, cursor.getString(1))
                        }
                    } finally {
                        cursor.close()
                    }
                    val delete = database.delete("events", "timestamp_ms < ?", selectionArgs)
                    database.setTransactionSuccessful()
                    // The branch returns the number of deleted rows; if no event is older than the
                    // cutoff, it returns 0.
                    delete
                } finally {
                    database.endTransaction()
                }
            }
            10 -> {
                val store = (payload as g3.i_2).i as h3.h
                val db = store.a()
                db.beginTransaction()
                try {
                    // Clearing the drop counts and stamping last_metrics_upload_ms share one
                    // transaction, so both changes are committed together or neither is.
                    db.compileStatement("DELETE FROM log_event_dropped").execute()
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=${store.i.d()}").execute()
                    db.setTransactionSuccessful()
                    return null
                } finally {
                    db.endTransaction()
                }
            }
            else -> {
                val holder = payload as y_2
                // Each event returned by p is passed to D with 1 and false, one at a time in
                // iteration order; b always returns null in this branch.
                for (event in (holder.j as h3.h).p(a3.t_2(16)) as Iterable<a3.k_2>) {
                    (holder.k as a3.j_2).D(event, 1, false)
                }
                return null
            }
        }
    }

    override fun c(task: u4.h<Any?>): Any? {
        val client = payload as ComponentContainer
        var result = task
        // A retry happens only when g() is false and the error message contains
        // "FID_ALREADY_USED:". Otherwise the original task is returned. TextUtils.isEmpty rejects
        // a null message before the !! dereference.
        if (!task.g()) {
            val error = task.d()
            if (error != null && !TextUtils.isEmpty(error.message) && error.message!!.contains("FID_ALREADY_USED:")) {
                Log.w("FirebaseMessaging", "FID_ALREADY_USED Detected. Retrying with FID cache clearing!")
                (client.installations as n6.c_2).c.w().delete()
                // After the cache is deleted, the task from client.getId() replaces the failed one.
                result = client.getId()
            }
        }
        return result
    }

    override fun d(result: Any?) {
        when (kind) {
            19 -> CredentialProviderPlayServicesImpl.`$r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y`(payload as t0.c_2, result)
            20 -> CredentialProviderPlayServicesImpl.`$r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc`(payload as t0.e_2, result)
            21 -> CredentialProviderPlayServicesImpl.`$r8$lambda$wBiSTxUbOhG0ep8ucfM6ivfiSz8`(payload as t0.f_2, result)
            // Kind 24 and every other kind not listed above run the same code, passing result to
            // h7.c_2.invoke.
            24 -> (payload as h7.c_2).invoke(result)
            else -> (payload as h7.c_2).invoke(result)
        }
    }

    override fun e(configuration: e2.b_2): e2.d_2 {
        val context = payload as Context
        val name = configuration.b
        val callback = configuration.c
        if (callback == null) {
            throw IllegalArgumentException("Must set a callback to create the configuration.")
        }
        // An empty name is rejected just like null, so "" fails with the same message.
        if (name == null || name.length == 0) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        e2.b_2(context, name, callback, true, true)
        // Both flags are passed as true, matching the no-backup-directory rule checked in the
        // message above.
        return f2.h(context, name, callback, true, true)
    }

    override fun f(): Any? {
        // Kind 27 expects a Constructor and runs it with no arguments. Every other kind expects a
        // Class and makes an instance through UnsafeAllocator, which does not run any constructor.
        if (kind != 27) {
            val type = payload as Class<*>
            try {
                return UnsafeAllocator.INSTANCE.newInstance(type)
            } catch (e: Exception) {
                throw RuntimeException("Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e)
            }
        }
        val constructor = payload as Constructor<*>
        return try {
            constructor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e)
        } catch (e: InvocationTargetException) {
            // The cause is unwrapped, so the exception thrown inside the constructor, not the
            // reflective wrapper, becomes the RuntimeException's cause.
            throw RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e.cause)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.14.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e)
        }
    }

    /**
     * The task argument is not read: each kind reacts only to payload.
     */
    override fun i(task: u4.h<Any?>) {
        when (kind) {
            5 -> i0_2.b(payload as Intent)
            6 -> (payload as k0_2).b.d(null)
            else -> (payload as ScheduledFuture<*>).cancel(false)
        }
    }

    override fun run() {
        // Kind 14 validates the OnlineBackupValidator in payload; every other kind reads payload
        // as an InputStream for WebpSanitizer.
        if (kind != 14) {
            WebpSanitizer.a(payload as InputStream)
        } else {
            OnlineBackupValidator.f(payload as OnlineBackupValidator)
        }
    }

    override fun execute(): Any? {
        return when (kind) {
            1 -> SignalClient.openOperation(payload as SecureVault)
            2 -> SignalGroup.distributionOperation(payload as SignalGroup)
            13 -> HsmEnclaveClient.a(payload as HsmEnclaveClient)
            18 -> SenderKeyRecord.f(payload as SenderKeyRecord)
            25 -> SgxClient.a(payload as SgxClient)
            else -> Username.b(payload as Username.UsernameLink)
        }
    }
}
