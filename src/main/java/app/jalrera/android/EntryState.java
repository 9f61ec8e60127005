/*
 * Two states an entry can be in: pending or deleted.
 */
package app.jalrera.android;

public enum EntryState
{

    PENDING, DELETED
}
