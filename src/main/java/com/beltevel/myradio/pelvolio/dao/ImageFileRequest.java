/*
 * Downloads a URL with GET and writes the body into the app's external cache directory, named
 * after the URL's last path segment, then hands the File to the listener. All instances share one
 * static request queue, created by the first constructor call that has a context, and execute()
 * adds the request to that queue. If the server answers not-modified and the file already exists,
 * the existing file is returned without being rewritten.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileRequest extends Request<File>{
	private static RequestQueue mRequestQueue;
	private Context mContext;

	private Response.Listener<File> mListener;

	public ImageFileRequest(Context context, String url, Response.Listener<File> responseListener, Response.ErrorListener listener) {
		super(Method.GET, url, listener);
		this.mContext = context;
		synchronized (ImageFileRequest.class) {
			if(mRequestQueue == null && mContext != null) {
				mRequestQueue = Volley.newRequestQueue(mContext, VolleyManager.newHttpStack());
			}  
		}
		this.mListener = responseListener;
	
	}

	@Override
	protected Response<File> parseNetworkResponse(NetworkResponse response) {
		String url = getUrl();
		// The name is taken from the last "/" onward, slash included, so "x/y/logo.png" is written
		// as "<cache dir>/logo.png", and two URLs with the same last segment write the same file.
		File file = new File(mContext.getExternalCacheDir()+url.substring(url.lastIndexOf("/")));
		if(file.exists() && response.notModified) {
			// local file exists and is unchanged on the server
		} else {
			boolean error = false;
			try {
				if(file.exists()) {
					file.delete();
				}
				file.createNewFile();
				FileOutputStream oStream;
			
				oStream = new FileOutputStream(file);
				try {
					oStream.write(response.data, 0, response.data.length);
				} finally {
					oStream.close();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				error = true;
			} catch (IOException e1) {
				e1.printStackTrace();
				error = true;
			}		
			// A failed write becomes a Volley error, so the error listener runs instead of
			// deliverResponse.
			if(error) {
				return Response.error(new VolleyError());
			}
		}
		return Response.success(file, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(File response) {
		if(mListener != null) {
			mListener.onResponse(response);
		}
	}
	
	public void execute() {
		mRequestQueue.add(this);
	}

}
