/*
 * Persists the survey entry list to a private internal file with Java object serialization, reads
 * it back, deletes it, and posts the ids of the entries the user checked to the server.
 * saveSurvey, readSurvey and clearSurvey share FILE_NAME. commitSurvey and cancelRequest share TAG
 * for the requests they cancel. File I/O failures are printed and swallowed, so callers get no
 * signal that a save or read failed.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.SurveyDao;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;
import com.beltevel.myradio.pelvolio.dao.model.SurveyEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Survey data util, cache survey data to the app's internal storage.
 * 
 */
public class SurveyDataUtil {
	private static final Logger logger = LoggerFactory.getLogger(SurveyDataUtil.class);

	// to save survey data's file name
	public static final String FILE_NAME = "survey_entry_list";

	public static final String TAG = "Survey";
	
	@SuppressWarnings("rawtypes")
	private static StringRequest mRequest;


	/**
	 * save data to file
	 * 
	 * @param context
	 * @param entryList
	 */

	public static void saveSurvey(Context context, List<SurveyEntry> entryList) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			// writeObject needs the list and every SurveyEntry in it to be Serializable, or it
			// throws. That exception is caught below, after the file has already been opened for
			// overwrite.
			oos.writeObject(entryList);
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * read data from file.
	 * 
	 * @param context
	 * @return List<SurveyEntry>
	 */
	@SuppressWarnings("unchecked")
	public static List<SurveyEntry> readSurvey(Context context) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		List<SurveyEntry> surveyEntryList = null;
		try {
			fis = context.openFileInput(FILE_NAME);
			ois = new ObjectInputStream(fis);
			// Returns null when the file does not exist, cannot be deserialized or does not hold a
			// List, since each of these lands in the catch.
			surveyEntryList = (List<SurveyEntry>) ois.readObject();

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return surveyEntryList;
	}

	/**
	 * delete survey data.
	 * 
	 * @param context
	 */
	public static void clearSurvey(Context context) {
		File f = new File(context.getFilesDir() + "/" + FILE_NAME);
		if (f != null) {
			f.delete();
		}
	}

	/**
	 * commit user's selected survey data to server.
	 * 
	 * @param context
	 * @param entryList
	 */
	public static void commitSurvey(Context context, List<SurveyEntry> entryList, JsonResultCallback callback) {
		StringBuilder builder = new StringBuilder();
		for (SurveyEntry se : entryList) {
			// 只取用户选中的
			if (se.isChecked()) {

				try {
					builder.append(se.getId() + ",");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		String interestring = builder.toString();
		// Drops the trailing separator: ids 3 and 7 build "3,7," and send "3,7". With nothing
		// checked, the string stays empty.
		if (interestring.endsWith(",") && interestring.length() >= 2) {
			interestring = interestring.substring(0, interestring.length() - 1);
		}

		// Any request still pending under TAG is cancelled before the new SurveyDao, built with
		// the same TAG, posts.
		VolleyManager.getInstance(context).cancelAllRequest(TAG);
		SurveyDao dao = new SurveyDao(context, TAG);
		dao.postSurveyData(interestring, callback);
	}

	public static void cancelRequest(Context context) {
		VolleyManager.getInstance(context).cancelAllRequest(TAG);
	}
}
