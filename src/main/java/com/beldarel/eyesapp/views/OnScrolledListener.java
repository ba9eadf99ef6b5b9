/*
 * Callback that receives a view's current vertical scroll offset in pixels.
 */
package com.beldarel.eyesapp.views;

public interface OnScrolledListener {

	public void scroll(int scrollY);
}
