// Stands in for the fragment library's strict-mode Violation under its R8 name (glue only).
package n1;

public class f_2 extends RuntimeException {
}
