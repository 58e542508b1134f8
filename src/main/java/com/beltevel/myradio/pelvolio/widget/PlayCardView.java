/*
 * Shows a card with one network image, inflated from layout_play_card into this layout. After
 * setPicUrl, loadImage first shows a default picture. It then prefers a copy in the local download
 * cache, and if there is none it falls back to a network request through the shared image loader.
 * getCachedBitmap returns a 100 by 100 thumbnail of what the image view currently draws.
 */
package com.beltevel.myradio.pelvolio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.download.DownloadUtils;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.pelvolio.util.BitmapCache2;
import com.beltevel.myradio.pelvolio.util.BitmapUtils;
import com.beltevel.myradio.pelvolio.util.FileUtils;
import com.beltevel.myradio.pelvolio.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 播放卡片
 * 
 */
public class PlayCardView extends RelativeLayout {
    private static final Logger LOG = LoggerFactory.getLogger(PlayCardView.class);

    /** 上下文 */
    private Context context;

    private LayoutInflater inflater;

    private View contentView;

    /** 图片展示形式 */
    @SuppressWarnings("unused")
    private int displayMode = 2;

    private RelativeLayout imageLayout;

    /** 图片地址 */
    private String picUrl;

    /** 卡片需要显示的图片 */
    private NetworkImageView cardImage;

    public PlayCardView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the layout's views directly to the card.
        contentView = inflater.inflate(R.layout.layout_play_card, this);
        imageLayout = (RelativeLayout)contentView.findViewById(R.id.layout_image);
        cardImage = (NetworkImageView)contentView.findViewById(R.id.img_card);
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void loadImage() {
        // 默认图
        cardImage.setImageBitmap(BitmapCache2.getInstance().getBitmap(R.drawable.ic_default_500_500,
            context));
        cardImage.setErrorImageResId(R.drawable.ic_default_500_500);

        // With an empty url, only the default picture shows.
        if (!StringUtils.isEmpty(picUrl)) {
            String localPath = DownloadUtils.getCachePath(picUrl);
            // 判断本地是否有
            if (FileUtils.fileExists(localPath)) {
                Bitmap bitmap = BitmapUtils.decodeFile(context, localPath, 500, 500);
                if (bitmap != null) {
                    // The view keeps the url, or its next layout would clear the picture. It then
                    // loads the same picture, and a failed request leaves the local one in place.
                    cardImage.setErrorImageResId(0);
                    cardImage.setImageUrl(picUrl, BitmapCache.getInstance(context).getImageLoader());
                    // The bitmap is set after the url, so the local picture replaces whatever
                    // setImageUrl put in the view at once.
                    cardImage.setImageBitmap(bitmap);
                    return;
                }
            }
            // 无，则请求网络
            cardImage.setImageUrl(picUrl, BitmapCache.getInstance(context).getImageLoader());
        }

    }

    public Bitmap getCachedBitmap() {
        try {
            // The drawing cache is on only for this capture and is turned off in finally, even if
            // extracting the thumbnail throws.
            cardImage.setDrawingCacheEnabled(true);
            return ThumbnailUtils.extractThumbnail(cardImage.getDrawingCache(), 100, 100);
        }
        finally {
            cardImage.setDrawingCacheEnabled(false);
        }
    }

}
