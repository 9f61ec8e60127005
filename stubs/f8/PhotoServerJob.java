package f8;

/** Stands in for the handle of the photo server's running job: stop() stops it. */
public interface PhotoServerJob {
    void stop();
}
