package com.beltevel.myradio;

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
import com.beltevel.myradio.pelvolio.auto.CarLifeService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * README example: plays CarLife's part. The system starts CarLifeService (as the car plugin page's CarLife
 * button asks), CarLife (the stand-in in stubs/lib, driven from here) asks for the song list and for one
 * song, and the app's answers are printed. Not part of the suite (surefire skips the name); run with
 * mvn -q test -Dtest=CarLifeExample
 */
@RunWith(RobolectricTestRunner.class)
public class CarLifeExample {

	@Test
	public void carLife() throws Exception {
		AppRun.startApp();
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<CarLifeService> service = Robolectric.buildService(CarLifeService.class,
				new Intent(app, CarLifeService.class)).create().startCommand(0, 1);
		CLPlatformManager carLife = CLPlatformManager.getInstance();
		List<CLResponse> answers = carLife.sentResponses;

		System.out.println("CarLife asks for the song list");
		CLGetSongListReq listReq = new CLGetSongListReq();
		listReq.requestId = 1;
		carLife.callback.onCarlifeRequest(listReq);
		while (answers.isEmpty()) {
			AppRun.pump(100);
		}
		List<CLSong> songs = ((CLGetSongListResp) answers.get(0)).songList;
		for (CLSong song : songs) {
			System.out.println("  song " + song.id + " " + song.name + " (" + song.albumName + ", " + song.duration + " ms) "
					+ song.mediaUrl);
		}

		System.out.println("CarLife asks for song " + songs.get(0).id);
		CLGetSongDataReq dataReq = new CLGetSongDataReq();
		dataReq.requestId = 2;
		dataReq.songId = songs.get(0).id;
		carLife.callback.onCarlifeRequest(dataReq);
		// the system delivers the service's own start request for the song
		Intent playSong;
		do {
			playSong = shadowOf(app).getNextStartedService();
		} while (!CarLifeService.PLAYSOMEONE.equals(playSong.getAction()));
		service.withIntent(playSong).startCommand(0, 2);
		int tag = -1;
		for (int i = 1; tag != 2; i++) {
			while (answers.size() <= i) {
				AppRun.pump(100);
			}
			CLGetSongDataResp chunk = (CLGetSongDataResp) answers.get(i);
			tag = chunk.songData.tag;
			if (tag != 1 || chunk.songData.offset == chunk.songData.totalSize) {
				System.out.println("  chunk tag " + tag + ": " + chunk.songData.len + " bytes, " + chunk.songData.offset
						+ " of " + chunk.songData.totalSize);
			}
		}
		System.out.println("  " + (answers.size() - 3) + " data chunks in all");
	}
}
