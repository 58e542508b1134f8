/*
 * Flies an image across the screen from one view to another inside a full-screen PopupWindow. The
 * constructor inflates the layout and builds the popup once. showPopWindow reads both views'
 * screen positions, shows the popup and, after a short delay, moves the image from the start point
 * to the end point over DURATION_MILLIS. When the animation ends, its listener calls
 * dismissPopWindow, so a new flight can start only after the popup has closed.
 */
package com.beltevel.myradio.pelvolio.widget;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.beltevel.myradio.auto.R;

/**
 * 专辑抛物线动画View
 */
public class PlayingAnimationView {
    
    private Context mContext;
    
    Handler mHandler = new Handler();

    public static final int DURATION_MILLIS = 600;

    private View mView;

    private ImageView mPlayingIv;

    private PopupWindow mPopupWindow;
    
    
    public PlayingAnimationView(Context context){
        this.mContext = context;
        initPopWindow();
    }
    
    
    public void initPopWindow(){
        LayoutInflater inflate = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflate.inflate(R.layout.layout_playing_view, null);
        mPlayingIv =(ImageView)mView.findViewById(R.id.img_playing_view);
        mPopupWindow = new PopupWindow(mView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // Style 0 turns off the popup's own show and dismiss transition, so only the image's
        // movement is seen.
        mPopupWindow.setAnimationStyle(0);
    }


    public void showPopWindow(View startView,View endView){
        if(startView==null||endView==null){
            return;
        }
        int[] startPoint = new int[2];
        startView.getLocationOnScreen(startPoint);
        int[] endPoint = new int[2];
        endView.getLocationOnScreen(endPoint);
        // A call made while a flight is still showing is ignored, not queued.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(startView, Gravity.CENTER, 0, 0);
            final TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE,
                    startPoint[0] + fixX(startView),TranslateAnimation.ABSOLUTE,
                    endPoint[0] + fixX(endView), TranslateAnimation.ABSOLUTE,
                    startPoint[1]+ fixY(startView), TranslateAnimation.ABSOLUTE,
                    endPoint[1] + fixY(endView));
            animation.setDuration(DURATION_MILLIS);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismissPopWindow();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // The animation is started 10 ms later through the handler rather than straight after
            // showAtLocation.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mPlayingIv.startAnimation(animation);
                }
            }, 10);
            mPopupWindow.update();
        }
    }

    /**
     * Offset that centres the image over a view: a 100-pixel-wide view and a 40-pixel-wide image
     * give (100-40)/2 = 30. While the image is still unmeasured its width is 0, the offset is 0,
     * and the image lines up with the view's left edge.
     */
    private int fixX(View startView) {
        return mPlayingIv.getWidth() == 0 ? 0
                : (startView.getWidth() - mPlayingIv.getWidth()) / 2;
    }

    /**
     * Works like fixX, but on the vertical axis, using the heights.
     */
    private int fixY(View startView) {
        return mPlayingIv.getHeight() == 0 ? 0
                : (startView.getHeight() - mPlayingIv.getHeight()) / 2;
    }

    public synchronized void dismissPopWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }  
    
}
