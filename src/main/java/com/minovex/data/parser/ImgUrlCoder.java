/*
 * Rewrites the image addresses of an ImgEntity so that each carries a size placeholder path right
 * after the host.
 */
package com.minovex.data.parser;

import android.text.TextUtils;

import com.minovex.data.db.entities.ImgEntity;

public class ImgUrlCoder {

    public static void encodeImages(ImgEntity entity) {
        if (entity == null) return;
        String origin = entity.getOrigin();
        // A null origin is left as it is, but a non-null origin that cannot be encoded becomes
        // null once encode logs it.
        if (origin != null) {
            entity.setOrigin(encode(origin));
        }
        String extraImg = entity.getExtraImg();
        if (!TextUtils.isEmpty(extraImg)) {
            entity.setExtraImg(encode(extraImg));
        }
    }


    public static String encode(String original) {
        //这里需要处理size占位符
        String url = insertSizePlaceholder(original);
        if (url == null) {
            com.debug.log.Logger.error("ImgUrlCoder", "bad origin " + original);
            return null;
        }
        return url;
    }

    /**
     * 在url中插入占位符  imageView/{size}/{size}; a url that has it already is returned as it is,
     * so encoding an entity again (each ImgEntityDecoder.decodeEntity does) keeps its url.
     */
    private static String insertSizePlaceholder(String url) {
        if (TextUtils.isEmpty(url)) return null;
        if (url.contains("imageView/{size}/{size}/")) return url;
        StringBuilder sb = new StringBuilder(url);
        int len = url.length();
        int count = 0;
        int insertPos = -1;
        for (int i = 0; i < len; i++) {
            if (sb.charAt(i) == '/') {
                if (count == 2) {
                    insertPos = i;
                    break;
                }
                count++;
            }
        }
        if (insertPos < 0) return null;
        insertPos = insertPos + 1;
        sb.insert(insertPos, "imageView/{size}/{size}/");
        return sb.toString();
    }
}
