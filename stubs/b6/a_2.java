// Stands in for firebase.concurrent's CustomThreadFactory under its R8 name (glue only):
// c is the thread priority, d the StrictMode policy applied to each thread (null leaves it).
package b6;

import android.os.StrictMode;

public final class a_2 {
    public int c;
    public StrictMode.ThreadPolicy d;
}
