/*
 * Holds dependency sources in untyped fields and, in get, resolves each one through its Provider
 * to build a WorkerRunner. The set constructor wraps the given set, fills the scheduler and
 * executor slots from the two strings, and uses GuardProvider.DEFAULT as the guard. The
 * seven-argument constructor stores work-run objects in the same fields, and the empty constructor
 * leaves every field null. get only succeeds when each field holds an object of the type it is
 * cast to.
 */
package app.jalrera.android

import android.content.Context
import androidx.work.impl.WorkDatabase
import com.google.android.datatransport.runtime.backends.BackendRegistry as TaskConfig
import factories.WorkerFactoryProvider
import androidx.work.impl.foreground.ForegroundProcessor
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.Executor
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore as MetricsStore
import policy.GuardProvider
import providers.Provider
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard as TaskSpecHolder
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader as WorkerRunner
import com.google.android.datatransport.runtime.time.UptimeClock as CoroutineRunner
import com.google.android.datatransport.runtime.time.WallTimeClock as ProgressHandler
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

    constructor(set: Set<*>?, k: String?, l: String?) {
        // A null set becomes the empty set, so the copies made below never start from null.
        val set1: Set<*> = if (set == null) {
            Collections.EMPTY_SET
        } else {
            Collections.unmodifiableSet(set)
        }
        contextSource = set1
        val map: Map<*, *> = Collections.EMPTY_MAP
        eventStoreSource = map
        schedulerSource = k
        executorSource = l
        guardSource = GuardProvider.DEFAULT
        // backendSource gets its own unmodifiable copy, so it is a separate set from contextSource
        // even though both hold the same elements.
        val set2 = HashSet<Any?>(set1)
        // Entries in the map are not supported
        val iterator = map.values.iterator()
        if (iterator.hasNext()) {
            throw kotlin.collections.RecordHashSteps.mapEntriesError(iterator)
        }
        backendSource = Collections.unmodifiableSet(set2)
    }

    override fun get(): Any {
        val context = (contextSource as Provider).get() as Context
        val backends = (backendSource as Provider).get() as TaskConfig
        val eventStore = (eventStoreSource as Provider).get() as EventStore
        val scheduler = (schedulerSource as Provider).get() as WorkScheduler
        val executor = (executorSource as Provider).get() as Executor
        val guard = (guardSource as Provider).get() as TaskSpecHolder
        // The two clocks are created fresh on every get call, while the other dependencies come
        // from whatever their providers return.
        val wallClock = ProgressHandler()
        val uptimeClock = CoroutineRunner()
        val metricsStore = (metricsSource as Provider).get() as MetricsStore
        return WorkerRunner(context, backends, eventStore, scheduler, executor, guard, wallClock, uptimeClock, metricsStore)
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
        androidx.emoji2.text.p_2(15)
    }

    // Also a plain holder: an album row's views for AlbumRowViewHolder (content, title, subtitle, thumbnail and
    // badge in contextSource, backendSource, eventStoreSource, executorSource, schedulerSource) and
    // a message row's HitTestIndex for MessageLongClickListener (metricsSource).
    constructor()
}
