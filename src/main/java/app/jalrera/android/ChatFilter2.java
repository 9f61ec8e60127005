package app.jalrera.android;

/**
 * Filter options. values() and ordinal() follow this declaration order.
 */
public enum ChatFilter2 {
  ALL,
  UNREAD,
  GROUPS,
  MUTED
}
