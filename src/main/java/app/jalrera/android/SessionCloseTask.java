/*
 * Runs one of several session tasks chosen by the mode number given at construction. It serves as
 * a vault operation through execute, as a runnable through run and as a boolean callback through
 * onResult. Mode 2 of run signs out: it stops syncing and photo sharing, flushes pending data,
 * ends the server session, rewrites the stored account in signed-out form and closes the session.
 * The nested try/finally blocks reach each of those steps even when an earlier one throws.
 * onResult only forwards its flag to checkSignedOut.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

import java.io.IOException;

public final class SessionCloseTask implements SecureVault.Operation, ThrowingRunnable, ResultCallback {
    public final ChatSession session;
    public final int mode;

    public SessionCloseTask(ChatSession session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public void onResult(boolean value) throws StorageException {
        this.session.checkSignedOut(value);
    }

    @Override
    public void run() {
        try {
            switch (this.mode) {
                case 2: {
                    session.syncer.stop();
                    if (session.account != null) {
                        PhotoSharingService.stopSharing(session.account.userId(), null);
                    }
                    try {
                        try {
                            try {
                                if (session.isSignedIn()) {
                                    // Flushing applies only to a signed-in session, and an
                                    // IOException from it is absorbed rather than propagated.
                                    session.flushBeforeSignOut(new FalseSupplier(0));
                                }
                            } catch (IOException e) {
                                session.loggingOut = false;
                            } finally {
                                // end the server session whenever a token may still be held
                                if (session.api != null && session.account != null && (session.hasServerSession()
                                        || session.account.accessToken() != null && !session.account.accessToken().isEmpty())) {
                                    session.api.call("POST", "/auth/logout", null, Void.class);
                                }
                            }
                        } catch (IOException e) {
                            // Absorbs an IOException from the logout call, so the account rewrite
                            // below still runs and the exception does not escape.
                            session.loggingOut = false;
                        } finally {
                            // store the account again in its signed-out form
                            if (session.account != null) {
                                // The copy keeps origin, handle, user id, device id and the
                                // enrolled flag, and replaces the other two fields with an empty
                                // string and zero.
                                ChatEngine.Account account = new ChatEngine.Account(session.account.origin(), session.account.handle(), session.account.userId(), session.account.deviceId(), "", 0L, session.account.enrolled());
                                session.vault.transaction(new SessionResetOperation(session, account, 2));
                            }
                        }
                    } finally {
                        // Runs even when a non-IO failure escapes the blocks above, so loggingOut
                        // is cleared and the session is closed before sneakyThrow rethrows.
                        session.loggingOut = false;
                        session.close();
                    }
                    break;
                }
                case 5: {
                    ChatSession chatSession = this.session;
                    chatSession.syncer.reset();
                    break;
                }
                case 6: {
                    ChatSession chatSession = this.session;
                    chatSession.profilePhotos.setOwnPhoto(null);
                    break;
                }
                default: {
                    this.session.finishClose();
                    break;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the task bodies pass through unchanged instead of being
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Object execute() {
        // Modes 0 and 1 both save the account under the key "account", and mode 1 also drops the
        // "session-renewal" entry. Any other mode removes "public-upload". The result is null in
        // every mode.
        switch (this.mode) {
            case 0: {
                ChatSession chatSession = this.session;
                chatSession.save(chatSession.account, "account");
                break;
            }
            case 1: {
                ChatSession chatSession = this.session;
                chatSession.save(chatSession.account, "account");
                chatSession.vault.remove("session-renewal");
                break;
            }
            default: {
                this.session.vault.remove("public-upload");
                break;
            }
        }
        return null;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as is. Callers
        // write throw sneakyThrow(...) only so that flow analysis sees the method end.
        throw (T) thrown;
    }
}
