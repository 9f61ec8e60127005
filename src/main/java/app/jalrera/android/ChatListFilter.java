/*
 * Filter choices for the chat list; the enum itself holds no behavior.
 */
package app.jalrera.android;

public enum ChatListFilter {
  ALL,
  UNREAD,
  GROUPS,
  MUTED
}
