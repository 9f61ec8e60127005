package providers;

/** Stands in for javax.inject.Provider, used raw: get returns the provided object. */
public interface Provider {
    Object get();
}
