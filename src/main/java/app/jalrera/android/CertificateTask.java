/*
 * Runnable that applies one admin certificate to a chat session's identities when run; it keeps a
 * mode, but each mode ends in the same single apply call.
 */
package app.jalrera.android;

public final class CertificateTask implements Runnable {
    public final ChatSession session;
    public final AdminIdentity.Certificate certificate;
    public final int mode;

    public CertificateTask( ChatSession session, AdminIdentity.Certificate certificate, int mode) { this.session = session; this.certificate = certificate; this.mode = mode; }

    /**
     * Every mode applies the certificate to the session's identities.
     */
    @Override public void run() {
        switch (mode) {
            case 0:
                session.identities.apply(certificate); return;
            default: break;
        }
        session.identities.apply(certificate);
    }
}
