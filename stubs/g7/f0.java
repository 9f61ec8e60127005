// Stands in for kotlinx.coroutines launch$default under its R8 name (glue only): launches the block
// in the scope; a null context means none added.
package g7;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class f0 {
    @SuppressWarnings("unchecked")
    public static Job h(CoroutineScope scope, CoroutineContext context, Function2<?, ?, ?> block, int defaults) {
        return BuildersKt.launch(scope, context != null ? context : EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (Function2) block);
    }
}
