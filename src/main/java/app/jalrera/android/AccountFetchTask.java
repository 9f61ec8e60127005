/*
 * Fetches account data for a ChatSession and hands the result back through a shared
 * AtomicReference, with the int mode choosing the job. Mode 0 loads the safety-report queue
 * through the block list's API, turns a 403 into a SecurityException and rejects the whole queue
 * if its size or any entry's ids or times fail the checks. Any other mode loads the backup status
 * through the backup manager. A thrown exception leaves resultRef unset, so a caller should read
 * it only after run returns normally.
 */
package app.jalrera.android;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

public final class AccountFetchTask implements ThrowingRunnable {
    public final int mode;
    public final AtomicReference resultRef;
    public final ChatSession session;

    public AccountFetchTask(AtomicReference resultRef, ChatSession session, int mode) {
        this.mode = mode;
        this.resultRef = resultRef;
        this.session = session;
    }

    @Override
    public final void run() throws HttpException {
        switch (this.mode) {
            case 0:
                AtomicReference atomicReference = this.resultRef;
                ChatSession chatSession = this.session;
                BlockList blockList = chatSession.blockList;
                // Called before the request; if it throws, no request is sent and resultRef stays
                // unset.
                blockList.currentAccount(true);
                AccountSafety.Report[] reports;
                try {
                    if (false) throw (HttpException) null;
                    reports = blockList.session.api.call("GET", "/safety/reports", null, AccountSafety.Report[].class);
                } catch (HttpException e) {
                    if (e.statusCode == 403) {
                        throw new SecurityException("Only the current administrator can review safety reports");
                    }
                    throw e;
                }
                // A null body or more than 50 entries rejects the queue outright, before any entry
                // is looked at.
                if (reports == null || reports.length > 50) {
                    throw new SecurityException("Invalid safety report queue");
                }
                long now = System.currentTimeMillis();
                HashSet<Object> seenIds = new HashSet<>();
                // Rejects duplicate ids, self-reports, creation times more than 30 s ahead and lifetimes over 30 days
                for (AccountSafety.Report report : reports) {
                    // Worked limits with now = 1,000,000: createdAt may be at most 1,030,000, and
                    // expiresAt must be above both now and createdAt, at most now + 2,592,030,000,
                    // and at most 2,592,000,000 ms after createdAt.
                    if (report == null || !BlockList.isValidId(report.id()) || !seenIds.add(report.id())
                            || report.reporterId() == null || report.targetId() == null
                            || report.reporterId().equals(report.targetId()) || report.reason() == null
                            || report.createdAt() <= 0L || report.createdAt() > 30000L + now
                            || report.expiresAt() <= now || report.expiresAt() <= report.createdAt()
                            || report.expiresAt() > 2592030000L + now
                            || report.expiresAt() - report.createdAt() > 2592000000L) {
                        throw new SecurityException("Invalid safety report metadata");
                    }
                }
                // Set only after every entry has passed, so a reader never gets a queue that holds
                // a bad entry.
                atomicReference.set(reports);
                return;
            default:
                AtomicReference atomicReference2 = this.resultRef;
                ChatSession chatSession2 = this.session;
                BackupManager backupManager = chatSession2.backup;
                backupManager.currentAccount();
                AccountBackup.Status status = backupManager.session.api.call("GET", "/account/backup/status", null,
                        AccountBackup.Status.class);
                // A null body becomes a Status built from false and three zeros, so the value
                // stored here is never null.
                atomicReference2.set(status == null ? new AccountBackup.Status(false, 0L, 0L, 0L) : status);
                return;
        }
    }
}
