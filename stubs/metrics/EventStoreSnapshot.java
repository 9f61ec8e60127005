// Stands in for datatransport's ClientMetrics under a renamed package (glue only).
package metrics;

import java.util.List;

public record EventStoreSnapshot(EventStoreMetrics window, List<?> sources, StoreSizeInfo global, String appNamespace) {
}
