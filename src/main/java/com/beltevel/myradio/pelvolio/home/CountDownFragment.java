/*
 * Shows a shutdown-timer screen with four duration options and a live countdown, all driven by the
 * shared ShutDownTimer instance. Picking an option starts the timer and a once-per-second Handler
 * loop that re-reads the timer's remaining seconds and redraws the text. The cancel button resets
 * the timer and stops that loop. The fragment also registers as a timer listener so that expiry
 * clears the display. When its view is recreated, it resumes the countdown and re-checks the
 * option that matches the timer's setting, and onDestroy must undo both the pending ticks and the
 * listener registration.
 */
package com.beltevel.myradio.pelvolio.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.util.TimeUtils;
import com.beltevel.myradio.pelvolio.util.ShutDownTimer;

import java.util.ArrayList;
import java.util.List;

public class CountDownFragment extends Fragment {

    public static final String TAG = CountDownFragment.class.getSimpleName();

    private static final int TIME_UNIT = 60;

    private static final int MSG_WHAT_TIMER = 0;

    /**
     * Durations in seconds, parallel to radioIds by index: 900, 1800, 2700 and 3600 for the 15,
     * 30, 45 and 60 minute buttons.
     */
    private static int[] options = { TIME_UNIT * 15, TIME_UNIT * 30, TIME_UNIT * 45,
            TIME_UNIT * 60 };

    private static int[] radioIds = { R.id.radio_15, R.id.radio_30, R.id.radio_45, R.id.radio_60 };

    private ShutDownTimer mShutDownTimer;

    private TextView mTimerTextView;

    private List<RadioButton> mButtons = new ArrayList<RadioButton>();

    private View mCancelButton;

    /**
     * Index of the currently checked option in mButtons and options, or -1 when none is checked.
     */
    private int mLastIndex = -1;

    /**
     * Maps a timer setting in seconds back to its option index by exact match, e.g. 1800 gives 1;
     * any value not in options gives -1.
     */
    private int getIndex(int progress) {
        for (int i = 0; i < options.length; i++) {
            if (options[i] == progress) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mShutDownTimer = ShutDownTimer.getInstance(getActivity());

        View v = inflater.inflate(R.layout.fragment_shutdown_timer, null);

        v.findViewById(R.id.img_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mTimerTextView = (TextView) v.findViewById(R.id.tv_timer);

        // The view is inflated again on each call, so old button references and the checked index
        // are dropped before the new buttons are collected.
        mButtons.clear();
        mLastIndex = -1;
        for (int i = 0; i < radioIds.length; i++) {
            mButtons.add((RadioButton) v.findViewById(radioIds[i]));
            mButtons.get(i).setOnClickListener(mSettingClickListener);
        }

        mCancelButton = v.findViewById(R.id.tv_cancel);
        mCancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resetButtons();
                stopTimerRefreshing();
                mShutDownTimer.reset();
                mCancelButton.setVisibility(View.GONE);
            }
        });

        // Registering before the two refresh calls means an already running timer resumes its
        // countdown text and gets its option checked.
        mShutDownTimer.addTimerListener(mShutDownListener);
        startTimerRefreshing(mShutDownTimer.getRemainingSeconds());
        refreshSetting(mShutDownTimer.getSettingSeconds());
        return v;
    }

    private ShutDownTimer.ShutDownTimerListener mShutDownListener = new ShutDownTimer.ShutDownTimerListener() {

        @Override
        public void triggered() {
        }

        @Override
        public void expired() {
            // Expiry ends the per-second ticks, puts the placeholder text back and unchecks the
            // option.
            stopTimerRefreshing();
            resetButtons();
        }
    };

    private OnClickListener mSettingClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < radioIds.length; i++) {
                if (radioIds[i] == v.getId()) {
                    // updateButton returns false when the tapped option is already checked, so
                    // tapping it again does not restart the timer.
                    boolean ret = updateButton(i);
                    if (ret) {
                        // Example: the 15-minute option gives 900 here, so the timer and the
                        // display both start at 899 seconds.
                        int settingTimer = options[i];
                        int remainTimer = settingTimer - 1; // 已经流逝的定时不计算，只计算剩余定时
                        mShutDownTimer.start(remainTimer);
                        startTimerRefreshing(remainTimer);
                        mCancelButton.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    };

    private void refreshSetting(long setting) {
        int index = getIndex((int) setting);
        // updateButton ignores -1, so an unmatched setting leaves every option unchecked.
        updateButton(index);
        if (index == -1) {
            mCancelButton.setVisibility(View.GONE);
        } else {
            mCancelButton.setVisibility(View.VISIBLE);
        }
    }

    private void resetButtons() {
        if (mLastIndex != -1) {
            mButtons.get(mLastIndex).setChecked(false);
            mLastIndex = -1;
        }
    }

    private boolean updateButton(int index) {
        boolean result = false;
        // Only a valid index that differs from the current one changes the checks; the previous
        // option is unchecked first, so at most one stays checked.
        if (index >= 0 && index != mLastIndex) {
            if (mLastIndex != -1) {
                mButtons.get(mLastIndex).setChecked(false);
            }
            if (index != -1)
                mButtons.get(index).setChecked(true);
            mLastIndex = index;
            result = true;
        }
        return result;
    }

    /**
     * Draws the remaining time as -mm:ss from milliseconds and, while time remains, schedules the
     * next tick; the Handler calls back here with a fresh value, so the loop ends on its own once
     * remaining seconds reach 0 and the placeholder text is shown.
     */
    private void startTimerRefreshing(long remainingSeconds) {
        // timer text
        if (remainingSeconds <= 0) {
            mTimerTextView.setText(R.string.timer_default_text);
        } else {
            mTimerTextView.setText(buildTimerDisplay(remainingSeconds * 1000));
        }
        // timer task
        if (remainingSeconds > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_TIMER, 1000);
        }
    }

    private void stopTimerRefreshing() {
        mHandler.removeMessages(MSG_WHAT_TIMER);
        mTimerTextView.setText(R.string.timer_default_text);
    }

    private String buildTimerDisplay(long milliseconds) {
        return TimeUtils.formatTime(milliseconds, "-mm:ss");
    }

    /**
     * Created with no Looper argument, so it runs ticks on the thread that constructs the
     * fragment, where the views are touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_WHAT_TIMER:
                startTimerRefreshing(mShutDownTimer.getRemainingSeconds());
                break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending ticks and the listener stops queued messages and the shared timer from
        // reaching this fragment's views after destruction.
        stopTimerRefreshing();
        mShutDownTimer.removeTimerListener(mShutDownListener);
    }

}
