// Stand-in for the maker's processing library (com.wisesharksoftware.core): what ImageProcessing
// reports; onStart, onSuccess and onFail come on the main thread.
package com.wisesharksoftware.core;

import android.graphics.Bitmap;

public interface ProcessingCallback {
	void onStart();

	void onSuccess(String outFileName);

	void onFail(Throwable e);

	void onBitmapCreated(Bitmap bitmap);

	void onBitmapCreated(Image2 image);

	void onBitmapCreatedOpenCV();
}
