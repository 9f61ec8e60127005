// Stands in for an R8 lambda payload of credentials play-services (a success listener's body) (glue only).
package t0;

public interface f_2 {
    void a(Object result);
}
