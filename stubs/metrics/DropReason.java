// Stands in for datatransport's LogEventDropped.Reason under a renamed package (glue only); the
// ordinal is the stored code.
package metrics;

public enum DropReason {
    REASON_UNKNOWN, MESSAGE_TOO_OLD, CACHE_FULL, PAYLOAD_TOO_BIG, MAX_RETRIES_REACHED, INVALID_PAYLOD, SERVER_ERROR
}
