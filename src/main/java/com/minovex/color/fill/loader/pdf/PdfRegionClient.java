/*
 * Decodes PDF regions by handing rendering to a bound IDrawService. initSize must succeed first:
 * it binds the service, polls until the binder arrives, asks the service to load the file and
 * returns the scaled page size. Only after that do getRegion and getBitmap return bitmaps. Region
 * bitmaps come back over the binder directly or, failing that, as an encoded image read from a
 * file descriptor. release unbinds and resets the fields so that initSize can start over.
 */
package com.minovex.color.fill.loader.pdf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.minovex.color.fill.IDrawService;
import com.minovex.color.fill.view.gestures.decoder.RegionDecoder;
import com.debug.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PdfRegionClient implements RegionDecoder {

	private volatile boolean ready = false;
	private File pdfFile;
	private float scale;
	/**
	 * Declared volatile because the connection callback writes it on one thread while
	 * waitForService polls it on another.
	 */
	volatile IDrawService drawService;
	boolean bound;
	ServiceConnection connection;
	Context context;

	public PdfRegionClient(File pdfFile, float scale) {
		this.pdfFile = pdfFile;
		this.scale = scale;
	}

	private void bindDrawService(Context context) {
		Logger.log("[kmr] pdfRegionClient bindService begin.....");
		Intent intent = new Intent();
		intent.setClassName(context, "com.minovex.service.DrawService");
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Logger.log("[kmr] drawService onServiceConnected!");
				drawService = IDrawService.Stub.asInterface(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				drawService = null;
			}
		};
		// bound only means the bind request was accepted; drawService is set later, in
		// onServiceConnected.
		bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}


	/**
	 * ServiceConnection callbacks arrive on the main thread, so this poll can only see drawService
	 * when it runs on another thread. With waitTime 3000 it sleeps in 20 ms steps for time 3000,
	 * 2980 … 0, at most 151 times; an interrupt is printed and the loop goes on.
	 */
	private boolean waitForService(Context context, int waitTime) {
		bindDrawService(context);
		if (!bound) {
			return false;
		}
		int time = waitTime;
		while (time >= 0 && drawService == null) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			time -= 20;
		}
		return drawService != null ? true : false;
	}

	@Override
	public Point initSize(Context ctx, Uri uri) {
		if (!ready) {
			this.context = ctx;
			if (!waitForService(ctx, 3000)) {
				release();
				return null;
			}

			try {
				// The scale is truncated for the service call, so 1.5 is sent as 1, while the page
				// size below uses the full float.
				ready = drawService.loadPdf(pdfFile.getAbsolutePath(), (int) scale);
			} catch (Exception e) {
				Logger.error("[kmr] pdfRegionClient loadPdfFromFile exception :" + e.toString());
				release();
				return null;
			}
			if (!ready) {
				release();
				return null;
			}
		}


		try {
			if (ready) {
				int w = (int) (drawService.getPageWidth() * scale + 0.5f);
				int h = (int) (drawService.getPageHeight() * scale + 0.5f);

				return new Point(w, h);
			}
		} catch (Exception e) {
			Logger.error("[kmr] pdfRegionClient init error :" + e.toString());
		}
		return null;
	}

	/**
	 * Tries the direct bitmap first; a null result or any exception, including one from a cleared
	 * drawService, falls through to the file-descriptor path.
	 */
	private Bitmap decodeRegion(Rect region, int inSampleSize) {

		try {
			System.currentTimeMillis();
			Bitmap regionBitmap = drawService.renderRegion(region, inSampleSize);
			if (regionBitmap != null) {
				return regionBitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return decodeRegionFromFile(region, inSampleSize);
	}

	private Bitmap decodeRegionFromFile(Rect region, int inSampleSize) {
		try {
			long t1 = System.currentTimeMillis();

			ParcelFileDescriptor parcelFileDescriptor = drawService.renderRegionToFile(region, inSampleSize);

			if (parcelFileDescriptor == null) {
				return null;
			}
			// The whole stream is buffered in memory before decoding, and both the stream and the
			// descriptor are closed even if reading fails.
			FileInputStream fs2 = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int readLen;
			try {
				while ((readLen = fs2.read(buffer)) != -1) {
					bos.write(buffer, 0, readLen);
				}
			} finally {
				fs2.close();
				try {
					parcelFileDescriptor.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			byte[] bytes = bos.toByteArray();
			bos.close();
			Bitmap regionBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (regionBitmap == null) {
				return null;
			}
			Logger.log("[kmr] pdf decodeFromServerFile bitmap ok, w = " + regionBitmap.getWidth() +
					", h = " + regionBitmap.getHeight() + ", takes time " + (System.currentTimeMillis() - t1));
			return regionBitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	@Override
	public Bitmap getRegion(Rect rect, int sampleSize) {
		if (!ready) return null;
		return decodeRegion(rect, sampleSize);
	}

	public Bitmap getBitmap(int scale, int sampleSize) {
		if (!ready) return null;
		try {
			return drawService.renderBitmap(scale, sampleSize);
		} catch (Exception e) {
			Logger.error("[kmr] pdfRegionClient getBitmap exception :" + e.toString());
		}
		return null;
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public void release() {

		Logger.log("[kmr] pdfRegionClientDecoder recycle! bindOK = " + bound + ", ctx = " + context);
		// ready is cleared first, so getRegion and getBitmap return null from here on; errors from
		// unbinding are ignored.
		ready = false;
		if (connection != null && bound) {
			try {
				context.unbindService(connection);
			} catch (Exception e) {
				//ignore
			}
		}

		drawService = null;
		connection = null;
		context = null;
		bound = false;
	}
}
