// Stands in for kotlinx.coroutines Job.Key under its R8 name (glue only).
package g7;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;

public final class i1_2 {
    public static final CoroutineContext.Key<Job> c = Job.Key;
}
