/*
 * Shows the about screen. It loads the about layout, fills in the app name with its version, and
 * turns the privacy-policy text into a link. Pressing the action-bar home icon closes the screen.
 */
package info.selmevia.android.notifymanagerPro;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

public class AboutActivity extends Activity {
	private TextView appNameView;
	private TextView privacyPolicyView;

	private void setupActionBar() {
		// The action bar exists only from Honeycomb on, so older releases skip the up arrow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	private void setupViews(){
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.about);
		
		String version = AppUtils.getAppVersionName(this);
		appNameView = (TextView) this.findViewById(R.id.tvAppname);
		// For a version name of 1.2, the label reads the app name, a space, then 1.2.
		appNameView.setText(getString(R.string.app_name) + " " + version);
		
		privacyPolicyView = (TextView) this.findViewById(R.id.tvPrivacyPolicy);
		AppUtils.setupLinkClick(privacyPolicyView, "http://policy.example/privacy", this);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setupViews();
		setupActionBar();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The up arrow just finishes this screen and returns to whatever is below it on the back
		// stack.
		case android.R.id.home:
			handled = true;
			this.finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
}
