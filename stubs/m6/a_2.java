// Stands in for com.google.firebase.inject.Provider under its R8 name (glue only).
package m6;

public interface a_2 {
    Object get();
}
