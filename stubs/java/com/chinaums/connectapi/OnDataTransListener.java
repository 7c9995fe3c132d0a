/*
 * Stand-in for the outside SDK's listener (com.chinaums.connectapi), which is not to be had here.
 */
package com.chinaums.connectapi;

public interface OnDataTransListener {
	/**
	 * result 0 with the reply frame (2-byte length first), or another code and null data.
	 */
	void onResult(int result, String text, byte[] data);
}
