/*
 * Contract for a source that serves bundled image data by id, gated by an on/off switch.
 */
package com.minovex.data.local;

import android.content.Context;
import android.net.Uri;

import com.minovex.data.model.ImageInfo;

/**
 * 本地数据源
 */
public interface LocalDataSource {

    static Uri assetUri(String id) {
        return Uri.parse(String.format("file:///android_asset/%s/%s/png", "locald", id));
    }

    void init(Context context);

    /**
     * 本地数据优先使能
     */
    void setEnabled(boolean enabled);

    /**
     * 是否包含
     */
    boolean contains(String id);

    /**
     * 加载数据
     */
    ImageInfo load(String id);

}
