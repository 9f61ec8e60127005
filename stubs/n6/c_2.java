// Stands in for firebase-installations' FirebaseInstallations under its R8 name (glue only): c is its
// persisted installation, whose w() is the data file.
package n6;

import java.io.File;

public final class c_2 {
    public Store c;

    public interface Store {
        File w();
    }
}
