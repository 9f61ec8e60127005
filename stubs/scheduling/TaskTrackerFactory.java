package scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

/**
 * Stands in for datatransport's WorkScheduler as WorkerWrapperProvider sees it, merged with the
 * provider that hands it out: get returns the scheduler.
 */
public interface TaskTrackerFactory extends WorkScheduler {
    Object get();
}
