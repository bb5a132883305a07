/*
 * Renders a PDF-backed region source into a bitmap of the given size on an AsyncTask background
 * thread. It saves the bitmap as the image's foreground PNG and hands the boolean outcome to a
 * callback on the main thread.
 */
package com.minovex.business.color.draw;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.color.fill.loader.pdf.PdfRegionClient;
import com.minovex.common.util.CloseUtils;
import com.minovex.crash.CrashReporter;

public class SavePdfToPngTask extends AsyncTask<Void, Void, Boolean> {

    private final PdfRegionClient bitmapSource;
    private final String imgId;
    private final int[] size;
    private ResultCallback callback;

    SavePdfToPngTask(String imgId, int[] size, PdfRegionClient bitmapSource, ResultCallback callback) {
        this.bitmapSource = bitmapSource;
        this.imgId = imgId;
        this.size = size;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return saveBitmapToPng(voids);
    }

    protected Boolean saveBitmapToPng(Void... voids) {
        // Returns false without rendering when the source is not ready; size holds width then
        // height, and a null bitmap also yields false.
        if (!bitmapSource.isReady()) {
            return false;
        }

        Bitmap bitmap = bitmapSource.getBitmap(size[0], size[1]);
        if (bitmap != null) {
            CloseUtils.saveBitmap(bitmap, ColorCachePaths.foregFile(imgId));
            CrashReporter.addEvent("SavePdfToPngTask: " + imgId + " end....");
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        notifyResult(aBoolean);
    }

    protected void notifyResult(Boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Dropping the callback on cancel means no result is delivered, even if notifyResult is called
     * afterwards.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback = null;
    }

    interface ResultCallback {
        void onResult(boolean result);
    }
}
