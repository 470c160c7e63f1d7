/*
 * Shows a license dialog chosen by the check code in the starting intent. Code 102 gives a
 * check-failure dialog with buy and uninstall buttons. Code 103 gives an error dialog that shows
 * the passed error code, with a close button. ScreenReceiver starts this activity with these
 * extras.
 */
package info.selmevia.android.notifymanagerPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

public class LicenseActivity extends Activity {
	private int errCode;
	private int checkCode;
	
	private void readIntentExtras(){
		Intent intent = getIntent();
		// Both extras default to -1 when absent. A missing check code shows no dialog, leaving
		// only the license layout.
		this.errCode = intent.getIntExtra("licenseErrCode", -1);
		this.checkCode = intent.getIntExtra("licenseCheckCode", -1);
		
		if (this.checkCode!=-1)
			this.showDialog(checkCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.license);
		
		readIntentExtras();
	}


       @Override
       protected Dialog onCreateDialog(int id, Bundle args) {
            Dialog dialog;

			boolean b = AppUtils.isPackageInstalled("com.forpda.lp", this);
			String msg = getString(R.string.license_check_fail_desc);
			if (b)
				msg = getString(R.string.license_check_fail_desc_lucky);
			
            // Neither dialog can be cancelled with back, so the user must press a button. Any
            // other id falls through to the base class.
            switch (id) {
			case 102:
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.license_check_fail_title)).setMessage(msg)
                		.setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
    			        .setNeutralButton(getString(R.string.buy), new BuyClickListener(this))
    			        .setNegativeButton(getString(R.string.unintall), new UninstallClickListener(this));
    				
    				dialog = builder.create();
                    break;
			case 103:
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle(getString(R.string.license_check_error_title))
				.setMessage(getString(R.string.license_check_error_desc) + "\n" + getString(R.string.error_code) + ": " + String.valueOf(errCode))
				.setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
				.setNegativeButton(getString(R.string.close), new FinishClickListener(this));
				
				dialog = builder2.create();
				break;
            default:
                dialog = super.onCreateDialog(id, args);
            }
            return dialog;
      }	
	
}
