// Stands in for datatransport's LogSourceMetrics under a renamed package (glue only).
package metrics;

import java.util.List;

public record LogSourceMetrics(String logSource, List<?> dropped) {
}
