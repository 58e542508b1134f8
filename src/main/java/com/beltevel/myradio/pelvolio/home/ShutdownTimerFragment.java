/*
 * Lets the user pick a sleep timer of 15, 30, 45 or 60 minutes and shows the time left.
 * CountDownManager holds the countdown as a shared instance, so onCreateView reads its total and
 * remaining seconds to restore the checked option and the text. A local Handler re-posts itself
 * every second while time remains, and each tick reads the manager again. Cancel and the finish
 * callback both clear the choice, stop the ticks and hide the cancel view.
 */
package com.beltevel.myradio.pelvolio.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.util.CountDownManager;
import com.beltevel.myradio.pelvolio.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时关闭
 */
public class ShutdownTimerFragment extends Fragment {

    public static final String TAG = ShutdownTimerFragment.class.getSimpleName();
    // Constant
    private static int[] TIMER_SECONDS = new int[]{15 * 60, 30 * 60, 45 * 60,
            60 * 60};
    /**
     * Parallel to TIMER_SECONDS: the button at index i starts the duration at index i.
     */
    private static int[] RADIO_IDS = new int[]{R.id.radio_15, R.id.radio_30,
            R.id.radio_45, R.id.radio_60};
    // Data
    private CountDownManager timerManager;
    // UI
    private List<RadioButton> radioButtons = new ArrayList<RadioButton>();
    private View cancelView;
    private TextView countdownText;
    // Variable
    private int selectedIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        timerManager = CountDownManager.getInstance(getActivity());

        View v = inflater.inflate(R.layout.fragment_shutdown_timer, null);
        v.findViewById(R.id.img_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        getActivity().onBackPressed();
                    }
                });

        countdownText = (TextView) v.findViewById(R.id.tv_timer);
        // Fields outlive a recreated view, so the list and index are reset; otherwise the buttons
        // of an old view would pile up ahead of the new ones.
        radioButtons.clear();
        selectedIndex = -1;
        for (int i = 0; i < RADIO_IDS.length; i++) {

            radioButtons.add((RadioButton) v.findViewById(RADIO_IDS[i]));
            radioButtons.get(i).setOnClickListener(radioClickListener);
        }
        cancelView = v.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                clearSelection();
                stopCountdown();
                // Local ticks stop first, then the shared countdown is reset.
                timerManager.reset();
                cancelView.setVisibility(View.GONE);
            }
        });

        timerManager.addListener(timerListener);
        // Restores the text from a running countdown; a positive value also starts the tick loop.
        updateCountdown(timerManager.getRemainingSeconds());

        // A total not found in TIMER_SECONDS, such as 0, leaves no option checked and hides
        // cancel.
        showTimer(timerManager.getTotalSeconds());

        return v;
    }

    /**
     * Linear search returning the option index, e.g. 1800 returns 1, or -1 when no option matches.
     */
    private int findTimerIndex(int seconds) {

        for (int i = 0; i < TIMER_SECONDS.length; i++) {

            if (TIMER_SECONDS[i] == seconds) {
                return i;
            }
        }
        return -1;
    }

    private void showTimer(long setting) {

        int index = findTimerIndex((int) setting);
        selectRadio(index);
        if (index == -1) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setVisibility(View.VISIBLE);
        }
    }

    private void clearSelection() {

        if (selectedIndex != -1) {

            radioButtons.get(selectedIndex).setChecked(false);
            selectedIndex = -1;
        }
    }

    /**
     * Returns true only when a valid index other than the current one gets checked. Clicking the
     * option already checked returns false, so the running timer is not restarted; a negative
     * index changes nothing.
     */
    private boolean selectRadio(int index) {

        boolean changed = false;
        if (index >= 0
                && index != selectedIndex) {

            if (selectedIndex != -1) {

                radioButtons.get(selectedIndex).setChecked(false);
            }
            if (index != -1) {
                radioButtons.get(index).setChecked(true);
            }
            selectedIndex = index;
            changed = true;
        }

        return changed;
    }

    private CountDownManager.Listener timerListener = new CountDownManager.Listener() {

        @Override
        public void onFinish() {

            // When the countdown finishes, ticks stop and the default text returns. The checked
            // option is cleared and cancel is hidden.
            stopCountdown();
            clearSelection();
            cancelView.setVisibility(View.GONE);
        }

        @Override
        public void onStart() {

        }
    };

    private View.OnClickListener radioClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            for (int i = 0; i < RADIO_IDS.length; i++) {

                if (RADIO_IDS[i] == v.getId()) {

                    boolean ret = selectRadio(i);
                    if (ret) {

                        /* Change setting timer */
                        int settingTimer = (int) TIMER_SECONDS[i];
                        // Starts one second below the option: 15 minutes gives 900 − 1 = 899
                        // seconds.
                        int remainTimer = settingTimer - 1;
                        timerManager.start(remainTimer);

                        // Also schedules the first tick of the display loop.
                        updateCountdown(remainTimer);

                        /* Show cancel view */
                        cancelView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Message 0 is the tick; each one calls updateCountdown, which posts the next, until the time
     * left reaches 0 or stopCountdown removes pending ticks.
     */
    private Handler tickHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    updateCountdown(timerManager.getRemainingSeconds());
                    break;
            }
        }
    };

    private void updateCountdown(long remainingSeconds) {

        // At zero or below, the default text returns and no further tick is posted, which ends the
        // loop.
        if (remainingSeconds <= 0) {

            countdownText.setText(R.string.timer_default_text);
        } else {

            countdownText
                    .setText(formatTime(remainingSeconds * 1000));
        }
        if (remainingSeconds > 0) {

            tickHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void stopCountdown() {

        tickHandler.removeMessages(0);
        countdownText.setText(R.string.timer_default_text);
    }

    private String formatTime(long milliseconds) {

        return TimeUtils.formatTime(milliseconds, "-mm:ss");
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Stops the ticks and unregisters the listener, so a later finish callback does not reach
        // this destroyed fragment.
        stopCountdown();
        timerManager.removeListener(timerListener);
    }
}
