/*
 * Animates an image that flies from one view's screen position to another's inside a full-screen
 * popup window. The constructor inflates the popup once. Each flyToTarget call shows the popup,
 * slides the image from the center of the source view to the center of the target over 600 ms, and
 * dismisses the popup when the animation ends. A call made while the popup is still showing does
 * nothing, so only one flight runs at a time.
 */
package com.beltevel.myradio.pelvolio.widget;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.beltevel.myradio.auto.R;

public class FlyAnimationHelper {

    private Context context;

    /** 窗口 */
    private PopupWindow popupWindow;

    private View popupView;

    /** 图片 */
    private ImageView imageView;

    /** 处理器 */
    Handler handler = new Handler();

    public FlyAnimationHelper(Context context) {
        this.context = context;
        initView();
    }

    public void initView() {
        popupView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.layout_playing_view, null);
        imageView = (ImageView)popupView.findViewById(R.id.img_playing_view);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        // Zero turns off the window's own show and dismiss animation, so only the image's movement
        // is seen.
        popupWindow.setAnimationStyle(0);

    }

    public void flyToTarget(View fromView, View toView) {
        if (fromView == null || toView == null) {
            return;
        }

        int[] fromLocation = new int[2];
        fromView.getLocationOnScreen(fromLocation);

        int[] toLocation = new int[2];
        toView.getLocationOnScreen(toLocation);

        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(fromView, Gravity.CENTER, 0, 0);

            // The start and end points are absolute screen positions, shifted by the offsets that
            // center the image over each view.
            final TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, fromLocation[0] + horizontalOffset(fromView), Animation.ABSOLUTE,
                toLocation[0] + horizontalOffset(toView), Animation.ABSOLUTE, fromLocation[1]
                        + verticalOffset(fromView), Animation.ABSOLUTE, toLocation[1]
                        + verticalOffset(toView));
            translateAnimation.setDuration(600);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
            // The animation starts on a later handler message, 10 ms after the popup is shown, not
            // within this call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.startAnimation(translateAnimation);
                }
            }, 10L);

            popupWindow.update();
        }
    }

    private int horizontalOffset(View targetView) {
        // This offset centers the image on the view: a 100 px view and a 40 px image give (100 -
        // 40) / 2 = 30. It is 0 while the image has no measured width.
        return imageView.getWidth() == 0 ? 0 : ((targetView.getWidth() - imageView.getWidth()) / 2);
    }

    private int verticalOffset(View targetView) {
        return imageView.getHeight() == 0 ? 0 : ((targetView.getHeight() - imageView.getHeight()) / 2);
    }

    public synchronized void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
