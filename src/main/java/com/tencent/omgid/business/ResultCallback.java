/*
 * Receives the single success flag at the end of a server request.
 */
package com.tencent.omgid.business;

public interface ResultCallback {
	public void onResult(boolean success);
}
