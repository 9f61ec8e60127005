// Two firebase types R8 merged under one name in this package: the ComponentContainer (a(type) =
// get) and the installations client (j = FirebaseInstallations, s() = the task of a fresh id).
package app.jalrera.tasks;

public abstract class ComponentContainer {
    public Object j;

    public abstract Object a(Class<?> type);

    public abstract u4.h<Object> s();
}
