package com.minovex.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.minovex.business.color.cache.ColorCachePaths;

import java.io.File;

/**
 * Builds the quote card: the finished picture on top, the quote centred below it and, when
 * given, the user's avatar as a circle under the quote, all on white.
 */
public class ImageComposer {

    private static final int TEXT_COLOR = 0xFF333333;

    /**
     * Composes the card for the picture imageId (its cached thumbnail) and quote. avatar may be
     * null, and is only read. Returns null when the thumbnail is missing or cannot be decoded.
     * Sizes follow the picture width W: padding W/16, text W/22, avatar W/8.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap compose(String imageId, String quote, Bitmap avatar) {
        if (TextUtils.isEmpty(imageId)) {
            return null;
        }
        File thumbFile = ColorCachePaths.resolveThumbFile(imageId);
        if (thumbFile == null || !thumbFile.exists()) {
            return null;
        }
        Bitmap picture = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
        if (picture == null) {
            return null;
        }

        int width = picture.getWidth();
        int padding = Math.max(1, width / 16);
        int textWidth = Math.max(1, width - padding * 2);
        boolean hasAvatar = avatar != null && !avatar.isRecycled();
        int avatarSize = hasAvatar ? Math.max(1, width / 8) : 0;

        StaticLayout textLayout = null;
        if (!TextUtils.isEmpty(quote)) {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(TEXT_COLOR);
            textPaint.setTextSize(Math.max(1, width / 22));
            textLayout = new StaticLayout(quote, textPaint, textWidth,
                    Layout.Alignment.ALIGN_CENTER, 1.2f, 0f, false);
        }

        int height = picture.getHeight() + padding;
        if (textLayout != null) {
            height += textLayout.getHeight() + padding;
        }
        if (hasAvatar) {
            height += avatarSize + padding;
        }

        Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(picture, 0, 0, bitmapPaint);
        int top = picture.getHeight() + padding;
        picture.recycle();

        if (textLayout != null) {
            canvas.save();
            canvas.translate(padding, top);
            textLayout.draw(canvas);
            canvas.restore();
            top += textLayout.getHeight() + padding;
        }

        if (hasAvatar) {
            drawCircle(canvas, avatar, (width - avatarSize) / 2f, top, avatarSize);
        }
        return card;
    }

    /**
     * Draws src scaled to cover a size x size square at (left, top), clipped to a circle.
     */
    private static void drawCircle(Canvas canvas, Bitmap src, float left, float top, int size) {
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = Math.max(size * 1.0f / src.getWidth(), size * 1.0f / src.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centre the covering image on the square, then move it to its place on the card.
        matrix.postTranslate(left + (size - src.getWidth() * scale) / 2f,
                top + (size - src.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(left + radius, top + radius, radius, paint);
    }
}
