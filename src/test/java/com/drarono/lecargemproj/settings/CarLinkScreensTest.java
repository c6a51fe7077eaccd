package com.drarono.lecargemproj.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drarono.lecargemproj.LinkHintActivity;
import com.drarono.lecargemproj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarLinkScreensTest {

	/** The link hint screen shows its steps without the title, and its back icon closes it. */
	@Test
	public void linkHintShowsStepsAndCloses() {
		LinkHintActivity hint = Robolectric.buildActivity(LinkHintActivity.class).setup().get();
		assertEquals(View.INVISIBLE, hint.findViewById(R.id.show_title_layout).getVisibility());
		assertEquals(View.VISIBLE, hint.findViewById(R.id.hint_text).getVisibility());
		hint.findViewById(R.id.linkhint_back_icon).performClick();
		assertTrue(hint.isFinishing());
	}
}
