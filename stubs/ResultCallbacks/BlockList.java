// Stands in for gms Task under a renamed package (glue only): a task already completed with result.
package ResultCallbacks;

public final class BlockList {
    public final Object result;

    public BlockList(Object result) {
        this.result = result;
    }
}
