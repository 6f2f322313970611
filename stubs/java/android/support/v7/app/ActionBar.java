/* Stand-in for the support library's ActionBar (the library is served only as an AAR): hands on to the platform action bar. */
package android.support.v7.app;

import android.view.View;

public class ActionBar {
	public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

	private final android.app.ActionBar platform;

	ActionBar(android.app.ActionBar platform) {
		this.platform = platform;
	}

	public void setCustomView(View view, LayoutParams layoutParams) {
		platform.setCustomView(view, layoutParams);
	}

	/** Display options. */
	public void setDisplayOptions(int options) {
		platform.setDisplayOptions(options);
	}

	/** The custom view. */
	public View getCustomView() {
		return platform.getCustomView();
	}

	public static class LayoutParams extends android.app.ActionBar.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
