/*
 * Declares how a host shows a guide overlay chosen by UserGuideSetting.GuidePageType, and how it
 * hides it.
 */
package com.beltevel.myradio.pelvolio.home;

import com.beltevel.myradio.pelvolio.util.UserGuideSetting;

public interface IUserGuideControl {

	/**
	 * 显示遮罩层
	 */
	public void showUserGuide(UserGuideSetting.GuidePageType type);
	
	/**
	 * 隐藏遮罩层
	 */
	public void hideUserGuide();
	
}
