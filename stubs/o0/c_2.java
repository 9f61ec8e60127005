// Stands in for androidx.credentials CredentialManagerCallback under its R8 name: a = onError.
package o0;

public interface c_2 {
    void a(Object error);

    void onResult(Object result);
}
