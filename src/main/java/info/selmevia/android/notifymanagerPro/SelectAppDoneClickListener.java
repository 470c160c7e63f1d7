/*
 * Button handler that saves SelectApp's selection and then finishes it; if saving throws, finish
 * is skipped and only the stack trace is printed.
 */
package info.selmevia.android.notifymanagerPro;

import android.view.View;

class SelectAppDoneClickListener implements View.OnClickListener {
	final SelectApp selectApp;
	
	SelectAppDoneClickListener(SelectApp selectApp) {
		this.selectApp = selectApp;
	}

	@Override
	public void onClick(View view) {
		try {
			selectApp.saveSelection();
			selectApp.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
