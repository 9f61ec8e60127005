package policy;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/** Stands in for the provider of datatransport's guard: DEFAULT's guard runs each section at once. */
public final class GuardProvider implements providers.Provider {
    public static final GuardProvider DEFAULT = new GuardProvider();

    @Override
    public Object get() {
        return new SynchronizationGuard() {
            @Override
            public <T> T runCriticalSection(CriticalSection<T> section) {
                return section.execute();
            }
        };
    }
}
