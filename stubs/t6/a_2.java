// Stands in for firebase-common's LibraryVersion (a = library name, b = version) under its R8 name (glue only).
package t6;

public record a_2(String a, String b) {
}
