package f8;

/** Stands in for the handle of the photo server's running job: a() stops it. */
public interface e_2 {
    void a();
}
