/*
 * Collects the parts of a dialog for later use: title, message, custom view, list items with their
 * checked state or checked index, click listeners, and up to three buttons. Buttons are stored in
 * a LinkedHashMap keyed by the DialogInterface button constant. Setting the same button twice
 * therefore replaces its earlier action, and the order of first insertion is kept.
 */
package app.jalrera.android;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.LinkedHashMap;

public final class DialogBuilder {
  public String title;
  public CharSequence[] items;
  public boolean[] checked;
  public int checkedItem;
  public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
  public DialogInterface.OnClickListener listener;
  public final Context context;
  public final LinkedHashMap buttons = new LinkedHashMap();
  public String message;
  public View customView;

  public DialogBuilder(Context context) {
    super();
    this.context = context;
  }

  public final void setNegativeButton(String label, DialogActionListener action) {
    // The negative button takes a DialogActionListener while the other two take an
    // OnClickListener; all of them are wrapped the same way in DialogButtons.Action.
    buttons.put(DialogInterface.BUTTON_NEGATIVE, new DialogButtons.Action(label, action, 0));
  }

  public final void setNeutralButton(String label, DialogInterface.OnClickListener action) {
    buttons.put(DialogInterface.BUTTON_NEUTRAL, new DialogButtons.Action(label, action, 0));
  }

  public final void setPositiveButton(String label, DialogInterface.OnClickListener action) {
    buttons.put(DialogInterface.BUTTON_POSITIVE, new DialogButtons.Action(label, action, 0));
  }
}
