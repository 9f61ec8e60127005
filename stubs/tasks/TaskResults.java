// Stands in for gms Tasks (completed = forResult) under a renamed package (glue only).
package tasks;

import ResultCallbacks.BlockList;

public final class TaskResults {
    public static BlockList completed(Object result) {
        return new BlockList(result);
    }
}
