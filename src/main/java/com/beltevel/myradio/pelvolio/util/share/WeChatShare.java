/*
 * Sends music, image, webpage or text messages to WeChat through the SDK's IWXAPI, aimed at either
 * a chat session or the timeline chosen at construction. Every share method first calls
 * checkAvailability, which tests the target, install state, registration and API support, and
 * builds and sends a SendMessageToWX.Req only when that returns SUCCESS. shareMusicWithResult and
 * shareImage hand the outcome back as a ShareResult, while shareMusic reports failures itself with
 * toasts and picks the richest media object its inputs allow. The api handle, target and context
 * are fixed per instance and shared by all methods.
 */
package com.beltevel.myradio.pelvolio.util.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

class WeChatShare implements ShareChannel {
    /**
     * The same id is used to create the api in the constructor and to register it in
     * checkAvailability.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Created once in the constructor; registration is repeated on every availability check rather
     * than done here.
     */
    private IWXAPI wxApi;
    private ShareAPI.ShareTarget target;
    private Context context;


    /**
     * The third createWXAPI argument turns on the SDK's signature check; target fixes the scene
     * for every later share from this instance.
     */
    public WeChatShare(Context context, ShareAPI.ShareTarget target) {
        this.target = target;
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
    }


    @Override
    public ShareAPI.ShareResult shareMusicWithResult(String musicUrl, String url, String imageUrl, String title,
                                                     String content) {
        // Any non-SUCCESS result is returned unchanged, so the caller sees why nothing was sent.
        ShareAPI.ShareResult result = checkAvailability();
        if (result != ShareAPI.ShareResult.SUCCESS) return result;

        WXMusicObject music = new WXMusicObject();
        // The playable stream goes in musicDataUrl and the page address in musicUrl.
        music.musicDataUrl = musicUrl;
        music.musicUrl = url;

        WXMediaMessage msg = new WXMediaMessage(music);
        msg.title = title;
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("music");
        req.message = msg;
        // Any target other than the session goes to the timeline; checkAvailability has already
        // limited targets to those two.
        req.scene = target == ShareAPI.ShareTarget.WECHAT_SESSION ? SendMessageToWX.Req.WXSceneSession :
                SendMessageToWX.Req.WXSceneTimeline;

        // 调用api接口发送数据到微信
        boolean success = wxApi.sendReq(req);

        // A false from sendReq is reported as ERR_INCORRECT_DATA; this only tells whether the
        // request was handed off, not what WeChat later did with it.
        return success ? ShareAPI.ShareResult.SUCCESS : ShareAPI.ShareResult.ERR_INCORRECT_DATA;
    }

    @Override
    public ShareAPI.ShareResult shareImage(String uri, String title,
                                           String content) {
        ShareAPI.ShareResult result = checkAvailability();
        if (result != ShareAPI.ShareResult.SUCCESS) return result;

        WXImageObject imageObject = new WXImageObject();
        if (uri.startsWith("http://") || uri.startsWith("https://")) imageObject.imageUrl = uri;
        else imageObject.imagePath = uri;

        WXMediaMessage msg = new WXMediaMessage(imageObject);
        msg.title = title;
        msg.description = content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("image");
        req.message = msg;
        req.scene = target == ShareAPI.ShareTarget.WECHAT_SESSION ? SendMessageToWX.Req.WXSceneSession :
                SendMessageToWX.Req.WXSceneTimeline;

        // 调用api接口发送数据到微信
        boolean success = wxApi.sendReq(req);
        return success ? ShareAPI.ShareResult.SUCCESS : ShareAPI.ShareResult.ERR_INCORRECT_DATA;
    }

