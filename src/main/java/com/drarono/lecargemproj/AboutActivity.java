package com.drarono.lecargemproj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** The help page: how to link, bind and update the recorder (layout activity_about). */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	public void onClick(View v) {
		// Only the back view closes the page. Other clicks are ignored.
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
