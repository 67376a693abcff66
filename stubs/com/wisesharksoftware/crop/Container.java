// Stand-in for the maker's crop library (com.wisesharksoftware.crop), written from its callers:
// a FrameLayout that tells a listener when it gets a real size, so the image can be fitted into it.
package com.wisesharksoftware.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Container extends FrameLayout {

	public interface OnContainerSizeChanged {
		void onContainerSizeChanged();
	}

	private OnContainerSizeChanged listener;

	public Container(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnContainerSizeChanged(OnContainerSizeChanged listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null && w > 0 && h > 0 && (w != oldw || h != oldh)) {
			listener.onContainerSizeChanged();
		}
	}
}
