// Stands in for datatransport's ClientMetrics under a renamed package (glue only).
package metrics;

import java.util.List;

public record ClientMetrics(TimeWindow window, List<?> sources, GlobalMetrics global, String appNamespace) {
}
