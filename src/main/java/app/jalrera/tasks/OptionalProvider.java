// Firebase components' OptionalProvider, which R8 moved into this package: b is the provider
// (d until one is set), a the handler waiting for it.
package app.jalrera.tasks;

public class OptionalProvider {
    public static final m6.a_2 d = () -> null;
    public java.util.function.Consumer<m6.a_2> a;
    public m6.a_2 b = d;
}
