// Stands in for kotlinx.coroutines Job under its R8 name (glue only).
package g7;

public interface j1_2 extends kotlinx.coroutines.Job {
}
