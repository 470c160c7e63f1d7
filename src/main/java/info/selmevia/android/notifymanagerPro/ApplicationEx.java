/*
 * Application object holding one untyped list shared across components; it stays null until
 * setItems runs.
 */
package info.selmevia.android.notifymanagerPro;

import android.app.Application;

import java.util.ArrayList;

public class ApplicationEx extends Application {
	  private ArrayList items;

	  public ArrayList getItems() {
	    return items;
	  }

	  public void setItems(ArrayList items) {
	    this.items = items;
	  }

}
