// Firebase components' ComponentFactory, which R8 moved into this package: a(container) creates
// the component.
package app.jalrera.tasks;

public interface ComponentFactory {
    Object a(ComponentContainer container);
}
