/*
 * Runs one of many small actions chosen by an integer kind, so a single Runnable type can stand in
 * for many callbacks. The constructor stores kind, target and argument, and run() uses kind to
 * pick a branch that casts target and argument to the types that branch expects. If kind does not
 * match those types, run() fails with ClassCastException. Some branches take a lock on the target,
 * some pass a result or failure to a future or callback, and some run a task and then notify an
 * executor in a finally block.
 */
package app.jalrera.tasks

import android.app.job.JobParameters
import android.app.job.JobService
import android.graphics.Typeface
import android.os.StrictMode
import android.util.Log

import androidx.activity.a0_2
import androidx.core.content.res.ResourcesCompat
import androidx.credentials.GetCredentialResponse
import androidx.work.impl.StartStopToken
import androidx.work.impl.model.WorkGenerationalId
import androidx.credentials.playservices.PlayServicesLambdas as CredentialProviderPlayServicesImpl

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService

import java.util.UUID
import java.util.concurrent.Callable

import kotlin.jvm.internal.Ref

/**
 * Shared runnable; [kind] selects which action runs with [target] and [argument].
 */
class ActionRunnable(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {

    /**
     * The else branch covers kind 26 and every value not listed, including negative ones, so an
     * unknown kind is not rejected but handled as the x0.c_2 case.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val optional = target as OptionalProvider
                val provider = argument as m6.a_2
                // The provider is accepted only while optional.provider still holds EMPTY_PROVIDER. A second
                // call finds it already replaced and throws. The handler waiting for it then gets the provider.
                if (OptionalProvider.EMPTY_PROVIDER == optional.provider) {
                    // The handler is read and cleared under the lock, so at most one caller
                    // receives it.
                    val handler: java.util.function.Consumer<m6.a_2>?
                    synchronized(optional) {
                        handler = optional.handler
                        optional.handler = null
                        optional.provider = provider
                    }
                    // The handler runs after the lock is released, so its code never holds the
                    // lock on optional; it is null when no handler was registered.
                    handler?.accept(provider)
                    return
                }
                throw IllegalStateException("provide() can be called only once.")
            }
            1 -> {
                val set = target as LazySet
                val provider = argument as m6.a_2
                synchronized(set) {
                    // While set.values is null, providers are queued in set.providers. After that,
                    // provider.get() is called immediately and its value is added to set.values. The
                    // lock keeps the queue and the switch to set.values consistent.
                    if (set.values == null) {
                        set.providers.add(provider)
                    } else {
                        set.values.add(provider.get())
                    }
                }
            }
            2 -> {
                val activity: androidx.activity.p_2 = target as androidx.fragment.app.w_2
                val callback = argument as a0_2
                activity.c.a(androidx.activity.f_2(callback, activity))
            }
            3 -> {
                (this.target as ResourcesCompat.FontCallback).onFontRetrieved(argument as Typeface)
            }
            4 -> {
                val factory = target as b6.a_2
                val task = argument as Runnable
                // Priority and StrictMode policy are applied to the current thread before the task
                // runs, and nothing restores them afterwards. If factory.d is null, the thread
                // keeps its existing policy.
                android.os.Process.setThreadPriority(factory.c)
                val threadPolicy = factory.d
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                task.run()
            }
            5 -> {
                val callable = target as Callable<*>
                val future = (argument as o3.i_2).i as b6.i_2
                try {
                    // Either the call's return value or its Exception completes the future; an
                    // Error is not caught and propagates out of run().
                    future.set(callable.call())
                } catch (e: Exception) {
                    future.setException(e)
                }
            }
            6 -> {
                val source = target as com.google.firebase.messaging.t_2
                val completion = argument as u4.i_2
                try {
                    // Like kind 5: either the value from source.a() or the thrown Exception goes
                    // to completion, through b or a respectively.
                    completion.b(source.a())
                } catch (e: Exception) {
                    completion.a(e)
                }
            }
            7 -> {
                val executor = target as u2.i_2
                val task = argument as Runnable
                try {
                    task.run()
                } finally {
                    // The finally block calls executor.a() even when the task throws. Kind 22 does
                    // the same with target and argument swapped.
                    executor.a()
                }
            }
            8 -> {
                val jobService: JobService = target as JobInfoSchedulerService
                val jobParameters = argument as JobParameters
                // Passing false for wantsReschedule tells JobScheduler the job is done and should
                // not be rescheduled.
                jobService.jobFinished(jobParameters, false)
            }
            9 -> {
                (target as g7.h).B(argument as h7.e_2, Unit)
            }
            10 -> {
                val processor = target as m2.d_2
                val id = argument as WorkGenerationalId
                // Each listener in processor.j receives the id with false while processor.k is
                // held. The size is read once before the loop, so listeners[size-1] is the last
                // one called.
                synchronized(processor.k) {
                    val listeners = processor.j
                    val size = listeners.size
                    var index = 0
                    while (index < size) {
                        val listener = listeners[index]
                        index++
                        (listener as m2.b_2).c(id, false)
                    }
                }
            }
            11 -> {
                val fragmentName = target as String
                val violation = argument as n1.f_2
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + fragmentName, violation)
                // The violation is logged and then rethrown, so the thread running this Runnable
                // fails unless a caller catches it.
                throw violation
            }
            12 -> {
                val scheduler = target as n2.d_2
                val token = argument as StartStopToken
                scheduler.b.I(token, 3)
            }
            13 -> {
                val trackers = target as List<q2.a_2>
                val state = argument as r2.a_2
                // The trackers receive state.e one at a time, in list order.
                for (tracker in trackers) {
                    tracker.a(state.e)
                }
            }
            14 -> {
                CredentialProviderPlayServicesImpl.`$r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I`(target as o0.c_2, argument as Exception)
            }
            15 -> {
                CredentialProviderPlayServicesImpl.`$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o`(target as o0.c_2, argument as Ref.ObjectRef<*>)
            }
            16 -> {
                (target as o0.c_2).a(argument)
            }
            17 -> {
                (target as o0.c_2).onResult(argument as GetCredentialResponse)
            }
            18 -> {
                // The UUID is passed as its standard string form, for example
                // "123e4567-e89b-12d3-a456-426614174000".
                u2.f_2.a(target as m2.v_2, (argument as UUID).toString())
            }
            19 -> {
                (target as v0.e_2).d().a((argument as Ref.ObjectRef<*>).element)
            }
            20 -> {
                (target as v0.e_2).d().a(argument as p0.e_2)
            }
            21 -> {
                (target as v0.e_2).d().onResult(argument as GetCredentialResponse)
            }
            22 -> {
                val task = target as Runnable
                val executor = argument as u2.i_2
                try {
                    task.run()
                } finally {
                    executor.a()
                }
            }
            23 -> {
                (target as x0.c_2).e().a((argument as Ref.ObjectRef<*>).element)
            }
            24 -> {
                (target as x0.c_2).e().onResult(argument as GetCredentialResponse)
            }
            25 -> {
                (target as x0.c_2).e().a(argument as p0.h)
            }
            else -> {
                (target as x0.c_2).e().a(argument as p0.e_2)
            }
        }
    }
}
