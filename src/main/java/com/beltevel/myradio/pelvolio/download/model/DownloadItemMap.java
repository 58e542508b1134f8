/*
 * Keeps download items keyed by string, in insertion order, and answers queries over them by
 * scanning the entries and filtering on DownloadStatus codes. Every public method synchronizes on
 * this instance, so a scan never overlaps a put or remove made through this class. The candidate
 * lookups return the earliest-inserted match, which gives first-in queue order. The list getters
 * build new lists, and the totals add up play-item durations of finished items.
 */
package com.beltevel.myradio.pelvolio.download.model;

import android.text.TextUtils;

import com.beltevel.myradio.pelvolio.util.ListUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 下载列表Map
 * 
 */
public class DownloadItemMap{
	/**
	 * LinkedHashMap keeps insertion order, which the candidate lookups rely on; replacing the
	 * value for a key that already exists keeps that key's original position.
	 */
	private Map<String, DownloadItem> mDownloadMap;
	
	public DownloadItemMap() {
		// The capacity of 60 only sizes the initial table; the map still grows past 60 entries.
		mDownloadMap = Collections.synchronizedMap(
				new LinkedHashMap<String, DownloadItem>(60));
	}
	
	public synchronized void clear(){
		mDownloadMap.clear();
	}
	
	public synchronized void put(String key, DownloadItem value){
		mDownloadMap.put(key, value);
	}
	
	public synchronized DownloadItem get(String key){
		return mDownloadMap.get(key);
	}
	
	public synchronized void remove(String key){
		mDownloadMap.remove(key);
	}
	
	public synchronized int size(){
		return mDownloadMap.size();
	}
	
	public synchronized boolean isEmpty(){
		return mDownloadMap.isEmpty();
	}
	
	public synchronized boolean containsKey(String key) {
		return mDownloadMap.containsKey(key);
	}
	
	public synchronized int getCountByState(int downloadState){
		// Status codes are matched by exact equality and null values are skipped; e.g. with two
		// pending items and one paused item, STATUS_PENDING gives 2.
		int count = 0;
		Iterator<Entry<String, DownloadItem>> iterator = mDownloadMap.entrySet().iterator();
		while(iterator.hasNext()){
			DownloadItem item = iterator.next().getValue();
			if (item != null && item.getDownloadStatus() == downloadState){
				count ++;
			}
		}
		return count;
	}
	
	/**
	 * 获取下一个可下载节目值
	 */
	public synchronized DownloadItem getNextCandidatePendingProgram() {
		// Returns the first pending item in insertion order, or null when nothing is pending or
		// the map is empty.
		Iterator<Entry<String, DownloadItem>> iterator = mDownloadMap.entrySet().iterator();
		while (iterator.hasNext()) {
			DownloadItem item = iterator.next().getValue();
			if (item != null && item.getDownloadStatus() == DownloadStatus.STATUS_PENDING) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * 下一个等待下载或暂停节目
	 * 
	 */
	public synchronized DownloadItem getNextCandidatePendingOrPausedProgram() {
		Iterator<Entry<String, DownloadItem>> iterator = mDownloadMap.entrySet().iterator();
		while (iterator.hasNext()) {
			DownloadItem item = iterator.next().getValue();
		
			if (item == null)   continue; 
			
			int state = item.getDownloadStatus();
			// Pending and paused items rank alike, so a paused item inserted before a pending one
			// is returned first.
			if (state == DownloadStatus.STATUS_PENDING || state == DownloadStatus.STATUS_PAUSE ) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * 获取下载的音频
	 * @return 下载中 + 完成
	 */
	public synchronized List<DownloadItem> getDownloadItems(){
		// Collects every non-null value whatever its status, in map order, into a new list that is
		// separate from the map.
		List<DownloadItem> downList = new LinkedList<DownloadItem>();
		Iterator<Entry<String, DownloadItem>> iterator = mDownloadMap.entrySet().iterator();
		while(iterator.hasNext()){
			DownloadItem item = iterator.next().getValue();
			if(item != null){
				downList.add(item);
			}
		}
		return downList;
	}
	
	/**
	 * 获取完成下载的集合
	 * @return 完成
	 */
	public synchronized List<DownloadItem> getDownloadedItems(){
		List<DownloadItem> downList = new LinkedList<DownloadItem>();
		Iterator<Entry<String, DownloadItem>> iterator = mDownloadMap.entrySet().iterator();
		while(iterator.hasNext()){
			DownloadItem item = iterator.next().getValue();
			if(item != null && item.getDownloadStatus() == DownloadStatus.STATUS_FINISHED){
				downList.add(item);
			}
		}
		return downList;
	}
	
	public synchronized void putDownloadItems(List<DownloadItem> programList) {
		if (!ListUtils.isEmpty(programList)) {
			for (DownloadItem item : programList) {
				if (item != null) {
					PlayItemEntry entry = item.getPlayItem();
					if (entry != null && !TextUtils.isEmpty(entry.getAudioId())) {
						// Items with no play item or an empty audio id are skipped; a repeated
						// audio id replaces the earlier item.
						mDownloadMap.put(entry.getAudioId(), item);
					}
				}
			}
		}
	}

	/**
	 * 下载音频总时长
	 */
	public synchronized long getTotalDownloadedLength(){
		long length = 0;
		Iterator<Entry<String, DownloadItem>> iterator = mDownloadMap.entrySet().iterator();
		while(iterator.hasNext()){
			DownloadItem item = iterator.next().getValue();
			if(item != null && item.getDownloadStatus() == DownloadStatus.STATUS_FINISHED){
				// Adds durations in whatever unit getDuration uses; e.g. finished items of 120 and
				// 300 give 420, and unfinished items add nothing.
				length += item.getPlayItem().getDuration();
			}
		}
		return length;
	}
	
	/**
	 * 已播放时长
	 */
	public synchronized long getTotalListenLength(){
		long length = 0;
		Iterator<Entry<String, DownloadItem>> iterator = mDownloadMap.entrySet().iterator();
		while(iterator.hasNext()){
			DownloadItem item = iterator.next().getValue();
			if(item != null && item.getDownloadStatus() == DownloadStatus.STATUS_FINISHED ){
			
				// Only finished items marked as heard count, so these are a subset of the items
				// summed by getTotalDownloadedLength.
				if(item.getPlayItem().isHeard()){
					length += item.getPlayItem().getDuration();
				}
			}
		}
		return length;
	}
}