    /**
     * Checks run in order and stop at the first failure: an unsupported target gives
     * ERR_NOT_SUPPORTED, a missing app ERR_NOT_INSTALLED, a failed registration ERR_UNKNOWN, and a
     * too-low API level (timeline only) or an unsupported installed version ERR_NOT_SUPPORTED.
     */
    private ShareAPI.ShareResult checkAvailability() {
        if (target != ShareAPI.ShareTarget.WECHAT_SESSION
                && target != ShareAPI.ShareTarget.WECHAT_TIMELINE) {
            return ShareAPI.ShareResult.ERR_NOT_SUPPORTED;
        }

        if (!wxApi.isWXAppInstalled()) return ShareAPI.ShareResult.ERR_NOT_INSTALLED;
        // Registering here means every share re-registers the app id just before sending.
        if (wxApi.registerApp(WX_APP_ID)) {
            if (target == ShareAPI.ShareTarget.WECHAT_TIMELINE) {
                int wxSupportAPI = wxApi.getWXAppSupportAPI();

                // timeline sharing needs a newer WeChat API level
                if (wxSupportAPI < 553779201) return ShareAPI.ShareResult.ERR_NOT_SUPPORTED;
            }

            if (!wxApi.isWXAppSupportAPI()) {
                return ShareAPI.ShareResult.ERR_NOT_SUPPORTED;
            }
        } else {
            return ShareAPI.ShareResult.ERR_UNKNOWN;
        }

        return ShareAPI.ShareResult.SUCCESS;
    }

    /**
     * Builds a request id from the prefix plus the current millisecond clock, e.g. "image" at 1234
     * ms gives "image1234"; a null prefix yields the bare number, and two ids made in the same
     * millisecond with the same prefix are equal.
     */
    private String createTransactionId(String transactionPrefix) {
        return transactionPrefix == null ? String.valueOf(System.currentTimeMillis()) :
                transactionPrefix + System.currentTimeMillis();
    }

    /**
     * Fire-and-forget variant: failures become toasts, the return value of sendReq is dropped, and
     * ERR_UNKNOWN shows nothing and sends nothing.
     */
    @Override
    public void shareMusic(String musicUrl, String url, String imageUrl, Bitmap thumbImage, String title, String content) {
        ShareAPI.ShareResult result = checkAvailability();
        if (result == ShareAPI.ShareResult.ERR_NOT_INSTALLED) {
            // Without a context no toast can be shown, so the method stops here.
            if (context == null) return;
            ToastUtil.showToast(context, R.string.wechat_not_installed, Toast.LENGTH_SHORT);
        }
        if (result == ShareAPI.ShareResult.ERR_NOT_SUPPORTED) {
            if (context == null) return;
            ToastUtil.showToast(context, R.string.wechat_version_is_too_old, Toast.LENGTH_SHORT);
        }
        if (result == ShareAPI.ShareResult.SUCCESS) {
            WXMediaMessage.IMediaObject mediaObject;
            // Picks one media object by priority: a non-empty musicUrl wins, then url as a
            // webpage, then imageUrl as an image, and otherwise an empty text object.
            if (musicUrl != null && !TextUtils.isEmpty(musicUrl)) {
                WXMusicObject music = new WXMusicObject();
                music.musicUrl = url;
                music.musicDataUrl = musicUrl;
                mediaObject = music;
            } else if (url != null && !TextUtils.isEmpty(url)) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                mediaObject = webpage;
            } else if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                WXImageObject imageObject = new WXImageObject();
                // Unlike shareImage, this scheme test matches "http:" and "https:" without the
                // slashes.
                if (imageUrl.startsWith("http:") || imageUrl.startsWith("https:")) imageObject.imageUrl = imageUrl;
                else imageObject.imagePath = imageUrl;
                mediaObject = imageObject;
            } else {
                mediaObject = new WXTextObject();
            }

            WXMediaMessage msg = new WXMediaMessage(mediaObject);

            // Timeline posts carry title and content joined by a newline, e.g. "Song" and "Artist"
            // become "Song\nArtist"; session posts keep the plain title.
            if (target == ShareAPI.ShareTarget.WECHAT_TIMELINE) {
                msg.title = title + "\n" + content;
            } else {
                msg.title = title;
            }
            msg.description = content;
            // The thumbnail bitmap is passed to the SDK as given, with no resizing here.
            msg.setThumbImage(thumbImage);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransactionId("");
            req.message = msg;
            req.scene = target == ShareAPI.ShareTarget.WECHAT_SESSION ? SendMessageToWX.Req.WXSceneSession :
                    SendMessageToWX.Req.WXSceneTimeline;

            // 调用api接口发送数据到微信
            wxApi.sendReq(req);
        }
    }
}
