/*
 * Animates the chat list once, just before its next draw after a layout change. It removes itself
 * first, then slides each row from its recorded old top to its new top, fades in rows with no
 * recorded position, and pops the badge of any row whose unread count rose above the saved count.
 * startTops and unreadCounts are captured beforehand and looked up with the same keys as the
 * activity's row maps.
 */
package app.jalrera.android;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RowPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  public final MainActivity activity;
  public final LinearLayout layout;
  public final HashMap startTops;
  public final Map unreadCounts;

  public RowPreDrawListener(
      final MainActivity activity,
      final LinearLayout layout,
      final HashMap startTops,
      final Map unreadCounts) {
    this.activity = activity;
    this.layout = layout;
    this.startTops = startTops;
    this.unreadCounts = unreadCounts;
  }

  @Override
  public final boolean onPreDraw() {
    final View chatList = layout;
    // Removed before any check, so the listener runs once even when the list has been replaced.
    chatList.getViewTreeObserver().removeOnPreDrawListener(this);
    // A different list is now shown, so nothing is animated; returning true lets the draw go
    // ahead.
    if (activity.chatListView != chatList) {
      return true;
    }
    // At most 30 rows are slid to their new place per pass.
    var motionBudget = 30;
    for (final Object item : activity.rowViews.entrySet()) {
      final var entry = (Map.Entry) item;
      final var key = (UUID) entry.getKey();
      final var row = (View) entry.getValue();
      final var card =
          (View) activity.rowCards.get(key);
      final var before =
          (Float) startTops.get(key);
      if (before == null) {
        // Rows without a recorded start position fade in.
        AppHelpers.fadeSlideIn(row, activity.dp(14));
        if (card != null) {
          AppHelpers.fadeSlideIn(card, activity.dp(14));
        }
        continue;
      }
      final var top = row.getTop();
      // e.g. a row recorded at 300px that now sits at 180px gives a delta of 120, passed to
      // slideIn for both row and card.
      final var delta = before - top;
      // Moves smaller than 2dp are not animated.
      if (Math.abs(delta) < activity.dp(2)) {
        continue;
      }
      // Once the budget is used up, further moved rows just appear in their new place.
      if (motionBudget > 0) {
        motionBudget--;
        AppHelpers.slideIn(row, delta);
        if (card != null) {
          AppHelpers.slideIn(card, delta);
        }
      }
    }
    for (final Object item : activity.chatListRows.entrySet()) {
      final var entry = (Map.Entry) item;
      final var listRow = (ChatListRow) entry.getValue();
      final var summary = listRow.summary;
      if (listRow.badge == null || summary == null) {
        continue;
      }
      // A missing saved count counts as 0, so any unread on a row that had no saved count pops its
      // badge.
      if (summary.unread()
          > (Long) unreadCounts.getOrDefault(entry.getKey(), 0L)) {
        AppHelpers.popIn(listRow.badge);
      }
    }
    return true;
  }
}
