// Stands in for the callback that credentials play-services' clear-state failure reports to (glue only).
package credentials;

public interface Completer {
    void a(Object error);
}
