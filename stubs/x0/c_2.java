// Stands in for credentials play-services' GetSignInIntent controller (e() = its callback) under its R8 name (glue only).
package x0;

public interface c_2 {
    o0.c_2 e();
}
