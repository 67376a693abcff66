// Stand-in for the maker's crop library (com.wisesharksoftware.crop), written from its callers:
// an ImageView showing a picture under a crop frame; drag moves it, pinch zooms it, and it can be
// rotated and mirrored. The view is expected to fill its Container (both share the same origin).
package com.wisesharksoftware.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	// maps the displayed (possibly subsampled) bitmap to view coordinates
	private final Matrix matrix = new Matrix();
	private final RectF frame = new RectF();
	private Bitmap bitmap;
	private float ratio = 1f;
	private int containerW;
	private int containerH;

	private int mode = NONE;
	private float lastX;
	private float lastY;
	private float lastDist;

	private final Paint dimPaint = new Paint();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		dimPaint.setColor(0x88000000);
		framePaint.setColor(0xffffffff);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2f);
	}

	public void setBitmap(String path, Container container, float ratio) {
		this.ratio = ratio > 0 ? ratio : 1f;
		containerW = container.getWidth();
		containerH = container.getHeight();
		if (containerW <= 0 || containerH <= 0) {
			return; // not laid out yet; called again from onContainerSizeChanged
		}
		release();
		bitmap = decode(path, Math.max(containerW, containerH));
		computeFrame();
		matrix.reset();
		if (bitmap != null) {
			// Center-crop the picture into the frame (not just fit it into the container),
			// so the frame is always fully covered and the crop never has empty area.
			float bw = bitmap.getWidth();
			float bh = bitmap.getHeight();
			float s = Math.max(frame.width() / bw, frame.height() / bh);
			matrix.postScale(s, s);
			matrix.postTranslate(frame.centerX() - bw * s / 2f, frame.centerY() - bh * s / 2f);
			bitmap.setDensity(Bitmap.DENSITY_NONE); // drawable size == bitmap size
			setImageBitmap(bitmap);
		}
		applyMatrix();
	}

	private static Bitmap decode(String path, int target) {
		if (path == null) {
			return null;
		}
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			if (o.outWidth <= 0 || o.outHeight <= 0) {
				return null;
			}
			int max = Math.max(o.outWidth, o.outHeight);
			int sample = 1;
			while (max / (sample * 2) >= target) {
				sample *= 2;
			}
			o = new BitmapFactory.Options();
			o.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, o);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	// largest rectangle with width/height == ratio inside the container, centered
	private void computeFrame() {
		float w = containerW;
		float h = w / ratio;
		if (h > containerH) {
			h = containerH;
			w = h * ratio;
		}
		float left = (containerW - w) / 2f;
		float top = (containerH - h) / 2f;
		frame.set(left, top, left + w, top + h);
	}

	public void rotate() {
		if (frame.isEmpty()) {
			return;
		}
		float oldH = frame.height();
		float cx = frame.centerX();
		float cy = frame.centerY();
		matrix.postRotate(90, cx, cy);
		ratio = 1f / ratio;
		computeFrame();
		// the turned old frame has the new frame's shape: scale it onto the new frame
		float k = frame.width() / oldH;
		matrix.postScale(k, k, cx, cy);
		matrix.postTranslate(frame.centerX() - cx, frame.centerY() - cy);
		applyMatrix();
	}

	public void rotateOnlyBitmap() {
		if (frame.isEmpty()) {
			return;
		}
		matrix.postRotate(90, frame.centerX(), frame.centerY());
		applyMatrix();
	}

	public void mirrorV() {
		if (frame.isEmpty()) {
			return;
		}
		matrix.postScale(1, -1, frame.centerX(), frame.centerY());
		applyMatrix();
	}

	public void mirrorH() {
		if (frame.isEmpty()) {
			return;
		}
		matrix.postScale(-1, 1, frame.centerX(), frame.centerY());
		applyMatrix();
	}

	public void release() {
		setImageDrawable(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	// snapshot helpers for CropTask
	Matrix getBitmapMatrix() {
		return new Matrix(matrix);
	}

	RectF getFrame() {
		return new RectF(frame);
	}

	int getBitmapWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	int getBitmapHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				lastDist = spacing(event);
				if (lastDist > 10f) {
					mode = ZOOM;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float x = event.getX();
				float y = event.getY();
				matrix.postTranslate(x - lastX, y - lastY);
				lastX = x;
				lastY = y;
				applyMatrix();
			} else if (mode == ZOOM && event.getPointerCount() >= 2) {
				float dist = spacing(event);
				if (dist > 10f) {
					float s = dist / lastDist;
					float mx = (event.getX(0) + event.getX(1)) / 2f;
					float my = (event.getY(0) + event.getY(1)) / 2f;
					matrix.postScale(s, s, mx, my);
					lastDist = dist;
					applyMatrix();
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (event.getPointerCount() == 2) {
				// continue dragging with the finger that stays down
				int keep = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(keep);
				lastY = event.getY(keep);
				mode = DRAG;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		return true;
	}

	private static float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	// keeps the frame covered by the picture, then shows the matrix
	private void applyMatrix() {
		if (bitmap != null && !frame.isEmpty()) {
			RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(r);
			if (r.width() < frame.width() || r.height() < frame.height()) {
				float s = Math.max(frame.width() / r.width(), frame.height() / r.height());
				matrix.postScale(s, s, frame.centerX(), frame.centerY());
				r.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
				matrix.mapRect(r);
			}
			float dx = 0;
			float dy = 0;
			if (r.left > frame.left) {
				dx = frame.left - r.left;
			} else if (r.right < frame.right) {
				dx = frame.right - r.right;
			}
			if (r.top > frame.top) {
				dy = frame.top - r.top;
			} else if (r.bottom < frame.bottom) {
				dy = frame.bottom - r.bottom;
			}
			matrix.postTranslate(dx, dy);
		}
		setImageMatrix(new Matrix(matrix));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (frame.isEmpty()) {
			return;
		}
		float w = getWidth();
		float h = getHeight();
		canvas.drawRect(0, 0, w, frame.top, dimPaint);
		canvas.drawRect(0, frame.bottom, w, h, dimPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, dimPaint);
		canvas.drawRect(frame, framePaint);
	}
}
