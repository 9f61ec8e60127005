// Stands in for firebase-components' ComponentFactory (a = create) under its R8 name (glue only).
package a6;

public interface f_2<T> {
    T a(app.jalrera.tasks.ComponentContainer container);
}
