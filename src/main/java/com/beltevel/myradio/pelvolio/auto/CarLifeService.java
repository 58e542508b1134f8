/*
 * Bridges the app's album playlist to an in-car platform through CLPlatformManager. onStartCommand
 * initializes the SDK with mClPlatformCallback and switches to the car app. The callback answers
 * song-list requests by fetching one page of a fixed album through PlaylistDao, caching the
 * AudioInfo list in mAudioInfos and sending it back as CLSong entries. A song-data request is
 * matched against that cache and re-sent to this service as a PLAYSOMEONE intent. That intent is
 * queued on a background HandlerThread, where onHandleIntent downloads the MP3 and streams it to
 * the platform as start, chunk and end messages. Song-data requests find nothing until a list
 * request has filled the cache.
 */
package com.beltevel.myradio.pelvolio.auto;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.carlife.platform.CLPlatformCallback;
import com.baidu.carlife.platform.CLPlatformManager;
import com.baidu.carlife.platform.model.CLSong;
import com.baidu.carlife.platform.model.CLSongData;
import com.baidu.carlife.platform.request.CLGetSongDataReq;
import com.baidu.carlife.platform.request.CLGetSongListReq;
import com.baidu.carlife.platform.request.CLRequest;
import com.baidu.carlife.platform.response.CLGetSongDataResp;
import com.baidu.carlife.platform.response.CLGetSongListResp;
import com.baidu.carlife.platform.response.CLResponse;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.PlaylistDao;
import com.beltevel.myradio.pelvolio.dao.model.AlbumPlaylistData;
import com.beltevel.myradio.pelvolio.dao.model.AudioInfo;
import com.beltevel.myradio.pelvolio.util.ListUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarLifeService extends Service {
    private final static Logger logger = LoggerFactory.getLogger(CarLifeService.class);

    /**
     * Parsed to a long for every playlist request.
     */
    private static final String RADIOID = "1100000000052";
    /**
     * Action for intents this service sends to itself; they carry a song to stream and skip SDK
     * setup.
     */
    public static final String PLAYSOMEONE = "play.some.one";
    /**
     * Extra keys shared by the callback that builds the PLAYSOMEONE intent and onHandleIntent,
     * which reads it.
     */
    private static final String KEY_REQUESTID = "key_requestid";
    private static final String KEY_URL = "key_url";
    private static final String KEY_SONGID = "key_songid";

    /**
     * Set once in onCreate; quitting the looper in onDestroy stops further queued intents from
     * being handled.
     */
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    /**
     * Playlist paging: page 1, 30 items, order value 1, passed unchanged to getAlbumPlaylist.
     */
    private static final int FIRST_PAGE_NUM = 1;

    private static final int PAGE_SIZE = 30;

    private static final int ORDER = 1;

    private static final String APPKEY = "YOUR_CARLIFE_APPKEY";

    /**
     * Last fetched playlist; written on the list task's background thread and read in
     * onCarlifeRequest.
     */
    private List<AudioInfo> mAudioInfos;
    /**
     * Milliseconds: 30 s to connect and 5 s per read for song downloads.
     */
    private final int CONNECT_TIME_OUT = 30000;
    private final int READ_TIMEOUT = 5000;
    private Handler mHandler = new Handler();

    private CLPlatformCallback mClPlatformCallback = new CLPlatformCallback() {

        @Override
        public void onConnected() {
            logger.debug("CLPlatformCallback.onConnected");
        }

        @Override
        public void onCarlifeResponse(final CLResponse response) {

            logger.debug("CLPlatformCallback.onCarlifeResponse");
        }

        @Override
        public void onCarlifeRequest(final CLRequest request) {
            logger.debug("CLPlatformCallback.onCarlifeRequest");
            if (request != null) {
                // The request's songId string is parsed to a long and compared with each cached
                // audio id. The first match is forwarded to this service so the download runs on
                // the worker thread rather than in the callback. With no match or an empty cache,
                // no response is sent.
                if (request instanceof CLGetSongDataReq) {
                    if (mAudioInfos != null && mAudioInfos.size() > 0) {
                        for (int i = 0; i < mAudioInfos.size(); i++) {
                            if (mAudioInfos.get(i).getAudioId() == Long.parseLong(((CLGetSongDataReq) request).songId)) {
                                Intent intent = new Intent(CarLifeService.this, CarLifeService.class);
                                intent.setAction(PLAYSOMEONE);
                                intent.putExtra(KEY_URL, mAudioInfos.get(i).getMp3PlayUrl());
                                intent.putExtra(KEY_REQUESTID, ((CLGetSongDataReq) request).requestId);
                                intent.putExtra(KEY_SONGID, ((CLGetSongDataReq) request).songId);
                                startService(intent);
                                return;
                            }
                        }
                    }
                } else if (request instanceof CLGetSongListReq) {
                    logger.debug("请求列表");
                    // Each list request fetches page 1 of the fixed album. A null or empty result
                    // is dropped without any response, and errors are only logged.
                    PlaylistDao mPlaylistDao = new PlaylistDao(CarLifeService.this, logger.getName());
                    mPlaylistDao.getAlbumPlaylist(Long.parseLong(RADIOID),
                            FIRST_PAGE_NUM, PAGE_SIZE, ORDER, new JsonResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    final AlbumPlaylistData mAlbumPlaylistData = (AlbumPlaylistData) result;
                                    if (mAlbumPlaylistData == null || ListUtils.isEmpty(mAlbumPlaylistData.getDataList())) {
                                        return;
                                    }

                                    // Conversion and sendResp run on an AsyncTask thread. The
                                    // response reuses the request's id so the platform can pair
                                    // the two.
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            CLGetSongListResp response = new CLGetSongListResp();
                                            response.requestId = request.requestId;
                                            mAudioInfos = mAlbumPlaylistData.getDataList();
                                            response.songList = translateCLSongs(mAudioInfos);
                                            CLPlatformManager.getInstance().sendResp(response);
                                            return null;
                                        }
                                    }.execute();
                                }

                                @Override
                                public void onError(int errorCode) {
                                    logger.warn("loadMoreAudioList error:{}", errorCode);
                                }

                            });

                }
            }
        }

        @Override
        public void onCarlifeError(final int error, final String msg) {
            logger.debug("CLPlatformCallback.onCarlifeError");
        }
    };

    /**
     * Returns null for a null list, otherwise one CLSong per AudioInfo in the same order. Ids and
     * duration become strings. totalSize is the file size scaled by 2.5 and truncated, so a size
     * of 1000 gives 2500.
     */
    private ArrayList<CLSong> translateCLSongs(List<AudioInfo> audios) {
        ArrayList<CLSong> clSongs = null;
        if (audios != null) {
            clSongs = new ArrayList<>();
            for (AudioInfo audioInfo : audios) {
                CLSong song = new CLSong();
                song.id = String.valueOf(audioInfo.getAudioId());
                song.name = audioInfo.getAudioName();
                song.albumId = String.valueOf(audioInfo.getAlbumId());
                song.albumName = audioInfo.getAlbumName();
                song.coverUrl = audioInfo.getAlbumPic();
                song.duration = String.valueOf(audioInfo.getDuration());
                song.mediaUrl = audioInfo.getMp3PlayUrl();
                song.totalSize = (long) ((float) audioInfo.getFileSize() * 2.5f);
                clSongs.add(song);
            }
        }
        return clSongs;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Start up the thread running the service.
        HandlerThread thread = new HandlerThread("CarLifeService");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    /**
     * Reached through super.onStartCommand and posts the intent to the worker. The setup intent is
     * queued too; intents without the song extras are dropped in onHandleIntent.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.debug("onDestroy");
        // The SDK is torn down before the worker looper stops.
        CLPlatformManager.getInstance().destroy();
        mServiceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {


        // PLAYSOMEONE and null intents skip SDK setup and go straight to the queue. Every other
        // start intent repeats setup.
        if (intent == null || PLAYSOMEONE.equals(intent.getAction())) {
            return super.onStartCommand(intent, flags, startId);
        }

        final boolean carlifeInstalled = CLPlatformManager.isCarlifeInstalled(getApplicationContext());
        if (!carlifeInstalled) {
            // The toast text reports that the car app is missing or its version is not supported.
            Toast.makeText(getApplicationContext(), "Carlife未安装或版本不支持", Toast.LENGTH_LONG).show();
        } else {

            CLPlatformManager.getInstance().enableDebugMode(true);
            initSDK();
        }

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * jumpToCarlife is attempted only when init returns true, because of the short-circuit &&.
     */
    private void initSDK() {
        boolean result = CLPlatformManager.getInstance().init(getApplicationContext(), APPKEY, mClPlatformCallback);

        if (result && CLPlatformManager.jumpToCarlife(this)) {
            result = true;
        } else {
            result = false;
        }
    }


    /**
     * Runs on the worker thread. All three extras are required; a request id of -1 marks a missing
     * one.
     */
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String theUrl = intent.getStringExtra(KEY_URL);
            long requestID = intent.getLongExtra(KEY_REQUESTID, -1);
            String songID = intent.getStringExtra(KEY_SONGID);

            logger.debug("onHandleIntent {}", theUrl);

            if (TextUtils.isEmpty(theUrl) || TextUtils.isEmpty(songID) || requestID == -1) {
                return;
            }

            InputStream stream = null;
            HttpURLConnection urlConnection = null;
            try {
                int response = -1;
                urlConnection = createConnection(theUrl);
                response = urlConnection.getResponseCode();
                // Only HTTP 200 streams data; other codes end without sending anything.
                // getContentLength gives -1 when the length is unknown, and that value is passed
                // on as totalSize.
                if (response == HttpURLConnection.HTTP_OK) {
                    long total = urlConnection.getContentLength();
                    logger.info("header response = {} length = {}", response, total);
                    stream = new BufferedInputStream(urlConnection.getInputStream());

                    int len = 0;
                    byte[] buffer = new byte[1024];
                    int offSet = 0;
                    // tag 0: start, 1: data chunk, 2: end
                    if (!send(total, requestID, songID, null, 0, 0, 0)) {
                        return;
                    }
                    logger.info("content {}", len);
                    // offSet is the running byte count after each chunk, so reads of 1024 and then
                    // 500 bytes send offsets 1024 and 1524. The same buffer is reused for every
                    // chunk.
                    while ((len = stream.read(buffer)) != -1) {
                        offSet = offSet + len;
                        if (send(total, requestID, songID, buffer, len, offSet, 1)) {
                        } else {
                            logger.info("content {},{}", "error", offSet);
                            return;
                        }
                    }

                    // The end message carries no data and the final offset, which equals the total
                    // bytes read.
                    if (!send(total, requestID, songID, null, 0, offSet, 2)) {
                        logger.info("send end {}");
                        return;
                    }

                    logger.info("End End");
                }
            } catch (final Exception e) {
                e.printStackTrace();
                logger.debug(e.toString());
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }

    /**
     * Asking for identity encoding requests an uncompressed body, so the bytes read line up with
     * Content-Length.
     */
    private HttpURLConnection createConnection(String theUrl) throws IOException {
        URL url = new URL(theUrl);
        HttpURLConnection urlConnection = null;
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(CONNECT_TIME_OUT);
        urlConnection.setReadTimeout(READ_TIMEOUT);
        urlConnection.setRequestProperty("User-Agent", "NetFox");
        urlConnection.setRequestProperty("Accept-Encoding", "identity");

        return urlConnection;
    }

    /**
     * Wraps one step of the transfer in a CLGetSongDataResp and returns true only when sendResp
     * returns 0.
     */
    private boolean send(long totalSize, long requestID, final String songID, byte[] buff, int len, int offSet, int tag) {
        CLGetSongDataResp sResp = new CLGetSongDataResp();
        sResp.requestId = requestID;
        sResp.songData = new CLSongData();
        sResp.songData.totalSize = totalSize;
        sResp.songData.songId = songID;
        sResp.songData.data = buff;
        sResp.songData.offset = offSet;
        sResp.songData.tag = tag;
        sResp.songData.len = len;
        int respCode = CLPlatformManager.getInstance().sendResp(sResp);
        return respCode == 0;
    }

    /**
     * Runs each queued message on the worker looper by unwrapping the intent stored in msg.obj.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
        }
    }

}
