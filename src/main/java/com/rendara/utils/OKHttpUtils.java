package com.rendara.utils;

import collection.ArrayMap;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import http.Call;
import http.Client;
import http.FormBody;
import http.Headers;
import http.MediaType;
import http.PercentCodec;
import http.Request;
import http.RequestBody;
import http.Response;
import http.ResponseBody;

import httputil.Util;

/**
 * Singleton that wraps one shared Client. Every request runs synchronously in the calling thread,
 * and the string methods return null on failure.
 */
public class OKHttpUtils {
	private static OKHttpUtils okHttpUtils;
	private static Client      okHttpClient;

	private OKHttpUtils() {
		initNetTools();
	}

	public static OKHttpUtils getIns() {
		if (okHttpUtils == null) {
			synchronized (OKHttpUtils.class) {
				if (okHttpUtils == null) {
					okHttpUtils = new OKHttpUtils();
				}
			}
		}
		return okHttpUtils;
	}

	private void initNetTools() {
		Client.Builder builder = new Client.Builder();
		TimeUnit unit = TimeUnit.SECONDS;
		builder.cookieJar = Util.createDefault();
		builder.proxySelector = Util.createDefault();
		builder.cache = Util.createDefault();
		// Redirects are not followed, so a 3xx response is returned as it is.
		builder.followRedirects = false;
		okHttpClient = new Client(builder);
	}

	public String getJsonUrlStr(String url, String reqstJson) {
		MediaType MediaTypeJson = MediaType.get("application/json; charset=utf-8");
		Charset charset = Util.UTF_8;
		// The literal names utf-8, so charset resolves to UTF-8. The fallback only matters if the
		// literal changes.
		if (MediaTypeJson != null) {
			try {
				String charsetName = MediaTypeJson.charset;
				if (charsetName != null) {
					charset = Charset.forName(charsetName);
				} else {
					charset = null;
				}
			} catch (IllegalArgumentException e) {
				charset = null;
			}
			// fall back to UTF-8 when the media type names no usable charset
			if (charset == null) {
				charset = Util.UTF_8;
				MediaTypeJson = MediaType.get(MediaTypeJson + "; charset=utf-8");
			}
		}
		byte[] bytes = reqstJson.getBytes(charset);
		// Length counts bytes, not characters: "é" is one char but two UTF-8 bytes.
		int length = bytes.length;
		Util.checkOffsetAndCount(bytes.length, 0, length);
		RequestBody requestBody = new RequestBody(MediaTypeJson, length, bytes);

		Request.Builder builder = new Request.Builder();
		builder.url(url);
		builder.method("POST", requestBody);
		Request request = builder.build();

		ResponseBody body    = null;
		String       jsonStr = null;
		try {
			Call call = (Call) okHttpClient.newCall(request);
			Response response = call.execute();
			MLog.d(TAG, String.format("url=%s code=%d", url, response.code));
			body = response.body;
			// The body is read fully before the finally block closes it.
			jsonStr = body.string();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (body != null) {
				try {
					body.close();
				} catch (Exception e) {
				}
			}
		}
		return jsonStr;
	}

	/**
	 * The caller owns the returned body and must close it. Returns null when the request failed.
	 */
	public ResponseBody getUrlBoby(String url) {
		Response response = pUrl(url);
		return response == null ? null : response.body;
	}

	public String getUrlStr(String url) {
		Response     response = pUrl(url);
		ResponseBody body    = null;
		String       jsonStr = null;
		try {
			// A null response from pUrl throws here, and the method returns null.
			body = response.body;
			jsonStr = body.string();
		} catch (Exception e) {

		} finally {
			if (body != null) {
				body.close();
			}
		}
		return jsonStr;
	}

	/**
	 * Plain GET. Exceptions are swallowed and null is returned. A non-null response's body must be
	 * closed by the caller.
	 */
	public Response pUrl(String reqUrl) {
		Response   response = null;
		Request.Builder builder  = new Request.Builder();
		builder.url(reqUrl);
		Request request = builder.build();
		try {
			Call call = (Call) okHttpClient.newCall(request);
			response = call.execute();
		} catch (Exception e) {
		}
		return response;
	}

	public String getUrlStr(String url, ArrayMap<String, String> headers) {
		Request.Builder builder = new Request.Builder();
		if (headers != null && headers.size() > 0) {
			Set<String> keys = headers.keySet();
			for (String key : keys) {
				String value = headers.getOrDefault(key, null);

				Headers.Builder headersBuilder = builder.headers;
				// These checks run outside the try, so an invalid header name or value reaches the
				// caller. set replaces any earlier header with the same name.
				Headers.checkName(key);
				Headers.checkValue(value, key);
				headersBuilder.set(key, value);
			}
		}

		builder.url(url);
		Request request = builder.build();

		ResponseBody body    = null;
		String       jsonStr = null;
		try {
			Call     call     = (Call) okHttpClient.newCall(request);
			Response response = call.execute();
			body = response.body;
			jsonStr = body.string();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (body != null) {
				try {
					body.close();
				} catch (Exception e) {
				}
			}
		}
		return jsonStr;
	}

	public String getJsonUrlStr(String url, ArrayMap<String, String> headers,
								ArrayMap<String, String> formFields) {
		Request.Builder builder = new Request.Builder();
		if (headers != null && headers.size() > 0) {
			Set<String> keys = headers.keySet();
			for (String key : keys) {
				String value = headers.getOrDefault(key, null);

				Headers.Builder headersBuilder = builder.headers;
				Headers.checkName(key);
				Headers.checkValue(value, key);
				headersBuilder.set(key, value);
			}
		}

		// Sends a POST only when there are form fields. Otherwise the request stays a GET.
		if (formFields != null && formFields.size() > 0) {
			List<String>       encodedNames  = new ArrayList<>();
			List<String>       encodedValues = new ArrayList<>();
			Set<String>        keys          = formFields.keySet();
			for (String key : keys) {
				String value = formFields.getOrDefault(key, null);
				// A null name or value throws to the caller before any request is made.
				if (key == null) {
					throw new NullPointerException("name == null");
				}
				if (value == null) {
					throw new NullPointerException("value == null");
				}

				// Names and values are percent-encoded. Each character in this set is escaped.
				encodedNames.add(PercentCodec.canonicalize(key, 0, key.length(), " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
				encodedValues.add(PercentCodec.canonicalize(value, 0, value.length(), " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null));
			}

			builder.method("POST", new FormBody(encodedNames, encodedValues));
		}

		builder.url(url);
		Request request = builder.build();

		ResponseBody body    = null;
		String       jsonStr = null;
		try {
			Call     call     = (Call) okHttpClient.newCall(request);
			Response response = call.execute();
			MLog.d(TAG, String.format("url=%s code=%d", url, response.code));
			body = response.body;
			jsonStr = body.string();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (body != null) {
				try {
					body.close();
				} catch (Exception e) {
				}
			}
		}
		return jsonStr;
	}

	private final static String TAG = OKHttpUtils.class.getSimpleName();

	public Client getOhc() {
		return okHttpClient;
	}
}
