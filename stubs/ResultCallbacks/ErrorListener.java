// Stands in for gms OnFailureListener under a renamed package (glue only).
package ResultCallbacks;

public interface ErrorListener {
    void onFailure(Exception error);
}
