package scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

/** Stands in for datatransport's WorkScheduler under the name WorkerWrapperProvider gives it. */
public interface TaskTrackerFactory extends WorkScheduler {
}
