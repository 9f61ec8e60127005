// Stands in for FirebaseApp under a renamed package (glue only): name, and ensureActive, which
// checks the app was not deleted (the stand-in app never is).
package apps;

public final class AppInstance {
    public final String name;

    public AppInstance(String name) {
        this.name = name;
    }

    public void ensureActive() {
    }
}
