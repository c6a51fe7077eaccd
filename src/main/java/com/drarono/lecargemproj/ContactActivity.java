package com.drarono.lecargemproj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** The contact page: phone, mails, weibo, office and the download codes (layout activity_contact). */
public class ContactActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
	}

	public void onClick(View v) {
		// Only the back view closes the page. Any other clicked view is ignored.
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
