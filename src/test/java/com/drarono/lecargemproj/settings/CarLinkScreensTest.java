/*
 * Checks two car-link screens built directly with Robolectric, without starting any servers. The
 * first is the link hint screen: which views it shows and how its back icon closes it. The second
 * is the FM picker in ConnectCarAudioActivity, whose SeekBar progress maps to a frequency of 80.0
 * + progress / 10.
 */
package com.drarono.lecargemproj.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import android.widget.SeekBar;
import android.widget.TextView;

import com.drarono.lecargemproj.ConnectCarAudioActivity;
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

	/** The FM frequency picker: steps of 0.1 from 80.0, held between 80.0 and 110.0. */
	@Test
	public void carAudioPicksFrequencyInRange() {
		ConnectCarAudioActivity audio = Robolectric.buildActivity(ConnectCarAudioActivity.class).setup().get();
		SeekBar seekBar = (SeekBar) audio.findViewById(R.id.seekBar);
		TextView freq = (TextView) audio.findViewById(R.id.fm_value);

		audio.findViewById(R.id.fm_subtract).performClick();
		// Subtract at progress 0 stays at 0, the 80.0 floor.
		assertEquals(0, seekBar.getProgress());
		audio.findViewById(R.id.fm_add).performClick();
		// One add from 0 gives progress 1, shown as 80.0 + 0.1 = 80.1.
		assertEquals("80.1", freq.getText().toString());

		seekBar.setProgress(300);
		audio.findViewById(R.id.fm_add).performClick();
		// Progress 300 is 80.0 + 30.0 = 110.0, the top of the range, so add leaves both the
		// progress and the text unchanged.
		assertEquals(300, seekBar.getProgress());
		assertEquals("110.0", freq.getText().toString());
	}
}
