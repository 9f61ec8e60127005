// Stands in for credentials play-services' R8 lambda that reports a BeginSignIn failure to the
// controller's callback (glue only).
package v0;

public final class a_2 {
    private final e_2 controller;
    private final p0.f_2 failure;

    public a_2(e_2 controller, p0.f_2 failure, int kind) {
        this.controller = controller;
        this.failure = failure;
    }

    public void invoke() {
        controller.d().a(failure);
    }
}
