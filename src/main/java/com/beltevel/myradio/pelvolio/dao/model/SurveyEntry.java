/*
 * Serializable model of one selectable survey category, holding an id, a display title, a drawable
 * resource id and a checked flag. A static factory builds the default list of nine categories, all
 * unchecked, with titles read from the app's string resources. The getters and setters leave each
 * entry mutable after creation.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import android.content.Context;

import com.beltevel.myradio.auto.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SurveyEntry implements Serializable{

	//新闻ID
	private static final int ID_NEWS = 1;
	//脱口秀ID
	private static final int ID_TALK = 648;
	//疗愈ID
	private static final int ID_HEALING = 699;
	//音乐ID
	private static final int ID_MUSIC = 255;
	
	//小说ID
	private static final int ID_NOVEL = 32;
	private static final int ID_EMOTION = 26;
	//精神成长
	private static final int ID_SPRIT = 195;
	//娱乐
	private static final int ID_ENTERTAINMENT = 12;
	
	private static final int ID_CROSS_TALK = 114;
	
	/**
	 * When built by the factory, this holds one of the ID_ constants above.
	 */
	private int mId;
	private String mTitle;
	//图标资源ID
	private int mIcon;
	/**
	 * Selection state, false for every entry the factory creates and changed later through
	 * setChecked.
	 */
	private boolean mIsChecked;

	

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public int getIcon() {
		return mIcon;
	}

	public void setIcon(int mIcon) {
		this.mIcon = mIcon;
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	public void setChecked(boolean checked) {
		this.mIsChecked = checked;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	/**
	 * The boolean argument b becomes the initial checked state.
	 */
	public SurveyEntry(int Id, String mTitle, int icon, boolean b) {
		super();
		this.mId = Id;
		this.mTitle = mTitle;
		this.mIcon = icon;
		this.mIsChecked = b;
	}

	/**
	 * Needs a non-null context, since each title is resolved through getString. Entries come out
	 * in a fixed order: talk first, then news, healing, music, novel, emotion, spirit,
	 * entertainment and cross talk. Each call builds new objects, so toggling entries in one
	 * returned list leaves other lists unchanged.
	 */
	public static List<SurveyEntry> getDefaultSurveyEntryList(Context context) {

		List<SurveyEntry> list = new ArrayList<>();
		// Built and added directly rather than through addSurvyEntry, with the same result as the
		// helper calls below.
		SurveyEntry surveyTalk = new SurveyEntry(ID_TALK, context.getString(R.string.survey_title_talk), R.drawable.btn_talk, false);
		list.add(surveyTalk);
		addSurvyEntry(list, ID_NEWS, context.getString(R.string.survey_title_news),R.drawable.btn_news, false);
		addSurvyEntry(list, ID_HEALING, context.getString(R.string.survey_title_healing),R.drawable.btn_healing, false);
		addSurvyEntry(list, ID_MUSIC, context.getString(R.string.survey_title_music),R.drawable.btn_music, false);
		
		addSurvyEntry(list, ID_NOVEL, context.getString(R.string.survey_title_novel),R.drawable.btn_novel, false);
		addSurvyEntry(list, ID_EMOTION, context.getString(R.string.survey_title_emotion),R.drawable.btn_emotion, false);
		addSurvyEntry(list, ID_SPRIT, context.getString(R.string.survey_title_sprit),R.drawable.btn_spirit, false);
		addSurvyEntry(list, ID_ENTERTAINMENT, context.getString(R.string.survey_title_entertainment),R.drawable.btn_entertainment, false);

		addSurvyEntry(list, ID_CROSS_TALK, context.getString(R.string.survey_title_crosstalk),R.drawable.btn_crosstalk, false);
		
		
		return list;

	}

	/**
	 * Creates one entry and appends it, so the list passed in must be mutable.
	 */
	private static void addSurvyEntry(List<SurveyEntry> list, int Id,
			String title, int resId, boolean isChecked) {
		SurveyEntry survey = new SurveyEntry(Id, title, resId, isChecked);
		list.add(survey);

	}

}
