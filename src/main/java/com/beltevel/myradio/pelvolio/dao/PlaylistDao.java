/*
 * Builds playlist and audio lookup requests. Each method fills a URL template with its arguments
 * via String.format and passes the URL, a fastjson TypeReference naming the expected response
 * type, and the caller's callback to the inherited addRequest. The anonymous TypeReference
 * subclasses keep the full generic type, such as CommonResponse<AudioInfo>, available at run time.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.beltevel.myradio.pelvolio.dao.model.AlbumPlaylistData;
import com.beltevel.myradio.pelvolio.dao.model.AudioInfo;
import com.beltevel.myradio.pelvolio.dao.model.InterruptedData;
import com.beltevel.myradio.pelvolio.dao.model.PGCPlaylistData;

public class PlaylistDao extends BaseDao {

	/**
	 * Direction values. getPreOrNextAudio writes its isnext int straight into the query, so
	 * NEXT_AUDIO yields isnext=1.
	 */
	public static final int PRE_AUDIO = 0;
	public static final int NEXT_AUDIO = 1;

	/**
	 * Sort values for sorttype; ORDER_BY_DESC is formatted as sorttype=-1.
	 */
	public static final int ORDER_BY_ASC = 1;
	public static final int ORDER_BY_DESC = -1;

	public PlaylistDao(Context context, String interTag) {
		super(context, interTag);
	}

	/**
	 * rid fills radioid as a number and cid fills clockid as text.
	 */
	public void getPGCPlaylist(long rid, String cid, JsonResultCallback cb) {
		String url = String.format(REQUEST_PGC_PLAYLIST, rid, cid);
		TypeReference<CommonResponse<PGCPlaylistData>> ref = new TypeReference<CommonResponse<PGCPlaylistData>>() {
		};
		addRequest(url, ref, cb);

	}

	public void getAlbumPlaylist(long rid, int sorttype, int pagesize,
			int pagenum, JsonResultCallback cb) {
		// Example: rid 12, sorttype 1, pagesize 20 and pagenum 2 give
		// album/audiolist?rid=12&sorttype=1&pagesize=20&pagenum=2 under the versioned API base.
		String url = String
				.format(REQUEST_ALBUM_PLAYLIST, rid, sorttype, pagesize,
						pagenum);
		TypeReference<CommonResponse<AlbumPlaylistData>> ref = new TypeReference<CommonResponse<AlbumPlaylistData>>() {
		};
		addRequest(url, ref, cb);
	}

	public void getPreOrNextAudio(long rid, long playId, int isnext,
			JsonResultCallback cb) {
		String url = String
				.format(REQUEST_PRE_OR_NEXT_AUDIO, rid, playId, isnext);
		TypeReference<CommonResponse<AudioInfo>> ref = new TypeReference<CommonResponse<AudioInfo>>() {
		};
		addRequest(url, ref, cb);
	}

	public void getAudioInfo(long audioId, JsonResultCallback callback) {
		String url = String.format(REQUEST_AUDIO_INFO, audioId);
		TypeReference<CommonResponse<AudioInfo>> ref = new TypeReference<CommonResponse<AudioInfo>>() {
		};
		addRequest(url, ref, callback);

	}

	public void getInterruptedData(long rtype, JsonResultCallback callback) {
		String url = String.format(REQUEST_INTERRUPTED_DATA, rtype);
		TypeReference<CommonResponse<InterruptedData>> ref = new TypeReference<CommonResponse<InterruptedData>>() {
		};
		addRequest(url, ref, callback);
	}

	/**
	 * Same response type as getAlbumPlaylist but a different endpoint, which takes no sort order.
	 */
	public void getAlbumUpdatePlaylist(long rid, int pagesize, int pagenum,
			JsonResultCallback cb) {
		String url = String.format(REQUEST_ALBUM_UPDATE_PLAYLIST, rid,
				pagesize, pagenum);
		TypeReference<CommonResponse<AlbumPlaylistData>> ref = new TypeReference<CommonResponse<AlbumPlaylistData>>() {
		};
		addRequest(url, ref, cb);
	}
}
