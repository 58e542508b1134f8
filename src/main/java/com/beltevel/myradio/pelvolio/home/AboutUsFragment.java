/*
 * Shows an about screen where every clickable view shares one listener that switches on the view
 * id. The actions are: open a mail composer, go back, follow an account through the Weibo SDK when
 * a stored OAuth token is valid, and copy the guest device id after repeated taps. onCreateView
 * inflates the layout and attaches the listener. The tap counter lives in the fragment instance,
 * so it starts again at zero whenever a new instance is created.
 */
package com.beltevel.myradio.pelvolio.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.util.ClipboardUtils;
import com.beltevel.myradio.pelvolio.weibo.AccessTokenKeeper;
import com.beltevel.myradio.user.UserManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;

public class AboutUsFragment extends Fragment {

    public static final String TAG = AboutUsFragment.class.getSimpleName();
    /**
     * Counts taps on the device-id view; only showDeviceId reads or changes it.
     */
    private int clickCount = 0;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_mail: {
                    // If no installed app accepts ACTION_SEND with the message/rfc822 type, the
                    // exception is caught and only its stack trace is printed; the user sees no
                    // message.
                    try {
                        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{"contact@support.example"});
                        emailIntent.setType("message/rfc822");
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case R.id.btn_back:
                case R.id.tv_got_it: {
                    // The back button and the got-it text both hand off to the activity's own back
                    // handling.
                    getActivity().onBackPressed();
                    break;
                }

                case R.id.tv_follow: {
                    // The follow request is sent only when a stored token exists and its session
                    // is still valid; otherwise a long toast asks the user to log in.
                    Oauth2AccessToken accessToken = AccessTokenKeeper.readToken(getActivity());
                    if (accessToken != null && accessToken.isSessionValid()) {
                        FriendshipsAPI api = new FriendshipsAPI(accessToken);
                        api.create(3733004301L, null, new RequestListener() {

                            @Override
                            public void onComplete(String response) {
                                // The SDK callback can arrive after the fragment has been
                                // detached, so the toast is shown only while getActivity() is not
                                // null.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.follow_succeed,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onWeiboException(WeiboException e) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.follow_error,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), R.string.please_log_in_first,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                }

                case R.id.view_udid: {
                    showDeviceId();
                    break;
                }

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_us, null);

        v.findViewById(R.id.tv_mail).setOnClickListener(clickListener);
        v.findViewById(R.id.btn_back).setOnClickListener(clickListener);
        v.findViewById(R.id.tv_got_it).setOnClickListener(clickListener);
        v.findViewById(R.id.tv_follow).setOnClickListener(clickListener);

        v.findViewById(R.id.view_udid).setOnClickListener(clickListener);

        return v;
    }

    // After enough taps, copies the device id to the clipboard
    private void showDeviceId() {
        // The first five taps only raise the counter, from 0 to 5. The sixth tap and every later
        // one copy the guest id, because the counter stops at 5. Trace: tap 1 moves it 0→1, tap 5
        // moves it 4→5, tap 6 copies.
        if (clickCount >= 5) {
            String udid = UserManager.getInstance(getActivity()).getGuestId(getActivity());
            ClipboardUtils.copyToClipboard(getActivity(), udid);
        } else {
            clickCount++;
        }
    }
}
