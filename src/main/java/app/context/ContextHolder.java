/*
 * Declares a setter and getter pair for holding an Android Context.
 */
package app.context;

import android.content.Context;

public interface ContextHolder {
	void setContext(Context context);
	Context getContext();
}
