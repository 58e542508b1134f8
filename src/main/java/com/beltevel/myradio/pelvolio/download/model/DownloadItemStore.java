/*
 * Holds download items keyed by string ID in insertion order. Every method is synchronized on the
 * store, so lookups, counts and list snapshots see a consistent map. put accepts any key, while
 * putAll keys each item by its entry's audio ID and skips null items, null entries and empty IDs.
 * The query methods walk the entries in insertion order and skip null values.
 */
package com.beltevel.myradio.pelvolio.download.model;

import android.text.TextUtils;

import com.beltevel.myradio.pelvolio.util.ListUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DownloadItemStore {
	
	private Map<String, DownloadItem> items;
	
	public DownloadItemStore(){
		// LinkedHashMap keeps insertion order, and putting an existing key again keeps its old
		// position; 60 is only the starting capacity.
		items = Collections.synchronizedMap(new LinkedHashMap<String, DownloadItem>(60));
	}
	
	public synchronized void clear(){
		items.clear();
	}
	
	public synchronized void put(String itemId, DownloadItem item){
		items.put(itemId, item);
	}
	
	public synchronized DownloadItem get(String itemId){
		return items.get(itemId);
	}
	
	public synchronized void remove(String itemId){
		items.remove(itemId);
	}
	
	public synchronized boolean contains(String itemId){
		return items.containsKey(itemId);
	}
	
	/**
	 * Example: with statuses 1, 2 and 1 stored, countByStatus(1) returns 2.
	 */
	public synchronized int countByStatus(int status){
		int count = 0;
		Set<Entry<String, DownloadItem>> itemSet = items.entrySet();
		for(Entry<String, DownloadItem> item : itemSet){
			DownloadItem downloadItem = item.getValue();
			if(null!=downloadItem&&downloadItem.getDownloadStatus()==status){
				count++;
			}
		}
		return count;
	}
	/**
	 * Returns the earliest-inserted item with STATUS_PENDING, or null when none is pending.
	 */
	public synchronized DownloadItem findFirstPending(){
		DownloadItem result = null;
		Set<Entry<String, DownloadItem>> itemSet = items.entrySet();
		for(Entry<String, DownloadItem> item : itemSet){
			DownloadItem downloadItem = item.getValue();
			if(null!=downloadItem&&downloadItem.getDownloadStatus()==DownloadStatus.STATUS_PENDING){
				result = downloadItem;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns a new list, so callers may change it without touching the store, though the items
	 * themselves are shared.
	 */
	public synchronized List<DownloadItem> getAll(){
		List<DownloadItem> list = new LinkedList<DownloadItem>();
		Set<Entry<String, DownloadItem>> itemSet = items.entrySet();
		for(Entry<String, DownloadItem> item : itemSet){
			DownloadItem downloadItem = item.getValue();
			if(null!=downloadItem){
				list.add(downloadItem);
			}
		}
		return list;
	}
	
	/**
	 * Collects items whose status is anything other than STATUS_FINISHED; getFailed below returns
	 * the other non-null items, so the two lists together cover the whole store.
	 */
	public synchronized List<DownloadItem> getNotFailed(){
		List<DownloadItem> list = new LinkedList<DownloadItem>();
		Set<Entry<String, DownloadItem>> itemSet = items.entrySet();
		for(Entry<String, DownloadItem> item : itemSet){
			DownloadItem downloadItem = item.getValue();
			if(null!=downloadItem&&downloadItem.getDownloadStatus()!=DownloadStatus.STATUS_FINISHED){
				list.add(downloadItem);
			}
		}
		return list;
	}
	
	public synchronized List<DownloadItem> getFailed(){
		List<DownloadItem> list = new LinkedList<DownloadItem>();
		Set<Entry<String, DownloadItem>> itemSet = items.entrySet();
		for(Entry<String, DownloadItem> item : itemSet){
			DownloadItem downloadItem = item.getValue();
			if(null!=downloadItem&&downloadItem.getDownloadStatus()==DownloadStatus.STATUS_FINISHED){
				list.add(downloadItem);
			}
		}
		return list;
	}
	
	public synchronized void putAll(List<DownloadItem> all){
		if(!ListUtils.isEmpty(all)){
			for(DownloadItem item : all){
				if(null!=item){
					PlayItemEntry entry = item.getPlayItem();
					if(null!=entry&&!TextUtils.isEmpty(entry.getAudioId())){
						items.put(entry.getAudioId(), item);
					}
				}
			}
		}
	}
}
