// Stands in for androidx.sqlite's SupportSQLiteOpenHelper.Factory (e = create) under its R8 name (glue only).
package e2;

public interface c_2 {
    d_2 e(b_2 configuration);
}
