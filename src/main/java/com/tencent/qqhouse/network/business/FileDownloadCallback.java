/*
 * Writes a download's response body to disk and returns the saved file. parseResponse hands the
 * OkHttp response to saveToFile, which copies the body in 2048-byte chunks into
 * outputDir/fileName. When the content length is known, each chunk posts an onProgress call
 * through AppManager.getInstance().post instead of calling it on the reading thread. onStart,
 * onProgress and onEnd do nothing here, so a subclass overrides them to react.
 */
package com.tencent.qqhouse.network.business;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.utils.LogUtils;

import okhttp3.Response;

/**
 * 文件下载回调
 */
public class FileDownloadCallback implements HttpCallback<File> {

	private String outputDir;
	private String fileName;

	public FileDownloadCallback(String outputDir, String fileName) {
		this.outputDir = outputDir;
		this.fileName = fileName;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onProgress(float progress, long max, long delta) {
	}

	@Override
	public File parseResponse(HttpRequest request, Response response) {
		return saveToFile(response);
	}

	@Override
	public void onEnd() {
	}


	/**
	 * Streams the body into outputDir/fileName and creates the directory if it is missing. Errors
	 * are logged, not thrown, and give a null result, so a cut-off file is never handed on.
	 */
	@SuppressWarnings("ThrowFromFinallyBlock")
	private File saveToFile(Response response) {
		InputStream is = null;
		byte[] buf = new byte[2048];
		int len = 0;
		FileOutputStream fos = null;
		File file = null;
		try {
			is = response.body().byteStream();
			// OkHttp gives -1 when the length is unknown, and the loop reports progress only when
			// total > 0, so such a download makes no onProgress calls.
			final long total = response.body().contentLength();
			long sum = 0;

			File dir = new File(outputDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir, fileName);
			fos = new FileOutputStream(file);

			while ((len = is.read(buf)) != -1) {
				sum += len;
				fos.write(buf, 0, len);
				// The posted runnable runs later, so it captures copies of sum and len. For a
				// 4096-byte body read as 2048 and then 1000 bytes, the second call gets progress
				// 3048/4096 ≈ 0.744, max 4096 and delta 1000.
				final long snapshot = sum;
				final int delta = len;
				if (total > 0) {
					AppManager.getInstance().post(new Runnable() {
						@Override
						public void run() {
							onProgress(snapshot * 1.0f / total, total, delta);
						}
					});
				}
			}
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;

			LogUtils.logError("HttpCallback", "download file error!");
		} finally {
			try {
				response.body().close();
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				LogUtils.logError("HttpCallback", "download file error!");
			}

			// fos is closed in its own try block, so a failure while closing the input side still
			// lets the file stream close.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				LogUtils.logError("HttpCallback", "download file error!");
			}
		}

		return file;
	}

}
