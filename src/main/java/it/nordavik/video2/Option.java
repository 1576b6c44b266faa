package it.nordavik.video2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * The settings screen: each view of the option layout tagged with a setting's key shows its
 * stored value, and what the user changes is stored when the screen is left. Check boxes store
 * "S" or "N".
 */
public class Option extends Activity {
	ViewGroup settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option);
		settings = (ViewGroup) findViewById(R.id.layout);
		DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		for (int i = 0; i < settings.getChildCount(); i++) {
			View v = settings.getChildAt(i);
			if (v.getTag() == null)
				continue;
			String value = db.getValue((String) v.getTag());
			if (v instanceof CheckBox)
				((CheckBox) v).setChecked("S".equals(value));
			else if (value != null)
				((EditText) v).setText(value);
		}
		db.close();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DatabaseHelper db = new DatabaseHelper(getApplicationContext());
		for (int i = 0; i < settings.getChildCount(); i++) {
			View v = settings.getChildAt(i);
			if (v.getTag() == null)
				continue;
			if (v instanceof CheckBox)
				db.putValue((String) v.getTag(), ((CheckBox) v).isChecked() ? "S" : "N");
			else
				db.putValue((String) v.getTag(), ((EditText) v).getText().toString());
		}
		db.close();
	}
}
