// Stand-in for the maker's crop library (com.wisesharksoftware.crop), written from its callers:
// crops the full-size input to what the TouchImageView shows under its frame and saves it as JPEG.
package com.wisesharksoftware.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropTask extends AsyncTask<Void, Void, Boolean> {

	private final String input;
	private final String output;
	// snapshot of the view state, taken on the main thread
	private final Matrix matrix;
	private final RectF frame;
	private final int shownW;
	private final int shownH;

	public CropTask(TouchImageView image, String input, String output) {
		this.input = input;
		this.output = output;
		matrix = image.getBitmapMatrix();
		frame = image.getFrame();
		shownW = image.getBitmapWidth();
		shownH = image.getBitmapHeight();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (input == null || output == null || shownW <= 0 || shownH <= 0 || frame.isEmpty()) {
			return false;
		}
		Bitmap full = null;
		Bitmap out = null;
		try {
			full = BitmapFactory.decodeFile(input);
			if (full == null) {
				return false;
			}
			// full-size bitmap -> shown bitmap -> view
			Matrix m = new Matrix(matrix);
			m.preScale(shownW / (float) full.getWidth(), shownH / (float) full.getHeight());

			// view pixels per full-size pixel (rotation/mirroring keep the length)
			float[] v = { 1, 0, 0, 1 };
			m.mapVectors(v);
			float scale = (float) (Math.hypot(v[0], v[1]) + Math.hypot(v[2], v[3])) / 2f;
			int outW = Math.max(1, Math.round(frame.width() / scale));
			int outH = Math.max(1, Math.round(frame.height() / scale));

			m.postTranslate(-frame.left, -frame.top);
			m.postScale(outW / frame.width(), outH / frame.height());

			out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(out);
			canvas.drawBitmap(full, m, new Paint(Paint.FILTER_BITMAP_FLAG));
			full.recycle();
			full = null;

			FileOutputStream fos = new FileOutputStream(output);
			try {
				return out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			return false;
		} catch (OutOfMemoryError e) {
			return false;
		} finally {
			if (full != null) {
				full.recycle();
			}
			if (out != null) {
				out.recycle();
			}
		}
	}
}
