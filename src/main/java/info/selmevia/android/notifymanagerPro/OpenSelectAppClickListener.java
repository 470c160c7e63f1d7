/*
 * Button handler that starts the SelectApp activity through an explicit intent built on the stored
 * activity's context, so it opens on top of the current task.
 */
package info.selmevia.android.notifymanagerPro;

import android.content.Intent;
import android.view.View;

class OpenSelectAppClickListener implements View.OnClickListener {
	final TrafficIndicatorActivity activity;

	OpenSelectAppClickListener(TrafficIndicatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.setClass(activity.context, SelectApp.class);
		activity.startActivity(intent);
	}
}
