// Stands in for datatransport's ClientMetrics under its R8 name (glue only).
package d3;

public final class a_2 {
}
