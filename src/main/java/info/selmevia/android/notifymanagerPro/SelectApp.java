/*
 * Lets the user choose launchable apps for TrafficMonitorService's hide list. onCreate fills a
 * multiple-choice list with app labels in the same order as the cached ResolveInfo items and
 * pre-checks each row that isAppHidden accepts. saveSelection maps the checked rows back to
 * package names through packageAt. Both directions rely on row index i and items.get(i) staying
 * aligned.
 */
package info.selmevia.android.notifymanagerPro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the launchable apps; the checked ones are ignored by the tilt service. The list is
 * loaded once and kept in ApplicationEx.
 */
public class SelectApp extends Activity {
	private ListView appList;
	private ArrayList items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_app);
		setTitle(R.string.select_apps);

		ApplicationEx app = (ApplicationEx) getApplication();
		// The launcher query runs only while ApplicationEx holds no list; later visits reuse the
		// stored items instead of asking the package manager again.
		if (app.getItems() == null) {
			Intent launcher = new Intent(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			app.setItems(new ArrayList(getPackageManager().queryIntentActivities(launcher, 0)));
		}
		items = app.getItems();

		PackageManager pm = getPackageManager();
		// Labels are loaded in item order, so ListView position 3 names the app whose ResolveInfo
		// is items.get(3).
		ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
		for (Object item : items) {
			labels.add(((ResolveInfo) item).loadLabel(pm));
		}
		appList = (ListView) findViewById(R.id.lvApps);
		appList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		appList.setAdapter(new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_list_item_multiple_choice, labels));
		for (int i = 0; i < items.size(); i++) {
			appList.setItemChecked(i, TrafficMonitorService.isAppHidden(packageAt(i)));
		}

		findViewById(R.id.btnDone).setOnClickListener(new SelectAppDoneClickListener(this));
	}

	private String packageAt(int position) {
		return ((ResolveInfo) items.get(position)).activityInfo.packageName;
	}

	/**
	 * Stores each checked package followed by ";", the form isAppHidden looks for.
	 */
	void saveSelection() {
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (appList.isItemChecked(i)) {
				list.append(packageAt(i)).append(';');
			}
		}
		// The static hideList is set before it is persisted, so the in-memory copy and the
		// "hidelist" preference agree; checking packages a and b gives "a;b;". commit writes
		// synchronously, so the value is stored when the method returns.
		TrafficMonitorService.hideList = list.toString();

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString("hidelist", TrafficMonitorService.hideList);
		editor.commit();
	}
}
