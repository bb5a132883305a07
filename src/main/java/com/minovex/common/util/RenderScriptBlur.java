package com.minovex.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Simple utility class for performing Renderscript blurs
 */
public class RenderScriptBlur {

    /**
     * Perform a renderscript blur on the given Bitmap. Note that
     * this will modify the original Bitmap in-place! Make a copy
     * before this method if you want to keep the original Bitmap.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int blurRadius) throws RSRuntimeException {
        RenderScript renderScript = null;
        ScriptIntrinsicBlur blur = null;
        Allocation inAlloc = null;
        Allocation outAlloc = null;
        try {
            renderScript = RenderScript.create(context);
            renderScript.setMessageHandler(new RenderScript.RSMessageHandler());
            // The input allocation is backed by the bitmap. The output allocation has the same
            // type, so copyTo can write the result back into that same bitmap.
            inAlloc = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            outAlloc = Allocation.createTyped(renderScript, inAlloc.getType());
            blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blur.setInput(inAlloc);
            // ScriptIntrinsicBlur accepts a radius in (0, 25]; outside that it throws, and finally
            // still releases everything.
            blur.setRadius(blurRadius);
            blur.forEach(outAlloc);
            outAlloc.copyTo(bitmap);
        } finally {
            // Objects made from the context are destroyed first and the context itself last.
            if (renderScript != null) {
                if (outAlloc != null) {
                    outAlloc.destroy();
                }
                if (inAlloc != null) {
                    inAlloc.destroy();
                }
                if (blur != null) {
                    blur.destroy();
                }
                renderScript.destroy();
            }
        }

        // This is the same instance that was passed in, now blurred.
        return bitmap;
    }
}
