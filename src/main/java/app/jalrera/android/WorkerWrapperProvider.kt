/*
 * Holds dependency sources in untyped fields and, in get, resolves each one through its Provider
 * to build an Uploader. The set constructor wraps the given set, fills the scheduler and
 * executor slots from the two strings, and uses GuardProvider.DEFAULT as the guard. The
 * seven-argument constructor stores work-run objects in the same fields, and the empty constructor
 * leaves every field null. get only succeeds when each field holds an object of the type it is
 * cast to.
 */
package app.jalrera.android

import android.content.Context
import androidx.work.impl.WorkDatabase
import com.google.android.datatransport.runtime.backends.BackendRegistry
import factories.WorkerFactoryProvider
import androidx.work.impl.foreground.ForegroundProcessor
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.Executor
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import policy.GuardProvider
import providers.Provider
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.time.UptimeClock
import com.google.android.datatransport.runtime.time.WallTimeClock
import androidx.work.Configuration as WorkConfiguration
import androidx.work.impl.model.WorkSpec

class WorkerWrapperProvider : WorkerFactoryProvider {
    @JvmField
    var contextSource: Any? = null

    @JvmField
    var backendSource: Any? = null

    @JvmField
    var eventStoreSource: Any? = null

    @JvmField
    var schedulerSource: Any? = null

    @JvmField
    var executorSource: Any? = null

    @JvmField
    var guardSource: Any? = null

    @JvmField
    var metricsSource: Any? = null

    constructor(set: Set<*>?, scheduler: String?, executor: String?) {
        // A null set becomes the empty set, so the copies made below never start from null.
        val wrapped: Set<*> = if (set == null) {
            Collections.EMPTY_SET
        } else {
            Collections.unmodifiableSet(set)
        }
        contextSource = wrapped
        val map: Map<*, *> = Collections.EMPTY_MAP
        eventStoreSource = map
        schedulerSource = scheduler
        executorSource = executor
        guardSource = GuardProvider.DEFAULT
        // backendSource gets its own unmodifiable copy, so it is a separate set from contextSource
        // even though both hold the same elements.
        val copy = HashSet<Any?>(wrapped)
        // Entries in the map are not supported
        val iterator = map.values.iterator()
        if (iterator.hasNext()) {
            throw kotlin.collections.RecordHashSteps.mapEntriesError(iterator)
        }
        backendSource = Collections.unmodifiableSet(copy)
    }

    override fun get(): Any {
        val context = (contextSource as Provider).get() as Context
        val backends = (backendSource as Provider).get() as BackendRegistry
        val eventStore = (eventStoreSource as Provider).get() as EventStore
        val scheduler = (schedulerSource as Provider).get() as WorkScheduler
        val executor = (executorSource as Provider).get() as Executor
        val guard = (guardSource as Provider).get() as SynchronizationGuard
        // The two clocks are created fresh on every get call, while the other dependencies come
        // from whatever their providers return.
        val wallClock = WallTimeClock()
        val uptimeClock = UptimeClock()
        val metricsStore = (metricsSource as Provider).get() as ClientHealthMetricsStore
        return Uploader(context, backends, eventStore, scheduler, executor, guard, wallClock, uptimeClock, metricsStore)
    }

    constructor(
        context: Context,
        configuration: WorkConfiguration,
        workTaskExecutor: TaskExecutor,
        foregroundProcessor: ForegroundProcessor,
        workDatabase: WorkDatabase,
        workSpec: WorkSpec,
        tags: ArrayList<String>,
    ) {
        contextSource = configuration
        backendSource = workTaskExecutor
        eventStoreSource = foregroundProcessor
        schedulerSource = workDatabase
        executorSource = workSpec
        guardSource = tags
        // Only the application context is kept, and it outlives a short-lived Context such as an
        // activity.
        val applicationContext: Context = context.applicationContext
        metricsSource = applicationContext
    }

    // Also a plain holder: an album row's views for AlbumRowViewHolder (content, title, subtitle, thumbnail and
    // badge in contextSource, backendSource, eventStoreSource, executorSource, schedulerSource) and
    // a message row's HitTestIndex for MessageLongClickListener (metricsSource).
    constructor()
}
