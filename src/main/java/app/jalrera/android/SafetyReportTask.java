package app.jalrera.android;

import java.util.List;
import java.util.UUID;

/**
 * A safety report to the administrator (kind 5): the reported account, the reason and, when a
 * message was reported, its id and group. No message text or photo goes with it.
 */
public final class SafetyReportTask implements ThrowingRunnable {
    public final int kind;
    public final ChatSession session;
    public final UUID targetId;
    public final ReportReason reason;
    public final ChatEngine.Entry entry;

    public SafetyReportTask(int kind, ChatSession session, UUID targetId, ReportReason reason, ChatEngine.Entry entry) {
        this.kind = kind;
        this.session = session;
        this.targetId = targetId;
        this.reason = reason;
        this.entry = entry;
    }

    @Override public void run() {
        var account = session.blockList.currentAccount(true);
        BlockList.checkNotSelf(targetId, account.userId());
        session.api.call("POST", "/safety/reports", new Report(targetId, reason, entry == null ? null : List.of(entry.id()),
                entry == null || entry.groupEpoch() == null ? null : entry.peerId()), Void.class);
    }

    /** Body of POST /safety/reports. */
    record Report(UUID targetId, ReportReason reason, List<UUID> messageIds, UUID groupId) {
    }
}
