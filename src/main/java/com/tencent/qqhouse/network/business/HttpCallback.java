/*
 * Defines the hooks a request runs through: onStart, onProgress with fraction, total and chunk
 * size, parseResponse turning an OkHttp response into T, and onEnd. DEFAULT_CALLBACK ignores the
 * lifecycle hooks and hands the body text to HttpTagDispatch.
 */
package com.tencent.qqhouse.network.business;

import java.io.IOException;

import com.tencent.qqhouse.network.base.HttpRequest;

import okhttp3.Response;

/**
 * 自定义的Http请求回调
 */
public interface HttpCallback<T> {

	void onStart();

	void onProgress(float progress, long max, long delta);

	T parseResponse(HttpRequest request, Response response) throws IOException;

	void onEnd();

	static HttpCallback DEFAULT_CALLBACK = new HttpCallback() {

		@Override
		public void onStart() {

		}

		@Override
		public void onProgress(float progress, long max, long delta) {

		}

		@Override
		public Object parseResponse(HttpRequest request, Response response)
				throws IOException {
			// string() reads the whole body into memory, so this default suits text replies, not
			// large files.
			return HttpTagDispatch.dispatch(request, response.body().string());
		}

		@Override
		public void onEnd() {
		}
	};
}
