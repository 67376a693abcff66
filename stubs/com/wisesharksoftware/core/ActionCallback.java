// Stand-in for the maker's processing library (com.wisesharksoftware.core): a callback with a value.
package com.wisesharksoftware.core;

public interface ActionCallback<T> {
	void onAction(T value);
}
