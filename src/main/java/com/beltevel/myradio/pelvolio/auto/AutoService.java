/*
 * Bridges this app's audio player and an external car plugin, exchanging Android Message objects
 * through sendMessToPlugin. A start intent names the plugin package, which is checked for a newer
 * server version and then started. Player state changes reach the plugin through a listener
 * registered in onCreate and removed in onDestroy. Plugin requests for radio lists, offline
 * albums, offline items and playback control arrive as overrides and are answered by messages.
 * Network calls share mOpenId, which comes from autoInit or autoActive. Any call that fetches
 * radio data needs mOpenId first, so it runs trylaunch when the value is empty.
 */
package com.beltevel.myradio.pelvolio.auto;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.AutoDao;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;
import com.beltevel.myradio.pelvolio.dao.model.AutoPluginData;
import com.beltevel.myradio.pelvolio.dao.model.AutoPluginDataList;
import com.beltevel.myradio.pelvolio.download.DownloadListManager;
import com.beltevel.myradio.pelvolio.download.model.DownloadAlbum;
import com.beltevel.myradio.pelvolio.download.model.PlayItemEntry;
import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.home.HomeActivity;
import com.beltevel.myradio.pelvolio.home.RadioPlaylistManager;
import com.beltevel.myradio.pelvolio.home.PlayItemManager;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerService;
import com.beltevel.myradio.pelvolio.util.PackageUtils;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.pelvolio.sdk.auto.AudioInfo;
import com.pelvolio.sdk.auto.AutoConstants;
import com.pelvolio.sdk.auto.AutoServiceBase;
import com.pelvolio.sdk.auto.DownloadAlbumInfo;
import com.pelvolio.sdk.auto.RadioInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoService extends AutoServiceBase {

    public static final String KEY_MESSAGE_TEXT = "m_text";
    /**
     * 没有激活
     */
    public static final int ERROR_CODE_NOT_ACTIVED = 40301;
    public static final String KEY_DATATIME = "KEY_DATATIME";
    public static final String KEY_DEVICE_TYPE = "KEY_DEVICE_TYPE";
    public static final String KEY_IMSI = "KEY_IMSI";
    public static final String KEY_NETWORK = "KEY_NETWORK";
    public static final String KEY_OS_VERSION = "KEY_OS_VERSION";
    public static final String KEY_SPEED = "KEY_SPEED";
    public static final String KEY_LONGITUDE = "KEY_LONGITUDE";
    public static final String KEY_LATITUDE = "KEY_LATITUDE";

    public final static String TAG = "AutoService";
    private static final Logger logger = LoggerFactory.getLogger(AutoService.class);

    private AutoDao mAutoDao;
    /**
     * 分页数量
     */
    public static final int PAGE_SIZE = 50;

    /**
     * Session openid written by every successful autoInit or autoActive; while it is empty,
     * requestRadioList first goes through trylaunch.
     */
    private String mOpenId;

    private PlayerService.PlayerBinder mPlayerBinder;

    //电台播放事件监听
    private PlayerService.PlayerStateListener mPlayerStateListener = new PlayerService.PlayerStateListener() {
        // Forwards player events to the plugin, one message per event; progress packs position
        // into arg1 and duration into arg2.
        @Override
        public void onProgress(final String taskId, final int position, final int duration) {
        	Message msg = Message.obtain();
        	msg.what = AutoConstants.WHAT_AUTOCLIENT_UPDATE_PROGRESS;
        	msg.arg1 = position;
        	msg.arg2 = duration;
        	
        	sendMessToPlugin(msg);
        }

        @Override
        public void onIdle(final PlayItem playItem) {
        	Message msg = Message.obtain();
        	msg.what = AutoConstants.STATE_ON_IDLE;
        	
        	sendMessToPlugin(msg);
        }

        @Override
        public void onPlayerPreparing(final PlayItem playItem) {
        	// The message goes out only when playItem is non-null, because setPlayingAudioInfo
        	// returns null otherwise.
        	Message msg = Message.obtain();
        	Bundle avbundle = setPlayingAudioInfo(playItem);
        	if(avbundle!=null)
        	{
	        	msg.what = AutoConstants.STATE_ON_PREPARING;
	        	msg.setData(avbundle);
	        	
	        	sendMessToPlugin(msg);
        	}
        }

        @Override
        public void onPlayerPlaying(final PlayItem playItem) {
        	Message msg = Message.obtain();
        	msg.what = AutoConstants.STATE_ON_PLAYING;
        	
        	sendMessToPlugin(msg);
        }

        @Override
        public void onPlayerPaused(final PlayItem playItem) {
            if (playItem != null) {
            	logger.info("onPlayerPaused: {}/{}", playItem.getPosition(), playItem.getDuration());	
            }
        	Message msg = Message.obtain();
        	msg.what = AutoConstants.STATE_ON_PAUSED;
        	
        	sendMessToPlugin(msg);
        }

        @Override
        public void onPlayerFailed(final PlayItem playItem) {
        	Message msg = Message.obtain();
        	msg.what = AutoConstants.STATE_ON_FAILED;
        	
        	sendMessToPlugin(msg);
        }

        @Override
        public void onPlayerEnd(final PlayItem playItem) {
        	Message msg = Message.obtain();
        	msg.what = AutoConstants.STATE_ON_END;
        	
        	sendMessToPlugin(msg);
        }

    };

    /**
     * The listener is registered before mAutoDao exists, so player callbacks that arrive this
     * early only send messages and never touch the DAO.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        bindPlayService();
        mAutoDao = new AutoDao(this, TAG);
    }

    /**
     * The listener is removed after AutoManager is destroyed, so the player stops feeding this
     * service once it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AutoManager.getInstance(this).destroy();
        unbindPlayService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A null intent, as on a restart, carries no plugin name, so nothing is checked or
    	// started.
    	if (intent!=null) {
        	String pluginPackageName = intent.getStringExtra("packageName");
        	mPluginPackageName = pluginPackageName;
        	Bundle bundle = intent.getBundleExtra("bundle");
        	checkPlugin(pluginPackageName,bundle);
		}
        // START_NOT_STICKY tells the system not to recreate the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }
    
	/**
	 * Always starts the plugin service. When online, it also fetches the server's plugin list and
	 * may offer an update. Offline, the plugin starts only if it is installed.
	 */
	private void checkPlugin(final String pluginPackageName,Bundle bundle) {
		// Requests here are tagged with the logger name, the class's full name, so this cancels
		// only earlier plugin-list checks and not the TAG-tagged DAO calls.
		VolleyManager.getInstance(AutoService.this).cancelAllRequest(logger.getName());
		if (!NetworkUtil.isNetworkAvailable(this)) {
			if (PackageUtils.isInstalled(AutoService.this, pluginPackageName)) {
				PackageUtils.startPluginService(AutoService.this, pluginPackageName, bundle);
			}
			logger.debug("chechPlugin InAvailable network");
			return;
		}
		
        AutoDao autoDao = new AutoDao(this, logger.getName());
		// The list arrives asynchronously, so any update dialog can appear after the plugin
		// service has already been started below.
		autoDao.getAutoPluginDataList(new AbsJsonResultCallback(pluginPackageName){

			@Override
            public void onResult(Object result) {
 				if(result != null && result instanceof AutoPluginDataList) {
                	List<AutoPluginData> list = ((AutoPluginDataList)result).getDataList();
                	if(list != null){
	            		logger.debug("checkPlugin result");
	                    for(AutoPluginData item : list) {
	                		// Only the first server entry matching the package is checked; the
	                		// loop stops there whether or not an update is needed.
	                		if(pluginPackageName.equals(item.getPackageName())){
		                        if(isUpdate(item)){
		                        	showIsUpdatePluginDialog(String.format(AutoService.this.getString(R.string.auto_is_update_msg), item.getName()));
		                        }
		                        break;
	                		}
	                    }

                	}
            	}
            }

            @Override
			public void onError(int errorCode) {
			}
        });
 
		// Runs immediately after the request is queued, without waiting for the version check.
		PackageUtils.startPluginService(AutoService.this, pluginPackageName, bundle);
	}
	
    /**
     * Callback base that carries the plugin package name the request was made for.
     */
    private abstract class AbsJsonResultCallback implements JsonResultCallback{
    	protected String pluginPackageName;
    	public AbsJsonResultCallback(String packageName){
    		pluginPackageName = packageName;
    	}
    }
    
    /**
     * True only when an installed plugin has the same package name and a versionCode below the
     * server's. For example, server "12" against installed 10 gives true, and "10" against 10
     * gives false.
     */
    private boolean isUpdate(AutoPluginData apd){
    	boolean result = false;
		List<PackageInfo> list = PackageUtils.listPlugins(AutoService.this);
    	for(PackageInfo item : list) {
    		// A non-numeric server versionCode throws NumberFormatException, which is caught here;
    		// that entry is skipped and the result stays false.
    		try {
        		if(apd.getPackageName().equals(item.packageName) 
        				&& Integer.valueOf(apd.getVersionCode()) > item.versionCode){
        			result = true;
        			break;
        		}
    		} catch (NumberFormatException e) {
    			e.printStackTrace();
    		}
    	}
    	return result;
    }

    /**
     * The dialog needs a live activity, so no prompt appears while HomeActivity.instance is null.
     */
    private void showIsUpdatePluginDialog(String msg){
    	if (HomeActivity.instance != null) {
	    	AutoUtils.showIsUpdatePluginDialog(HomeActivity.instance, msg, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
    	            Intent mIntent = new Intent(AutoService.this, HomeActivity.class);
    	            // NEW_TASK is required because the activity is started from a service context;
    	            // the custom action tells HomeActivity which screen to open.
    	            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	            mIntent.setAction("go.to.pluginfragment.action");
    	            startActivity(mIntent);
					
				}
			});
		}
	}

    /**
     * 绑定播放服务
     */
    private void bindPlayService() {
        // Nothing is bound here; the service only registers its state listener with the
        // PlayerManager singleton.
        PlayerManager.getInstance(this).addPlayerStateListener(mPlayerStateListener);
    }

    /**
     * unbind
     */
    private void unbindPlayService() {
        PlayerManager.getInstance(this).removePlayerStateListener(mPlayerStateListener);
    }

    /**
     * Activates the car credentials, stores the returned openid, then runs launchPlugin again with
     * the same values so the plugin gets a launch result.
     */
    private void autoActive(final String appId, final String secretKey, final String carId) {
        VolleyManager.getInstance(AutoService.this).cancelAllRequest(TAG);
        mAutoDao.autoActive(appId, secretKey, carId, new JsonResultCallback() {
            @Override
            public void onResult(final Object obj) {
                // The result is cast unchecked, so a response of another type throws
                // ClassCastException inside the callback.
                AutoAcitveData autoAcitveData = (AutoAcitveData) obj;
                mOpenId = autoAcitveData.getOpenid();
                logger.info("openid {}", mOpenId);
                launchPlugin(appId, secretKey, carId);
            }

            @Override
            public void onError(final int errorCode) {
            	logger.info("error");
            }
        });
    }
    
	/**
	 * Offline, the plugin gets a failure message and an alert is shown on the other platform.
	 * Online, categories are fetched, and the first category's radios are sent by
	 * getAutoRadioList.
	 */
	@Override
	protected void requestRadioList(Messenger autoClientMessenger) throws RemoteException {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Message msg = Message.obtain();
			msg.what = AutoConstants.WHAT_AUTOCLIENT_REQUEST_RADIOLIST_FAILED;		
			sendMessToPlugin(msg);
			AutoManager.getInstance(this).showAlertOnOtherPlatform(getResources().getString(R.string.no_network));
			return;
		}

		// Cancels any pending TAG request, so only the newest DAO call stays active.
		VolleyManager.getInstance(AutoService.this).cancelAllRequest(TAG);
		logger.debug(" requestRadioList");
				
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Reads mOpenId when the runnable runs, so an openid set by trylaunch just before
				// is the one used.
				mAutoDao.getAutoCategoryList(mAppId, mSecretKey, mOpenId,
						new JsonResultCallback() {

							@Override
							public void onResult(Object result) {

								ArrayList<AutoCategoryItem> list = (ArrayList<AutoCategoryItem>) result;

								if (list != null && list.size() > 0) {
									// The first category's radios go to the plugin as one list.
									getAutoRadioList(list.get(0).getCid());
								} else {
									// An empty or null category list is routed to the error path,
									// so the plugin receives the same failure message as for a
									// network error.
									this.onError(0);
								}

							}

							@Override
							public void onError(int arg0) {
								logger.info("mAutoDao.getAutoCategoryList  failed");
								Message msg = Message.obtain();
								msg.what = AutoConstants.WHAT_AUTOCLIENT_REQUEST_RADIOLIST_FAILED;
								sendMessToPlugin(msg);
							}
						});
			}
		};

		// With no openid yet, the category request waits until trylaunch's autoInit succeeds; if
		// init fails, the runnable is never run.
		if (TextUtils.isEmpty(mOpenId)) {
			trylaunch(runnable);
		} else {
			runnable.run();
		}
	}
	
	/**
	 * Turns each returned item into a RadioInfo and sends the whole list under KEY_RADIOLIST with
	 * the success code. Any error sends the failure code.
	 */
	private void getAutoRadioList(final String categoryId) {
		mAutoDao.getAutoRadioList(mAppId, mSecretKey, mOpenId, categoryId,
				new JsonResultCallback() {

					@Override
					public void onResult(Object result) {
						logger.info("mAutoDao.getAutoRadioList success");
						AutoRadioList autoRadioList = (AutoRadioList) result;

						ArrayList<RadioInfo> list = new ArrayList<RadioInfo>();
						for (AutoCategoryItem item : autoRadioList.getList()) {

							RadioInfo radioInfo = new RadioInfo();
							// The cid must parse as a long; a non-numeric cid throws
							// NumberFormatException and no message is sent.
							radioInfo.setRadioId(Long.parseLong(item.getCid()));
							radioInfo.setRaidoName(item.getName());
							radioInfo.setImg(item.getImg());
							radioInfo.setDescription(item.getDescription());

							list.add(radioInfo);
						}

						Message msg = Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("KEY_RADIOLIST", list);
						msg.setData(bundle);
						msg.what = AutoConstants.WHAT_AUTOCLIENT_REQUEST_RADIOLIST_SUCCESS;

						sendMessToPlugin(msg);
					}

					@Override
					public void onError(int arg0) {
						logger.info("mAutoDao.getAutoRadioList failed");
						Message msg = Message.obtain();
						msg.what = AutoConstants.WHAT_AUTOCLIENT_REQUEST_RADIOLIST_FAILED;

						sendMessToPlugin(msg);
					}
				});
	}

    /**
     * Same autoInit request as launchPlugin. On success it stores the openid and runs the pending
     * request instead of announcing a launch.
     */
    private void trylaunch(final Runnable runnable) {
        logger.debug(" trylaunch");
        Bundle bundle = new Bundle();
        bundle.putString("KEY_APP_ID", mAppId);
        bundle.putString("KEY_SECRET_KEY", mSecretKey);
        bundle.putString("KEY_CAR_ID", mCarId);
        bundle.putString(KEY_DATATIME, "11");
        bundle.putString(KEY_DEVICE_TYPE, "11");
        bundle.putString(KEY_IMSI, "11");
        bundle.putString(KEY_NETWORK, "11");
        bundle.putString(KEY_OS_VERSION, "11");
        bundle.putString(KEY_SPEED, "11");
        bundle.putString(KEY_LONGITUDE, "11");
        bundle.putString(KEY_LATITUDE, "11");
        // Cancelling here drops any other outstanding TAG request, including the one that
        // triggered this call.
        VolleyManager.getInstance(AutoService.this).cancelAllRequest(TAG);
        mAutoDao.autoInit(bundle, new JsonResultCallback() {
            @Override
            public void onResult(final Object obj) {
            	logger.info("autoInit   onResult");
            	try {
                JSONObject jsonObject = new JSONObject((String)obj);
                mOpenId = jsonObject.getString("openid");
                // Runs only when the response parses and holds "openid"; a JSONException is
                // printed, and the plugin gets no message.
                runnable.run();
                } catch (JSONException e) {
					e.printStackTrace();
				}
            }

            @Override
            public void onError(final int errorCode) {
                // When the device is not activated, autoActive follows and ends in launchPlugin,
                // not in the pending runnable; other error codes are ignored.
                if (errorCode == ERROR_CODE_NOT_ACTIVED) {
                    autoActive(mAppId, mSecretKey, mCarId);
                }
            }
        });
    }

    /**
     * Calls autoInit with the car credentials and reports YES_LAUNCHING_CLIENT on success or
     * NO_LAUNCHING_CLIENT on error.
     */
    @Override
    protected void launchPlugin(final String appId, final String secretKey, final String carId) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_APP_ID", appId);
        bundle.putString("KEY_SECRET_KEY", secretKey);
        bundle.putString("KEY_CAR_ID", carId);
        bundle.putString(KEY_DATATIME, "11");
        bundle.putString(KEY_DEVICE_TYPE, "11");
        bundle.putString(KEY_IMSI, "11");
        bundle.putString(KEY_NETWORK, "11");
        bundle.putString(KEY_OS_VERSION, "11");
        bundle.putString(KEY_SPEED, "11");
        bundle.putString(KEY_LONGITUDE, "11");
        bundle.putString(KEY_LATITUDE, "11");
        VolleyManager.getInstance(AutoService.this).cancelAllRequest(TAG);
        mAutoDao.autoInit(bundle, new JsonResultCallback() {
            @Override
            public void onResult(final Object obj) {
            	logger.info("autoInit   onResult");
            	try {
                JSONObject jsonObject = new JSONObject((String)obj);
                mOpenId = jsonObject.getString("openid");
                // Sent only after mOpenId is stored, so later plugin requests skip trylaunch.
                Message msg = Message.obtain();
            	msg.what = AutoConstants.WHAT_AUTOCLIENT_LAUNCHING;
            	msg.arg1 = AutoConstants.YES_LAUNCHING_CLIENT;
            	sendMessToPlugin(msg);
                } catch (JSONException e) {
					e.printStackTrace();
				}

            }

            @Override
            public void onError(final int errorCode) {
                logger.info("onError {}", errorCode);
                // A not-activated error starts activation, and on success activation calls this
                // method again. The plugin can therefore receive NO_LAUNCHING_CLIENT first and
                // YES_LAUNCHING_CLIENT afterwards.
                if (errorCode == ERROR_CODE_NOT_ACTIVED) {
                    autoActive(appId, secretKey, carId);
                }
                // Every error path sends this message, including the not-activated case.
                Message msg = Message.obtain();
            	msg.what = AutoConstants.WHAT_AUTOCLIENT_LAUNCHING;
            	msg.arg1 = AutoConstants.NO_LAUNCHING_CLIENT;
            	sendMessToPlugin(msg);
            }
        });
    }

    /**
     * Always sends WHAT_SYNC_DATA_TO_PLUGIN. With no current item, the message carries no data and
     * arg1 stays 0.
     */
    @Override
    protected void syncData() {
            PlayItem playItem = PlayItemManager.getInstance(this).getCurrentPlayItem();
            	 Message msg = Message.obtain();
            	 Bundle avbundle = setPlayingAudioInfo(playItem);
            	 msg.what = AutoConstants.WHAT_SYNC_DATA_TO_PLUGIN;
            	 if(avbundle!=null)
            	 {
            	 // arg1 is 333 while the player is playing and 444 otherwise.
            	 msg.arg1 = PlayerManager.getInstance(this).isPlaying() ? 333 : 444;
            	 msg.setData(avbundle);
            	 }
            	 sendMessToPlugin(msg);
    }

    /**
     * Builds the AudioInfo bundle from the play item. Radio id and name come from the playlist
     * manager's current radio, not from the item, and a null item gives null.
     */
    private Bundle setPlayingAudioInfo(PlayItem playItem){
        
        if(playItem != null) {
            AudioInfo ap = new AudioInfo();
            ap.setAudioId(playItem.getAudioId());
            ap.setAudioName(playItem.getAudioName());
            ap.setDuration(playItem.getDuration());
            ap.setAlbumName(playItem.getAlbumName());
            ap.setPosition(playItem.getPosition());
            // getCurrentRadio is called without a null check, so it must return a radio whenever
            // an item is playing.
            ap.setRadioId(RadioPlaylistManager.getInstance(this).getCurrentRadio().getRadioId());
            ap.setRadioName(RadioPlaylistManager.getInstance(this).getCurrentRadio().getRadioName());
            Bundle avbundle = new Bundle();
            avbundle.putParcelable("KEY_AUDIOINFO", ap);
            return avbundle;
        }
        else {
        	return null;
        }
        }
    
    @Override
	protected void playerPlay() {
		PlayerManager.getInstance(this).resume();
	}

	@Override
	protected void playerPause() {
		PlayerManager.getInstance(this).pause();
	}

	@Override
	protected void playerSeek(long pos) {
		// The long position is narrowed to int, so a value above Integer.MAX_VALUE wraps.
		PlayerManager.getInstance(this).seek((int)pos);
	}

    @Override
    protected void playerPlayNext() {
        logger.debug("playerPlayNext");
        PlayerManager.getInstance(this).playNext();
    }

    @Override
    protected void playerPlayPrevious() {
        logger.debug("playerPlayPrevious");
        PlayerManager.getInstance(this).playPrevious();
    }

    @Override
    protected void playerAllOffAlbum() {
        // The plugin is told only when downloaded playback cannot start; a successful start sends
        // nothing.
        if (!PlayerManager.getInstance(AutoService.this).playDownloadedAudios()) {
        	Message msg = Message.obtain();
        	msg.what = AutoConstants.WHAT_AUTOCLIENT_PLAY_OFF_EXCP;
        	sendMessToPlugin(msg);
        }
    }
    
	@Override
	protected void fetchDataAndPlay(long radioId,String picUrl,String radioName) {
		logger.info("fetchDataAndPlay::{}::{}::{}",radioId,picUrl,radioName);
		// The plugin's radio id, picture and name go straight to the player, which loads and plays
		// that radio.
		PlayerManager.getInstance(this).playRadioById(radioId,picUrl,radioName);
	}

	/**
	 * Copies each downloaded album's fields into a DownloadAlbumInfo and sends the list. It reuses
	 * the key name KEY_RADIOLIST.
	 */
	@Override
	protected void requestOffAlbums() {
		List<DownloadAlbum> downloadAlbums = DownloadListManager.getInstance(this).getAlbums();
		// If there is no album list at all, the plugin gets no reply; an empty list still sends a
		// success message with zero entries.
		if(downloadAlbums!=null)
		{
			ArrayList<DownloadAlbumInfo> datalist = new ArrayList<DownloadAlbumInfo>();
			DownloadAlbumInfo albuminfo;
			for(DownloadAlbum item: downloadAlbums)
			{
				albuminfo = new DownloadAlbumInfo();
				albuminfo.setAlbumId(item.getAlbumId());
				albuminfo.setAlbumName(item.getAlbumName());
				albuminfo.setAlbumType(item.getAlbumType());
				albuminfo.setHasPreloadedCount(item.getHasPreloadedCount());
				albuminfo.setImageUrl(item.getImageUrl());
				albuminfo.setTotalCount(item.getTotalCount());
				datalist.add(albuminfo);
			}
			
			logger.debug("requestOffAlbums:{}",datalist.size());
        	Message msg = Message.obtain();
            msg.what = AutoConstants.WHAT_AUTOCLIENT_REQUEST_OFFALBUMS_SUCCESS;
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("KEY_RADIOLIST", datalist);
            msg.setData(bundle);

            sendMessToPlugin(msg); 
		}
	}

	@Override
	protected void requestOffItemsByAlbum(String albumid,boolean isalbumtype) {
		
		ArrayList<AudioInfo> datalist = new ArrayList<AudioInfo>();
		DownloadItem item;
		PlayItemEntry playitem;
		List<DownloadItem> downloadedItems = 
		DownloadListManager.getInstance(this).getFinishedItems();
		for (Iterator<DownloadItem> iterator = downloadedItems.iterator(); iterator.hasNext();) {
			AudioInfo audioInfo;
			item = iterator.next();
			// Null downloads and downloads without a play item are skipped silently.
			if(item!=null)
			{
				playitem = item.getPlayItem();
				if(playitem!=null)
				{
					if(item.hasSpecialCategory())
					{
						if(isalbumtype) {
							audioInfo = new AudioInfo();
							audioInfo.setAlbumName(playitem.getAlbumName());
							audioInfo.setAudioId(Long.parseLong(playitem.getAudioId()));
							audioInfo.setAudioName(playitem.getTitle());
							audioInfo.setDuration(playitem.getDuration());
							audioInfo.setmHost(playitem.getHost());
							audioInfo.setmOrderNum(playitem.getOrderNum());
							audioInfo.setmPicUrl(playitem.getPicUrl());
							datalist.add(audioInfo);						
						}
					}else {
						// A null albumid matches nothing, so the reply has an empty list.
						if(albumid!=null&&albumid.equals(item.getAlbumId()))
						{
							audioInfo = new AudioInfo();
							audioInfo.setAlbumName(playitem.getAlbumName());
							audioInfo.setAudioId(Long.parseLong(playitem.getAudioId()));
							audioInfo.setAudioName(playitem.getTitle());
							audioInfo.setDuration(playitem.getDuration());
							audioInfo.setmHost(playitem.getHost());
							audioInfo.setmOrderNum(playitem.getOrderNum());
							audioInfo.setmPicUrl(playitem.getPicUrl());
							datalist.add(audioInfo);
						}
						
					}
				}
			}
		}
        
    	// A reply is always sent, even when nothing matched.
    	Message msg = Message.obtain();
        msg.what = AutoConstants.WHAT_AUTOCLIENT_REQUEST_OFFITEMS_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("KEY_RADIOLIST", datalist);
        msg.setData(bundle);
        sendMessToPlugin(msg);		
	}

	@Override
	protected void playSomeOffAlbum(String albumid,int pos,boolean isalbumtype) {
		List<DownloadItem> downlist;
		if(isalbumtype)
		{
			downlist = DownloadListManager.getInstance(this).getAllDownloadItems();
		}else {
			downlist = DownloadListManager.getInstance(this).getAlbumItems(albumid);
		}
		// pos is passed unchanged to the player as the starting position within the chosen list.
		PlayerManager.getInstance(this).playDownloadItems(downlist, pos);
	}
}
