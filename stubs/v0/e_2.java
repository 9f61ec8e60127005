// Stands in for credentials play-services' BeginSignIn controller (d() = its callback) under its R8 name (glue only).
package v0;

public interface e_2 {
    o0.c_2 d();
}
