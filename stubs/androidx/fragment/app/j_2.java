package androidx.fragment.app;

/** Stands in for appcompat's auto night-mode manager: h() re-applies the mode after a time or power broadcast. */
public interface j_2 {
    void h();
}
