/*
 * Holds two entry orderings that use the same two sort keys in opposite order, with the entry id
 * from ValueMapper kind 3 breaking any remaining tie.
 */
package app.jalrera.android;

import java.util.Comparator;

public abstract class Comparators {
  public static final Comparator<Object> BY_TIME = Comparator.comparingInt(new AlbumIndexKeyFunction(0)).thenComparingLong(new EntryOrderKey(0)).thenComparing(new ValueMapper(3));
  public static final Comparator<Object> BY_RANK = Comparator.comparingLong(new EntryOrderKey(0)).thenComparingInt(new AlbumIndexKeyFunction(1)).thenComparing(new ValueMapper(3));
}
