/*
 * Loads network images into ImageViews through xUtils, using one shared instance that is created
 * on first use. Its options show default_picture while an image loads and when loading fails.
 */
package com.brabedor.znaer.utils;

import android.content.Context;
import android.widget.ImageView;

import com.brabedor.znaerpub.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 加载网络图片到ImageView（xUtils的图片管理）
 */
public class ImageLoaderOperate {

    private static ImageLoaderOperate instance;
    private final ImageOptions options;

    private ImageLoaderOperate() {
        options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.default_picture)
                .setFailureDrawableId(R.drawable.default_picture)
                .build();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ImageLoaderOperate getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderOperate();
        }
        return instance;
    }

    public void loadImage(String url, ImageView imageView) {
        x.image().bind(imageView, url, options);
    }
}
