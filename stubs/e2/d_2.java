// Stands in for androidx.sqlite's SupportSQLiteOpenHelper under its R8 name (glue only).
package e2;

public interface d_2 {
}
