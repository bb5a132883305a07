/*
 * Renders one page of a PDF file into an ARGB_8888 bitmap at a fixed scale; the uri passed to
 * decode is not used.
 */
package com.minovex.color.fill.loader.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.minovex.color.fill.view.gestures.decoder.BitmapDecoder;

import java.io.File;

public class PdfBitmapLoader implements BitmapDecoder {

	private File pdfFile;
	private float scale;
	private int pageIndex;

	public PdfBitmapLoader(int pageIndex, File pdfFile, float scale) {
		this.pdfFile = pdfFile;
		this.scale = scale;
		this.pageIndex = pageIndex;
	}

	@Override
	public Bitmap decode(Context ctx, Uri uri) throws Exception {

		// Nested finally blocks close the page, the renderer and the descriptor in reverse order
		// of opening, even when rendering throws.
		ParcelFileDescriptor pdfFD = ParcelFileDescriptor.open(pdfFile,
				ParcelFileDescriptor.MODE_READ_ONLY);
		try {
			PdfRenderer pdfRenderer = new PdfRenderer(pdfFD);
			try {
				PdfRenderer.Page page = pdfRenderer.openPage(pageIndex);
				try {
					// Sizes round half up: a page 301 points wide at scale 1.5 gives 451.5 + 0.5,
					// so the bitmap is 452 pixels wide.
					Bitmap bitmap = Bitmap.createBitmap(
							(int) (page.getWidth() * scale + 0.5),
							(int) (page.getHeight() * scale + 0.5f),
							Bitmap.Config.ARGB_8888);
					page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
					return bitmap;
				} finally {
					page.close();
				}
			} finally {
				pdfRenderer.close();
			}
		} finally {
			pdfFD.close();
		}
	}
}
