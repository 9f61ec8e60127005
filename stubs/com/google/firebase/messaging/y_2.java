// Stands in for an R8-merged builder (datatransport ClientMetrics.Builder and others) whose fields
// i, j, k, l hold its parts (glue only).
package com.google.firebase.messaging;

public final class y_2 {
    public Object i;
    public Object j;
    public Object k;
    public Object l;

    public y_2(int kind) {
    }
}
