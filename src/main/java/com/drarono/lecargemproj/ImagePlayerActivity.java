/*
 * Reads the picture's path from the intent extra and shows its file name plus the image decoded at
 * full size; the back icon closes the screen.
 */
package com.drarono.lecargemproj;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarono.lecargemproj.datastructure.localdata.LocalPicInfo;

import java.io.File;

/**
 * Shows one photo from the app's local folders (extra "pic", a LocalPicInfo).
 */
public class ImagePlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_player);
		LocalPicInfo pic = (LocalPicInfo) getIntent().getSerializableExtra("pic");
		TextView name = (TextView) findViewById(R.id.file_name);
		ImageView image = (ImageView) findViewById(R.id.local_image);
		name.setText(new File(pic.getFilePath()).getName());
		// If the file cannot be decoded, decodeFile returns null and the image view stays empty.
		image.setImageBitmap(BitmapFactory.decodeFile(pic.getFilePath()));
		findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
