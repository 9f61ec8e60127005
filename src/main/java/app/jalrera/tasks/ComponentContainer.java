// Two firebase types R8 merged under one name in this package: the ComponentContainer (get(type))
// and the installations client (installations = FirebaseInstallations, getId() = the task of a fresh id).
package app.jalrera.tasks;

public abstract class ComponentContainer {
    public Object installations;

    public abstract Object get(Class<?> type);

    public abstract u4.h<Object> getId();
}
