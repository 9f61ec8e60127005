/*
 * Runs as a SecureVault operation on the session's vault. Modes 0 and 1 both save the account
 * under the "account" key and delete "session-renewal", while every other mode hands the account
 * to ChatSession.forgetAccount. execute always returns null.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

// Modes 0 and 1 store the account and drop the pending session renewal; any
// other mode forgets the account.
public final class SessionResetOperation implements SecureVault.Operation {
    public final int mode;

    public final ChatSession session;

    public final ChatEngine.Account account;

    public SessionResetOperation(ChatSession session, ChatEngine.Account account, int mode) {
        this.mode = mode;
        this.session = session;
        this.account = account;
    }

    @Override public final Object execute() {
        switch (mode) {
            case 0:
                {
                session.save(account, "account");
                session.vault.remove("session-renewal");
                }
                break;
            case 1:
                {
                session.save(account, "account");
                session.vault.remove("session-renewal");
                }
                break;
            default:
                {
                ChatSession.forgetAccount(session, account);
            }
                break;
        }
        return null;
    }
}
