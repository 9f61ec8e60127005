/*
 * Loads a chat's history in three hops that share one HistoryLoad. Kind 0 reads the entries, trims
 * older ones, resolves group sender names and records changed indexes, then posts kind 1 to the
 * activity's handler. Kind 1 checks again that the session and generation are current and hands
 * kind 2 to runWhenReady. Kind 2 passes the filled load to applyHistory. If the generation is no
 * longer current at any check, the chain ends there.
 */
package app.jalrera.android;

import java.util.ArrayList;
import java.util.HashMap;

public final class HistoryLoadTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final HistoryLoad load;

    public HistoryLoadTask(MainActivity activity, HistoryLoad load, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.load = load;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                try {
                    ChatSession session = load.session;
                    HashMap previous = load.previous;
                    int generation = load.generation;
                    ArrayList entries = load.entries;
                    // When the load is no longer current, nothing is posted and the load is
                    // dropped.
                    if (activity.isCurrent(session, generation)) {
                        ArrayList list = session.loadEntries(load.peer.userId());
                        // Older entries beyond the limit are skipped unless already shown.
                        int skip = Math.max(0, list.size() - load.limit);
                        for (int index = 0; index < list.size(); index++) {
                            ChatEngine.Entry entry = (ChatEngine.Entry) list.get(index);
                            // With 120 entries and a limit of 100, skip is 20: indexes 0 to 19 are
                            // counted in skipped unless previous already holds their id, and all
                            // the rest are appended in order.
                            if (index < skip && !previous.containsKey(entry.id())) {
                                load.skipped++;
                            } else {
                                entries.add(entry);
                            }
                        }
                        // Names are cached per sender for this load, so each sender is looked up
                        // once. Only incoming entries with a group epoch get a name.
                        HashMap names = new HashMap<>();
                        for (Object o : entries) {
                            ChatEngine.Entry entry = (ChatEngine.Entry) o;
                            if (entry.groupEpoch() != null && !entry.outgoing()) {
                                // Checked again before each name lookup, so a load that has gone
                                // stale stops without posting anything.
                                if (!activity.isCurrent(session, generation)) return;
                                String name = (String) names.get(entry.senderId());
                                if (name == null) {
                                    name = session.groups.senderName(entry.peerId(), entry.senderId());
                                    names.put(entry.senderId(), name);
                                }
                                load.senderNames.put(entry.id(), name);
                            }
                        }
                        // The loop walks backward, so changed holds indexes in descending order.
                        // An entry is added when isUnchanged rejects it against the previously
                        // shown entry with the same id.
                        for (int index = entries.size() - 1; index >= 0; index--) {
                            ChatEngine.Entry entry = (ChatEngine.Entry) entries.get(index);
                            if (!MainActivity.isUnchanged(entry, (ChatEngine.Entry) previous.get(entry.id()))) {
                                load.changed.add(index);
                            }
                        }
                        activity.handler.post(new HistoryLoadTask(activity, load, 1));
                        return;
                    }
                } catch (Exception e) {
                    // Any exception while loading is posted as a UiCallbackTask that carries the
                    // load's generation and a ResultConsumer of kind 0.
                    activity.handler.post(new UiCallbackTask(activity, load.generation, new ResultConsumer(activity, 0), e));
                }
                return;
            }
            case 1: {
                if (activity.isCurrent(load.session, load.generation)) {
                    activity.runWhenReady(new HistoryLoadTask(activity, load, 2));
                }
                return;
            }
            default: {
                activity.applyHistory(load);
                return;
            }
        }
    }
}
