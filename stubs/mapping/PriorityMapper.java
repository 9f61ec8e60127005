// Stands in for datatransport's PriorityMapping (toValue = the stored int) under a renamed package (glue only).
package mapping;

import transport.EventPriority;

public final class PriorityMapper {
    public static int toValue(EventPriority priority) {
        return priority.ordinal();
    }
}
