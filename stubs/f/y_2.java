// Stands in for appcompat's AppCompatDelegateImpl back handling under its R8 name (glue only).
package f;

public interface y_2 {
    void C();
}
