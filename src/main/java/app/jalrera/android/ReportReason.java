package app.jalrera.android;

/**
 * Adding or reordering constants changes each one's ordinal() value.
 */
public enum ReportReason {
  SPAM,
  HARASSMENT,
  SEXUAL_CONTENT,
  CHILD_SAFETY,
  IMPERSONATION,
  THREATS,
  OTHER
}
