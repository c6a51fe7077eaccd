package com.drarono.lecargemproj.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.drarono.audio.service.ICloudChatService;
import com.drarono.lecargemproj.StandInServers;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudChatServiceTest extends VoiceTestBase {

	/** Job 2: another member's frames are played, the music turned down meanwhile and back after. */
	@Test
	public void playsWhatAnotherMemberSays() throws Exception {
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
		joinFromPhone();
		Peer b = peer(userB, "86" + userB);

		b.send("ycmsstart");
		b.expect("21");
		StandInServers.waitUntil(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 1, 5000);
		byte[] said = new byte[3 * 320];
		for (int i = 0; i < said.length; i++) {
			said[i] = (byte) (i * 3 + 1);
		}
		Thread.sleep(300);
		for (int f = 0; f < 3; f++) {
			b.voice(Arrays.copyOfRange(said, f * 320, f * 320 + 320));
			Thread.sleep(20);
		}
		StandInServers.waitUntil(() -> played().length >= said.length, 5000);
		assertArrayEquals(said, Arrays.copyOf(played(), said.length));

		b.send("ycmsend");
		b.expect("31");
		StandInServers.waitUntil(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 8, 5000);
	}

	/** The voice server drops the phone's socket (its IMEI registers anew): the service joins again. */
	@Test
	public void joinsAgainAfterTheSocketDrops() throws Exception {
		ICloudChatService chat = ICloudChatService.Stub.asInterface(joinFromPhone().get().onBind(null));
		Peer b = peer(userB, "86" + userB);
		forgetRegistered();

		Peer usurper = peer(userA, "35" + userA);
		waitClock(this::registered, 20000);
		assertEquals("closed", usurper.next());

		chat.startRecord();
		b.expect("41");
		chat.stopRecord();
		b.expect("40");
	}
}
