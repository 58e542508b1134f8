/*
 * Decodes raw bitmap resources on demand and caches them by resource id under soft references, so
 * the garbage collector can reclaim them when memory runs low. getBitmap looks up the cache,
 * decodes the resource when the entry is missing or has been cleared, and stores the result
 * through put. put first drains the reference queue, so map entries whose bitmaps were collected
 * are removed. One lazily created instance holds the shared map and queue.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache2 {
    private Hashtable<Integer, SoftBitmapRef> cache = new Hashtable<Integer, SoftBitmapRef>();
    private ReferenceQueue<Bitmap> refQueue = new ReferenceQueue<Bitmap>();
    
    private static BitmapCache2 instance;
    
    private BitmapCache2(){
        
    }
   
    public static BitmapCache2 getInstance() {
       if (instance == null) {
           instance = new BitmapCache2();
       }
       return instance;
    }
    
    private void put(Bitmap bmp, Integer key) {
       cleanUp();
       SoftBitmapRef ref = new SoftBitmapRef(bmp, refQueue, key);
       cache.put(key, ref);
    }
    
    public Bitmap getBitmap(int resId, Context context) {
       Bitmap bmp = null;
       // 缓存中是否有该Bitmap实例的软引用，如果有，从软引用中取得。
       if (cache.containsKey(resId)) {
           SoftBitmapRef ref = cache.get(resId);
           // get() returns null once the collector has cleared the bitmap; the null check below
           // then reloads it.
           bmp = ref.get();
       }
       // 如果没有取到，则重新加载该图片，并将其放入cache中。
       if (bmp == null) {
           InputStream in = context.getResources().openRawResource(resId);
           try {
               bmp = BitmapFactory.decodeStream(in);
           } finally {
               try {
                   in.close();
               } catch (IOException e) {
               }
           }
           // Replaces any cleared reference stored under the same id with a fresh one.
           put(bmp, resId);
       }
       return bmp;
    }

   // 清除cache中其他已经为空的Reference
    private void cleanUp() {
       SoftBitmapRef ref = null;
       // The queue yields only references whose bitmaps were collected. Removing their keys keeps
       // the map from filling with empty references.
       while ((ref = (SoftBitmapRef) refQueue.poll()) != null) {
           cache.remove(ref.key);
       }
    }  

    // 继承自SoftReference，使用它除了要引用对象之外，再加入一个key,以便清空cache。
    private class SoftBitmapRef extends SoftReference<Bitmap> {
        /**
         * The key lets cleanUp find the map entry from a dequeued reference, which no longer holds
         * its bitmap.
         */
        private Integer key = 0;
        
        public SoftBitmapRef(Bitmap bmp, ReferenceQueue<Bitmap> q, int key) {
           super(bmp, q);
           this.key = key;
        }
    }
}
