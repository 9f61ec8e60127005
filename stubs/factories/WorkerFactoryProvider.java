package factories;

/** Stands in for the generated factory type that WorkerWrapperProvider implements. */
public interface WorkerFactoryProvider {
    Object get();
}
