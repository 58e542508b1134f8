/*
 * Tests the CarLife service by playing the CarLife side. It starts CarLifeService, sends a
 * song-list request and then a song-data request through the platform manager's callback, and
 * reads the replies from its sentResponses list. The service answers the data request by starting
 * itself with a PLAYSOMEONE intent, which the test feeds back through startCommand. The streamed
 * chunks are then joined and compared byte for byte with the song fetched from its media URL.
 */
package com.beltevel.myradio.pelvolio.auto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.carlife.platform.CLPlatformManager;
import com.baidu.carlife.platform.model.CLSong;
import com.baidu.carlife.platform.request.CLGetSongDataReq;
import com.baidu.carlife.platform.request.CLGetSongListReq;
import com.baidu.carlife.platform.response.CLGetSongDataResp;
import com.baidu.carlife.platform.response.CLGetSongListResp;
import com.baidu.carlife.platform.response.CLResponse;
import com.beltevel.myradio.AppRun;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** CarLife asks the app for its song list and then for one song's bytes. */
@RunWith(RobolectricTestRunner.class)
public class CarLifeServiceTest {

	@Test
	public void answersTheAlbumsSongsThenStreamsOneSongInChunks() throws Exception {
		// Clears the manager singleton so this test's service and requests share a fresh manager.
		ReflectionHelpers.setStaticField(CLPlatformManager.class, "instance", null);
		AppRun.startServer();
		Application app = RuntimeEnvironment.getApplication();
		// the plugin page's CarLife button starts the service
		ServiceController<CarLifeService> service = Robolectric.buildService(CarLifeService.class,
				new Intent(app, CarLifeService.class)).create().startCommand(0, 1);
		CLPlatformManager carLife = CLPlatformManager.getInstance();
		List<CLResponse> answers = carLife.sentResponses;

		CLGetSongListReq listReq = new CLGetSongListReq();
		listReq.requestId = 7;
		carLife.callback.onCarlifeRequest(listReq);
		waitFor(answers, 1);
		CLGetSongListResp songs = (CLGetSongListResp) answers.get(0);
		// Answers echo the request id, which ties each answer to its request.
		assertEquals(7, songs.requestId);
		CLSong song = songs.songList.get(0);
		assertEquals("Morning Briefing", song.albumName);
		assertEquals(12, songs.songList.size());

		CLGetSongDataReq dataReq = new CLGetSongDataReq();
		dataReq.requestId = 8;
		dataReq.songId = song.id;
		carLife.callback.onCarlifeRequest(dataReq);
		// the service hands the song to itself
		Intent playSong;
		do {
			playSong = shadowOf(app).getNextStartedService();
		} while (!CarLifeService.PLAYSOMEONE.equals(playSong.getAction()));
		// The second start delivers the PLAYSOMEONE intent; start id 2 follows the first start's
		// 1.
		service.withIntent(playSong).startCommand(0, 2);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Index 0 is the song list; waitFor(answers, 0) waits for the tag 2 chunk and returns the
		// count, so 5 answers means chunks 1 to 4 are read.
		for (int i = 1; i < waitFor(answers, 0); i++) {
			CLGetSongDataResp chunk = (CLGetSongDataResp) answers.get(i);
			// Only tag 1 chunks are added to the bytes; the final tag 2 chunk is left out.
			if (chunk.songData.tag == 1) {
				bytes.write(chunk.songData.data);
			}
		}
		assertEquals(2, ((CLGetSongDataResp) answers.get(answers.size() - 1)).songData.tag);
		// The reference bytes come straight from the local test server at the song's URL.
		try (InputStream in = new URL(song.mediaUrl).openStream()) {
			assertArrayEquals(in.readAllBytes(), bytes.toByteArray());
		}
	}

	/** Waits until count answers arrived, or (count 0) until a song's last chunk (tag 2); returns how many there are. */
	private static int waitFor(List<CLResponse> answers, int count) {
		for (int i = 0; i < 200; i++) {
			AppRun.pump(100);
			// Synchronises on the manager while reading the size and the last answer, so both come
			// from one consistent state.
			synchronized (CLPlatformManager.getInstance()) {
				CLResponse last = answers.isEmpty() ? null : answers.get(answers.size() - 1);
				// A positive count waits for that many answers; zero waits for a data answer whose
				// tag is 2.
				if (count > 0 ? answers.size() >= count
						: last instanceof CLGetSongDataResp && ((CLGetSongDataResp) last).songData.tag == 2) {
					return answers.size();
				}
			}
		}
		// Reached after 200 rounds of 100 ms, about 20 simulated seconds, without the awaited
		// answers.
		throw new AssertionError("CarLife got " + answers.size() + " answers");
	}
}
