/* Stand-in for the support library's ActionBarActivity (the library is served only as an AAR): a platform Activity. */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
	private ActionBar supportActionBar;

	/** The support action bar, or null when the theme has none. */
	public ActionBar getSupportActionBar() {
		if (supportActionBar == null && getActionBar() != null) {
			supportActionBar = new ActionBar(getActionBar());
		}
		return supportActionBar;
	}
}
