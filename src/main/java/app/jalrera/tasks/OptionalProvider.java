// Firebase components' OptionalProvider, which R8 moved into this package: provider is the provider
// (EMPTY_PROVIDER until one is set), handler the handler waiting for it.
package app.jalrera.tasks;

public class OptionalProvider {
    public static final m6.a_2 EMPTY_PROVIDER = () -> null;
    public java.util.function.Consumer<m6.a_2> handler;
    public m6.a_2 provider = EMPTY_PROVIDER;
}
