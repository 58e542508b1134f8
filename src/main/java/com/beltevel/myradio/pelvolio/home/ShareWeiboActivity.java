/*
 * Lets the user write a Weibo post, optionally with an image URL and a trailing default text taken
 * from the launching Intent, and sends it through the Sina Weibo SDK. onCreate reads the stored
 * access token and the extras, derives the character limit from the GBK byte size of the default
 * text, and installs a watcher that counts and truncates input. Tapping send posts at once when a
 * valid token is held; otherwise it runs WeiboAuthActivity first and posts from onActivityResult.
 * The follow checkbox is mirrored into UserSetting and, when checked, a follow request goes out
 * with each post.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.util.StringUtils;
import com.beltevel.myradio.pelvolio.weibo.WeiboAuthActivity;
import com.beltevel.myradio.pelvolio.weibo.AccessTokenKeeper;
import com.beltevel.myradio.user.UserSetting;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分享微博
 */
public class ShareWeiboActivity extends Activity implements OnClickListener {
  private static final Logger LOGGER = LoggerFactory.getLogger(ShareWeiboActivity.class);
  public static final String TAG = ShareWeiboActivity.class.getSimpleName();
  private EditText contentEdit;
  private TextView shareCountText;
  private CheckBox followCheckBox;
  private String imageUrl;
  private Oauth2AccessToken accessToken;
  /**
   * Limit shown to the user, counted in two-byte GBK units; stays 140 when there is no default
   * text and is otherwise recomputed in onCreate.
   */
  private int maxLength = 140;
  private String overflowTip;
  private String defaultText;
  /**
   * GBK byte size of defaultText; stays 0 when it is empty or the encoding is unavailable.
   */
  private int defaultTextBytes = 0;
  private int normalColor;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_share_weibo);
    View share = findViewById(R.id.tv_send);
    share.setOnClickListener(this);
    View cancel = findViewById(R.id.tv_cancel);
    cancel.setOnClickListener(this);

    overflowTip = getResources().getString(R.string.weibo_length_overflow);

    followCheckBox = (CheckBox) findViewById(R.id.check_box);
    followCheckBox.setChecked(UserSetting.isFollowSina(this));
    followCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        UserSetting.setFollowSina(ShareWeiboActivity.this, isChecked);
      }
    });

    final Intent intent = getIntent();
    accessToken = AccessTokenKeeper.readToken(this);
    imageUrl = intent.getStringExtra("imageUrl");
    defaultText = intent.getStringExtra("default_text");
    if (defaultText == null) {
      defaultText = "";
    }
    shareCountText = (TextView) findViewById(R.id.tv_share_count);
    normalColor = getResources().getColor(R.color.setting_logout_default2);

    contentEdit = (EditText) findViewById(R.id.edit_share_content);
    LOGGER.info("musicUrl= {}", defaultText);

    // 默认文本占用的长度
    if (!StringUtils.isEmpty(defaultText)) {
      try {
        defaultTextBytes = defaultText.getBytes("GBK").length;
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      // Counts 280 GBK bytes as 140 units: the default text and its separator space are
      // subtracted, then the rest is halved. Example: a 3-byte default text gives (280 - 3 - 1) /
      // 2 = 138.
      maxLength = (280 - defaultTextBytes - " ".length()) / 2;
    }
    shareCountText.setText("0/" + maxLength);
    contentEdit.addTextChangedListener(new TextWatcher() {
      // Time of the last overflow toast, so repeated truncations show it at most once every 3000
      // ms.
      long lastToastTime;

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        String share = contentEdit.getText().toString();
        int currentLength = 0;
        try {
          currentLength = share.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        // The shown count is bytes halved with integer division, so 10 Chinese characters (20 GBK
        // bytes) read as 10, while 3 ASCII characters read as 1.
        shareCountText.setText(currentLength / 2 + "/" + maxLength);
        // Overflow is measured against the bytes left after the default text and its
        // separator space.
        int budget = 280 - defaultTextBytes - (StringUtils.isEmpty(defaultText) ? 0 : " ".length());
        if (currentLength > budget) {

          try {
            // Cuts the GBK bytes at the budget and decodes them; a cut through a two-byte
            // character leaves a last character that differs from the original at the same index,
            // and the check below drops it.
            String newShare = new String(share.getBytes("GBK"), 0, budget, "GBK");
            int newShareLastCharIndex = newShare.length() - 1;
            // 如果设置新字符串后光标的位置刚好是一个汉字的第一个字符,
            // 则去掉这个汉字（避免出现乱码）
            if (newShare.charAt(newShareLastCharIndex) != (share.charAt(newShareLastCharIndex))) {
              newShare = newShare.substring(0, newShareLastCharIndex);
            }
            LOGGER.info("newShare {}", newShare);
            // setText calls this watcher again with the shortened text before the rest of this
            // branch runs, so the red colour set below is applied after the nested call has set
            // its own colour.
            contentEdit.setText(newShare);
            contentEdit.setSelection(newShare.length());
            if (System.currentTimeMillis() - lastToastTime > 3000) {
              String toastTip = String.format(overflowTip, maxLength);
              Toast.makeText(ShareWeiboActivity.this, toastTip, Toast.LENGTH_SHORT).show();
              lastToastTime = System.currentTimeMillis();
            }
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
          shareCountText.setTextColor(Color.RED);
        } else {
          shareCountText.setTextColor(normalColor);
        }

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    // Registered here and removed in onDestroy, so ActivityStack holds this instance only while it
    // lives.
    ActivityStack.getInstance().push(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ActivityStack.getInstance().remove(this);
  }

  /**
   * Joins the typed text and defaultText with one space only when the typed text is non-empty:
   * "hi" and "song" give "hi song", and empty input posts defaultText alone. Posts with the image
   * URL when one was passed, otherwise as text only. The activity finishes only when the post
   * succeeds; a failure just shows a toast and leaves the editor open.
   */
  private void sendWeibo() {
    LOGGER.info("share_btn send is selected");

    String shareContent = contentEdit.getText().toString().trim();
    String seperator;
    if (TextUtils.isEmpty(shareContent)) {
      seperator = "";
    } else {
      seperator = " ";
    }

    StatusesAPI statusesAPI = new StatusesAPI(accessToken);

    if (!TextUtils.isEmpty(imageUrl)) {
      LOGGER.info("share weibo with image !!!");
      statusesAPI.uploadUrlText((shareContent + seperator + defaultText).trim(), imageUrl, "",
          "", "", new RequestListener() {
            @Override
            public void onComplete(String response) {
              LOGGER.info("onComplete------------- {}", response);
              Toast.makeText(ShareWeiboActivity.this, R.string.share_success, Toast.LENGTH_SHORT)
                  .show();
              finish();
            }

            @Override
            public void onWeiboException(WeiboException exception) {
              LOGGER.info("onWeiboException------------- {}", exception);
              Toast.makeText(ShareWeiboActivity.this, R.string.share_failure, Toast.LENGTH_SHORT)
                  .show();
            }
          });
    } else {
      LOGGER.info("share weibo with no image !!!");
      statusesAPI.update((shareContent + seperator + defaultText).trim(), "", "",
          new RequestListener() {
            @Override
            public void onComplete(String response) {
              LOGGER.info("onComplete------------- {}", response);
              Toast.makeText(ShareWeiboActivity.this, R.string.share_success, Toast.LENGTH_SHORT)
                  .show();
              finish();
            }

            @Override
            public void onWeiboException(WeiboException exception) {
              LOGGER.info("onWeiboException------------- {}", exception);
              Toast.makeText(ShareWeiboActivity.this, R.string.share_failure, Toast.LENGTH_SHORT)
                  .show();
            }
          });
    }

    // The follow request is issued right after the post request without waiting for its outcome,
    // and its result is only logged on failure.
    if (followCheckBox.isChecked() && accessToken != null && accessToken.isSessionValid()) {
      LOGGER.info("weibo>>> createFriendShip()");
      FriendshipsAPI api = new FriendshipsAPI(accessToken);
      api.create(3733004301l, null, new RequestListener() {

        @Override
        public void onComplete(String s) {

        }

        @Override
        public void onWeiboException(WeiboException e) {
          LOGGER.info("error follow exampleradio {}", e.getMessage());
        }

      });
    }
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {

      case R.id.tv_send:
        // With no token or an expired one, a new one is obtained through WeiboAuthActivity and
        // onActivityResult sends the post, instead of sending now.
        if ((accessToken == null) || (!accessToken.isSessionValid())) {
          Intent intent = new Intent(this, WeiboAuthActivity.class);
          intent.putExtra("return_result", true);
          startActivityForResult(intent, 0);
          return;

        }
        sendWeibo();
        break;
      case R.id.tv_cancel:
        LOGGER.info("share_btn cancel is selected");
        finish();
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    LOGGER.info("Activity Result =  {}", resultCode);
    // Any OK result, whatever the requestCode, rereads the token that AccessTokenKeeper holds and
    // posts; any other result counts as a failed share.
    if (resultCode == RESULT_OK) {
      accessToken = AccessTokenKeeper.readToken(this);
      sendWeibo();
    } else {
      Toast.makeText(this, R.string.share_failure, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }
}
