/*
 * Fetches IDs from a remote service on a background thread and reports the outcome through a
 * ResultCallback. run checks the network, then dispatch performs a GET handshake: the server
 * returns a rand value, its HMAC-SHA1 digest goes back as k, and a ret of 0 marks the session
 * verified. fetchOmgEntityFormServer then POSTs the encoded local check codes with s set to that
 * rand, and parserOmgIdEntity stores any returned IDs. verify, serverRandNum and retryNum are
 * instance state that dispatch resets and that these steps share.
 */
package com.tencent.omgid.business;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.omgid.OMGIDSdk;
import com.tencent.omgid.crypto.Rc4Crypto;
import com.tencent.omgid.env.LocalOmgIds;
import com.tencent.omgid.exception.IllegalParamException;
import com.tencent.omgid.request.RequestBuilder;
import com.tencent.omgid.storage.OmgIdStorage;
import com.tencent.omgid.util.CommonUtil;
import com.tencent.omgid.util.Logger;
import com.tencent.omgid.util.NetworkInfo2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRunnable implements Runnable {
	/**
	 * run handles only REQUEST_TYPE; processMsgVerifyFromServer also uses it to mark the first
	 * handshake stage, and CHECK_TYPE marks the confirmation request carrying k.
	 */
	public static final int REQUEST_TYPE = 1;
	public static final int CHECK_TYPE = 2;

	private Context mContext = null;

	private int mType = 0;

	private ResultCallback mCallback;
	/**
	 * Bodies of this many bytes or more are gzip-compressed; initConnection and uploadData test
	 * the same threshold, so the header matches the bytes sent, e.g. a 600-byte body goes as
	 * gzip,rc4 and a 100-byte body as rc4.
	 */
	private int ZIP_VARIANT = 512;
	/**
	 * Set true only when a CHECK_TYPE response has ret 0; dispatch and the ret-101 path in
	 * fetchOmgEntityFormServer clear it before verifying.
	 */
	public boolean verify = false;
	/**
	 * Counts ret-101 re-handshakes in both fetchOmgEntityFormServer and
	 * processMsgVerifyFromServer; it is reset only in dispatch, so together they retry at most
	 * three times per run.
	 */
	private int retryNum = 0;
	/**
	 * Latest rand from the server, sent as the s parameter of the ID POST.
	 */
	public String serverRandNum;

	private OMGIDSdk mOmgidSdk;

	/**
	 * Used as the POST connect timeout, 20 seconds.
	 */
	public final int readMsgTimeout = 20 * 1000;

	/**
	 * Used as the POST read timeout, 30 seconds.
	 */
	public final int readOmgTimeout = 30 * 1000;

	private String msgHostUrl;

	public ServiceRunnable(Context ctx, int type, ResultCallback callback) {

		mContext = ctx;
		mOmgidSdk = OMGIDSdk.getInstance();
		this.mType = type;
		this.msgHostUrl = defaultHost();
		this.mCallback = callback;

	}

	/**
	 * Falls back to the default host when msgHost is null or empty.
	 */
	public ServiceRunnable(Context ctx, int type, String msgHost,
			ResultCallback callback) {

		mContext = ctx;
		this.mType = type;
		if (!TextUtils.isEmpty(msgHost)) {
			this.msgHostUrl = msgHost;
		} else {
			this.msgHostUrl = defaultHost();
		}
		this.mCallback = callback;
		mOmgidSdk = OMGIDSdk.getInstance();
	}

	/**
	 * 设置了系统属性 qqhouse.server.root 时，服务地址为它下面的 /omgid
	 */
	private static String defaultHost() {
		String root = System.getProperty("qqhouse.server.root");
		return root == null ? "http://omgid.example" : root + "/omgid";
	}

	// resp data
	public LocalOmgIds parserOmgIdEntity(String content) throws JSONException {
		// Returns the parsed IDs only when ret is 0 and both the oi and ohi items pass their
		// checks; every other outcome returns null, and a non-zero ret or a missing item is
		// reported to the SDK with code 812, 809, 808 or 811.
		if (TextUtils.isEmpty(content)
				|| OMGIDSdk.getContext() == null) {
			return null;
		}

		JSONObject jsonObject = new JSONObject(content);
		int ret = jsonObject.optInt("ret", -1);
		if (ret != 0) {
			Logger.error("parse response ret error = " + ret);
			OMGIDSdk.getInstance().onError(
					new IllegalParamException(
							812,
							"parserOmgIdEntity json ret error " + ret));
		} else {
			LocalOmgIds ids = new LocalOmgIds();
			ids.omgId = jsonObject.optString("ad", "");
			// Both parses run before the result is tested, so a valid item is saved to storage
			// even when the other one fails.
			boolean idRet = parseOmgid(jsonObject);
			boolean bizIdRet = parseOmgbizid(jsonObject);

			if (idRet && bizIdRet) {
				return ids;
			} else if (idRet && !bizIdRet) {
				Logger.error("parse response (ret=0) other id is null ");
				// 第一个id不空，第2个id为空
				OMGIDSdk.getInstance()
						.onError(
								new IllegalParamException(
										809,
										"parserOmgIdEntity (ret=0) BIZID is null"));
			} else if (!idRet && bizIdRet) {
				Logger.error("parse response (ret=0) OMGID is null ");
				// 第一个id为空，第2个id不为空
				OMGIDSdk.getInstance()
						.onError(
								new IllegalParamException(
										808,
										"parserOmgIdEntity (ret=0) OMGID is null"));
			} else {
				Logger.error("parse response (ret=0) OMGID & ID is null ");
				// 两个id都为空
				OMGIDSdk.getInstance()
						.onError(
								new IllegalParamException(
										811,
										"parserOmgIdEntity (ret=0) OMGID & ID is null"));
			}
		}

		return null;
	}

	private boolean parseOmgbizid(JSONObject jsonObject) throws JSONException {
		JSONObject ohiJSon = jsonObject.optJSONObject("ohi");
		if (null == ohiJSon) {
			return false;
		}
		return parseIdItem(ohiJSon, 1);
	}

	private boolean parseIdItem(JSONObject jo, int type) {
		boolean ret = false;

		// A missing ra or tm reads as 0, and an empty id returns false without saving anything.
		String id = jo.optString("id", "");
		int rank = jo.optInt("ra");
		long tm = jo.optLong("tm");
		LocalOmgIds.OmgIdEntry entry;
		if (!TextUtils.isEmpty(id)) {
			entry = new LocalOmgIds.OmgIdEntry(id, rank, tm, type);

			// The entry is stored only after CommonUtil.checkId accepts the id for this type; the
			// oi item uses type 0 and ohi uses type 1.
			ret = CommonUtil.checkId(entry.getId(), type, false);
			if (ret) {
				OmgIdStorage.getInstance(OMGIDSdk.getContext()).save(entry);
			}
		}
		return ret;
	}

	private boolean parseOmgid(JSONObject jsonObject) throws JSONException {
		JSONObject oiJSon = jsonObject.optJSONObject("oi");
		if (null == oiJSon) {
			return false;
		}
		return parseIdItem(oiJSon, 0);
	}

	private void dispatch(boolean checkInterval) {
		// Clears handshake state left by a previous run on this instance before the handshake,
		// which makes up to three GET attempts.
		verify = false;
		serverRandNum = "";
		retryNum = 0;
		processMsgVerifyFromServer(3, msgHostUrl, REQUEST_TYPE);

		// verify is set only by a ret-0 check response, so any failed handshake step ends here
		// with onResult(false).
		if (!verify) {
			mCallback.onResult(false);
		} else {
			fetchOmgEntityFormServer(checkInterval);
		}

	}

	/**
	 * Answers only through the callback: true when the IDs were parsed and stored, false on any
	 * network, JSON or verification failure, which is also reported to the SDK with code 800 or
	 * 803.
	 */
	private void fetchOmgEntityFormServer(boolean isCheckInterval) {
		String data = prepareReqData(isCheckInterval);

		Logger.info("request data:" + data);
		try {

			// s carries the handshake rand, and send2Server may try the encoded body up to three
			// times.
			String res = send2Server(3, msgHostUrl + "/?s=" + serverRandNum,
					CommonUtil.encodeRequest(data));
			if (CommonUtil.isValidResponse(res)) {
				JSONObject jsonObject = new JSONObject(res);
				int ret = jsonObject.optInt("ret", -1);
				String rand = jsonObject.optString("rand");
				// ret 101 with a fresh rand asks for a new handshake: the rand's digest is checked
				// through a CHECK_TYPE GET and, if verified, the whole POST is repeated, with
				// retryNum capping this at three rounds.
				if (ret == 101 && retryNum < 3 && !TextUtils.isEmpty(rand)) {
					try {
						serverRandNum = rand;
						retryNum++;
						String randString = Rc4Crypto.hmacSha1(rand
								.getBytes("utf-8"));
						String k = randString.trim();
						String _k = k.replace("\t", "").replace("\n", "")
								.replace("\r", "");
						if (!TextUtils.isEmpty(_k)) {
							String secondUrl = msgHostUrl + "/?k=" + _k;
							verify = false;
							processMsgVerifyFromServer(3, secondUrl + "&s="
									+ rand, CHECK_TYPE);
							if (verify) {
								fetchOmgEntityFormServer(true);
							} else {
								mCallback.onResult(false);
							}
							// The recursive call or the failure callback has already reported, so
							// the outer response must not be parsed too.
							return;
						}

					} catch (UnsupportedEncodingException e) {
					}
				}
			}
			// Any response not handled above, including a ret 101 that cannot be retried, is
			// parsed here, and a null result counts as failure.
			if (parserOmgIdEntity(res) == null) {
				mCallback.onResult(false);
			} else {
				mCallback.onResult(true);
			}

		} catch (JSONException exp) {
			Logger.warn("get id from server", exp);
			IllegalParamException iae = new IllegalParamException(
					803,
					"fetchOmgEntityFormServer "
							+ "JSONException"
							+ (null == exp ? " " : (" msg=" + exp.toString())));
			iae.setSourceThrowable(exp);
			OMGIDSdk.getInstance().onError(iae);
			mCallback.onResult(false);

		} catch (IOException e) {
			Logger.warn("get id from server", e);
			IllegalParamException iae = new IllegalParamException(
					800,
					"fetchOmgEntityFormServer "
							+ "IOException"
							+ (null == e ? " " : (" msg=" + e.toString())));
			iae.setSourceThrowable(e);
			OMGIDSdk.getInstance().onError(iae);
			mCallback.onResult(false);
		}

	}

	/**
	 * Reads the local check results once and uses the same arrays for the background report and
	 * for the four-digit codes in the request, so both describe the same state.
	 */
	private String prepareReqData(boolean isCheckInterval) {
		SparseArray<OmgidCheckResult> omgIdCheckResults = CommonUtil
				.getOmgidCheckResults(mContext);
		SparseArray<BizIdCheckResult> bizIdCheckResults = CommonUtil
				.getBizIdCheckResults(mContext);

		ReportExecutor.report(new SendLocalCheckResultRunnable(mContext,
				omgIdCheckResults, bizIdCheckResults));

		String omgIdCheckCode = OmgidCheckResult.buildCode(omgIdCheckResults);
		String bizIdCheckCode = BizIdCheckResult.buildCode(bizIdCheckResults);

		return new RequestBuilder(mContext, isCheckInterval).build(
				omgIdCheckCode, bizIdCheckCode).toString();
	}

	/**
	 * Tries up to max times until a non-empty body arrives; each failure is logged and reported to
	 * the SDK but not rethrown, so callers get null after max failures, e.g. with max 3, two
	 * timeouts and then a 200 response return that body.
	 */
	private String send2Server(final int max, final String url,
			final byte[] body) throws IOException {
		String result = null;
		int index = 0;
		while (TextUtils.isEmpty(result)) {
			Logger.info("send2Server");
			HttpURLConnection conn = null;

			try {
				conn = initConnection(url, body);
				uploadData(body, conn);

				if (checkResponseCode(conn.getResponseCode(), "send2Server")) {
					result = getServerResult(conn);
					Logger.info("result=" + result);
				}

			} catch (SocketTimeoutException e) {
				Logger.error("send2Server socket timeout");

				mOmgidSdk.onError(
						new IllegalParamException(
								806,
								"send2Server SocketTimeoutException)"));
			} catch (IOException e) {
				Logger.error("send2Server IOException", e);
				IllegalParamException iae = new IllegalParamException(
						800,
						"OMG send2Server IOException"
								+ (null == e ? " " : (" msg=" + e.toString())));
				iae.setSourceThrowable(e);
				mOmgidSdk.onError(iae);

			} catch (Exception e) {
				Logger.warn("send2Server", e);
				new IllegalParamException(800,
						"OMG send2Server exception"
								+ (null == e ? " " : (" msg=" + e.toString())))
						.setSourceThrowable(e);
				mOmgidSdk.onError(
						new IllegalParamException(
								800,
								"OMG send2Server exception "
										+ (null == e ? " " : (" exception msg=" + e
												.toString()))));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}

			}
			if (++index >= max) {
				break;
			}

		}

		return result;
	}

	/**
	 * Decompresses first when Content-Encoding names gzip, then RC4-decrypts and decodes as UTF-8
	 * when it names rc4; without rc4 the bytes are decoded with the platform default charset.
	 */
	private String getServerResult(HttpURLConnection conn) throws IOException {
		String result = "";
		InputStream inputStream = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			String contentEncoding = conn.getContentEncoding();
			if (contentEncoding != null && contentEncoding.contains("gzip")) {
				inputStream = new GZIPInputStream(conn.getInputStream());
			} else {
				inputStream = conn.getInputStream();
			}
			int read = 0;
			byte[] buffer = new byte[2048];
			while ((read = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, read);
			}
			baos.flush();
			if (contentEncoding != null && contentEncoding.contains("rc4")) {
				// 使用RC4解密
				result = new String(Rc4Crypto.decrypt(baos.toByteArray()),
						"utf-8");

			} else {
				result = new String(baos.toByteArray());
			}
		} finally {
			CommonUtil.close(inputStream);
		}
		return result;
	}

	private void uploadData(byte[] body, HttpURLConnection conn)
			throws IOException {
		DataOutputStream dos = null;
		// A null body writes nothing; otherwise the bytes follow the same ZIP_VARIANT rule that
		// initConnection used for the header.
		if (body != null) {
			try {
				dos = new DataOutputStream(conn.getOutputStream());

				if (body.length >= ZIP_VARIANT) {
					dos.write(CommonUtil.compress(body));
				} else {
					dos.write(body);
				}

				if (dos != null) {
					dos.flush();
				}
			} finally {
				CommonUtil.close(dos);
			}
		}
	}

	private HttpURLConnection initConnection(String url, byte[] body)
			throws IOException {
		URL urlS = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) urlS.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Close");
		conn.setUseCaches(false);
		// body must be non-null here; the header names gzip only when uploadData will compress the
		// body.
		if (body.length >= ZIP_VARIANT) {
			conn.setRequestProperty("Content-Encoding", "gzip,rc4");
		} else {
			conn.setRequestProperty("Content-Encoding", "rc4");
		}
		conn.setConnectTimeout(readMsgTimeout);
		conn.setReadTimeout(readOmgTimeout);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		conn.connect();
		return conn;
	}

	@Override
	public void run() {
		try {
			// Without a network the callback gets false and nothing is sent.
			if (!NetworkInfo2.isNetworkAvailable(mContext)) {
				mCallback.onResult(false);

			} else {

				Logger.info("request type:" + mType);
				// Only REQUEST_TYPE does work; CHECK_TYPE or any other value is only logged, and
				// the callback is not called for it.
				switch (mType) {
				case ServiceRunnable.REQUEST_TYPE: {
					dispatch(true);
					break;
				}

				default:
					Logger.info("wrong type:" + mType);
					break;
				}
			}

		} catch (Throwable e) {
			// Every Throwable is caught here, so the worker thread does not see it; the callback
			// gets false and the SDK an 812 error.
			Logger.error("talk with server", e);
			mCallback.onResult(false);

			IllegalParamException iae = new IllegalParamException(
					812,
					" service runnable error " + e.toString());
			iae.setSourceThrowable(e);
			mOmgidSdk.onError(iae);
		}
	}

	/**
	 * Sets process-wide system properties, so the choice affects every HttpURLConnection in the
	 * process, not only this class's requests.
	 */
	public static void setHttpProPerty() {
		// 此处妙用,如果sdk小于8,代表老版本android,标准的header是close,如果sdk大于8,是新版本的,就要用keep-alive啦
		if (Build.VERSION.SDK_INT < 8) {
			System.setProperty("http.keepAlive", "false");
		} else {
			System.setProperty("http.keepAlive", "true");
			System.setProperty("http.maxConnections", "100");
		}
	}

	private void processMsgVerifyFromServer(int max, String url, int what) {

		// what selects the stage: REQUEST_TYPE reads rand and issues the CHECK_TYPE GET carrying k
		// and s, while CHECK_TYPE sets verify on ret 0 or, on ret 101 with a new rand and retries
		// left, repeats the check. Errors are reported to the SDK and never thrown, and an empty
		// response does nothing, leaving verify false.
		String response = getVerifyMsgFromServer(url, max);
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject result = new JSONObject(response);
				String rand = result.optString("rand");
				if (what == REQUEST_TYPE) {
					if (!TextUtils.isEmpty(rand)) {
						serverRandNum = rand;
						String randString = Rc4Crypto.hmacSha1(rand
								.getBytes("utf-8"));
						// Trimming and removing tabs and line breaks keep whitespace out of the
						// query string.
						String k = randString.trim();
						String _k = k.replace("\t", "").replace("\n", "")
								.replace("\r", "");
						if (!TextUtils.isEmpty(_k)) {
							String secondUrl = url + "/?k=" + _k;
							processMsgVerifyFromServer(3, secondUrl + "&s="
									+ rand, CHECK_TYPE);
						}

					} else {
						Logger.error("verify to server rand is null");
						OMGIDSdk.getInstance().onError(
								new IllegalParamException(
										802,
										"processMsgVerifyFromServer rand is null"));
					}
				} else if (what == CHECK_TYPE || what == 3) {
					int ret = result.optInt("ret");
					if (ret == 0) {
						if (what == CHECK_TYPE) {
							verify = true;
						} else {
							fetchOmgEntityFormServer(true);
						}
					} else {
						if (ret == 101 && !TextUtils.isEmpty(rand)
								&& retryNum < 3) {
							retryNum++;
							serverRandNum = rand;
							String randString = Rc4Crypto.hmacSha1(rand
									.getBytes("utf-8"));
							String k = randString.trim();
							String _k = k.replace("\t", "").replace("\n", "")
									.replace("\r", "");
							if (!TextUtils.isEmpty(_k)) {
								// Retries build on msgHostUrl rather than the previous URL, so k
								// and s are not appended twice.
								String secondUrl = msgHostUrl + "/?k=" + _k;
								processMsgVerifyFromServer(3, secondUrl
										+ "&s=" + rand, what);
							}

						} else {

							Logger.error("verify to server ret error = "
									+ ret
									+ "rand is "
									+ (rand == null ? "null" : "not null retryNum = "
											+ retryNum));
							OMGIDSdk.getInstance().onError(
									new IllegalParamException(
											801,
											"verify to server ret error = "
													+ ret
													+ "rand is "
													+ (rand == null ? "null"
											: "not null retryNum = "
													+ retryNum)));
						}
					}
				}

			} catch (JSONException e1) {
				Logger.warn("verify to server ", e1);
				IllegalParamException iae = new IllegalParamException(
						803,
						"processMsgVerifyFromServer " + what + " msg="
								+ e1.toString());
				iae.setSourceThrowable(e1);
				mOmgidSdk.onError(iae);
			} catch (Exception e) {
				Logger.warn("verify to server ", e);
				IllegalParamException iae = new IllegalParamException(
						813,
						"processMsgVerifyFromServer " + what + " msg="
								+ e.toString());
				iae.setSourceThrowable(e);
				mOmgidSdk.onError(iae);
			}

		}

	}

	/**
	 * Plain GET with 20-second timeouts, tried up to max times until a non-empty body arrives;
	 * failures are reported to the SDK, and null is returned after the last one.
	 */
	private String getVerifyMsgFromServer(String url, int max) {
		String result = null;
		int index = 0;
		while (TextUtils.isEmpty(result)) {
			Logger.info("getVerifyMsgFromServer retry time = " + index);
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(20000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
				conn.setReadTimeout(20000);

				conn.setUseCaches(false);
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.connect();

				if (checkResponseCode(conn.getResponseCode(),
						"getVerifyMsgFromServer")) {
					result = CommonUtil.readResponse(conn, "utf-8");
				}
			} catch (SocketTimeoutException e) {
				Logger.error("getVerifyMsgFromServer socket timeout");
				mOmgidSdk
						.onError(new IllegalParamException(
								806,
								"getVerifyMsgFromServer SocketTimeoutException)"));
			} catch (Exception e) {
				Logger.warn("verify to server", e);
				IllegalParamException iae = new IllegalParamException(
						812,
						" getVerifyMsgFromServer exception " + " "
								+ e.toString());
				iae.setSourceThrowable(e);
				mOmgidSdk.onError(iae);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			if (++index >= max) {
				break;
			}

		}
		return result;
	}

	/**
	 * Only 200 counts as success; any other code, such as 204 or 500, is reported as error 800,
	 * and the caller treats the attempt as failed and retries within its max.
	 */
	private boolean checkResponseCode(int code, String actionName) {
		boolean bRet = false;
		switch (code) {
		case HttpURLConnection.HTTP_OK:
			bRet = true;
			break;
		default:
			this.mOmgidSdk.onError(new IllegalParamException(
					800, actionName
							+ " error reponse code = " + code));
			bRet = false;
			break;
		}
		return bRet;

	}

}
