/*
 * Declares showing, hiding and querying the visibility of the player screen.
 */
package com.beltevel.myradio.pelvolio.home;

public interface IPlayerFragmentControll {
	
	/**
	 * 显示播放界面
	 */
	public void showPlayerFragment();
	
	/**
	 * 隐藏播放界面
	 */
	public void hidePlayerFragment();
	
	/**
	 * 判断播放界面是否显示
	 */
	public boolean isPlayerFragmentShown();

}
