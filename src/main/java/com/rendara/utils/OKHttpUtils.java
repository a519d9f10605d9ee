/*
 * Builds one shared OkHttpClient on first use and sends blocking requests through it. Most methods
 * return the response text, or null when the call fails. The client keeps no cookies, uses no
 * cache and does not follow redirects, so a 3xx answer comes back as the result itself. The text
 * methods read the whole body and close it, while getUrlBody and pUrl hand the still-open response
 * to the caller.
 */
package com.rendara.utils;

import androidx.collection.ArrayMap;

import java.net.ProxySelector;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import okhttp3.Call;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okhttp3.internal.Util;

public class OKHttpUtils {
	private static OKHttpUtils okHttpUtils;
	private static OkHttpClient okHttpClient;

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
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.cookieJar(CookieJar.NO_COOKIES);
		builder.proxySelector(ProxySelector.getDefault());
		builder.cache(null);
		builder.followRedirects(false);
		okHttpClient = builder.build();
	}

	/**
	 * reqstJson must not be null, because it is encoded before the try and a failure there reaches
	 * the caller. The media type already names UTF-8, so charset stays UTF-8 and the fallback
	 * branch is not taken.
	 */
	public String getJsonUrlStr(String url, String reqstJson) {
		MediaType MediaTypeJson = MediaType.get("application/json; charset=utf-8");
		Charset charset = StandardCharsets.UTF_8;
		if (MediaTypeJson != null) {
			try {
				String charsetName = MediaTypeJson.charset() == null ? null : MediaTypeJson.charset().name();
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
				charset = StandardCharsets.UTF_8;
				MediaTypeJson = MediaType.get(MediaTypeJson + "; charset=utf-8");
			}
		}
		byte[] bytes = reqstJson.getBytes(charset);
		int length = bytes.length;
		// The range is the whole array from offset 0, so this check always passes.
		Util.checkOffsetAndCount(bytes.length, 0, length);
		RequestBody requestBody = RequestBody.create(MediaTypeJson, bytes, 0, length);

		Request.Builder builder = new Request.Builder();
		builder.url(url);
		builder.method("POST", requestBody);
		Request request = builder.build();

		ResponseBody body    = null;
		String       jsonStr = null;
		try {
			Call call = okHttpClient.newCall(request);
			Response response = call.execute();
			// Any status is accepted, so the body of an error or redirect response is returned as
			// the text as well.
			MLog.d(TAG, String.format("url=%s code=%d", url, response.code()));
			body = response.body();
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
	 * The caller must close the returned body; null means the request failed.
	 */
	public ResponseBody getUrlBody(String url) {
		Response response = pUrl(url);
		return response == null ? null : response.body();
	}

	public String getUrlStr(String url) {
		Response     response = pUrl(url);
		ResponseBody body    = null;
		String       jsonStr = null;
		try {
			// When pUrl returned null this throws a NullPointerException, which is caught, so the
			// method returns null.
			body = response.body();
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
	 * Sends a GET and returns the raw response; network errors are swallowed and give null. The
	 * caller owns the response and must close it.
	 */
	public Response pUrl(String reqUrl) {
		Response   response = null;
		Request.Builder builder  = new Request.Builder();
		builder.url(reqUrl);
		Request request = builder.build();
		try {
			Call call = okHttpClient.newCall(request);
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

				// These checks run outside the try, so an invalid header name or value reaches the
				// caller. header replaces any earlier header with the same name.
				builder.header(key, value);
			}
		}

		builder.url(url);
		Request request = builder.build();

		ResponseBody body    = null;
		String       jsonStr = null;
		try {
			Call     call     = okHttpClient.newCall(request);
			Response response = call.execute();
			body = response.body();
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
	 * Without form fields the request is a GET carrying only the headers; with fields it becomes a
	 * form-encoded POST.
	 */
	public String getJsonUrlStr(String url, ArrayMap<String, String> headers,
								ArrayMap<String, String> formFields) {
		Request.Builder builder = new Request.Builder();
		if (headers != null && headers.size() > 0) {
			Set<String> keys = headers.keySet();
			for (String key : keys) {
				String value = headers.getOrDefault(key, null);

				builder.header(key, value);
			}
		}

		if (formFields != null && formFields.size() > 0) {
			FormBody.Builder   formBuilder   = new FormBody.Builder();
			Set<String>        keys          = formFields.keySet();
			for (String key : keys) {
				String value = formFields.getOrDefault(key, null);
				// These throw outside the try, so a null field name or value reaches the caller
				// instead of yielding null.
				if (key == null) {
					throw new NullPointerException("name == null");
				}
				if (value == null) {
					throw new NullPointerException("value == null");
				}

				// Names and values are percent-encoded: the form encoding escapes each character in
				// " \"':;<=>@[]^`{}|/\\?#&!$(),~".
				formBuilder.add(key, value);
			}

			builder.method("POST", formBuilder.build());
		}

		builder.url(url);
		Request request = builder.build();

		ResponseBody body    = null;
		String       jsonStr = null;
		try {
			Call     call     = okHttpClient.newCall(request);
			Response response = call.execute();
			MLog.d(TAG, String.format("url=%s code=%d", url, response.code()));
			body = response.body();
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
	 * Being static final, it is set when the class loads, before any method that logs with it can
	 * run.
	 */
	private final static String TAG = OKHttpUtils.class.getSimpleName();

	/**
	 * Exposes the shared client, so other code sends requests with the same cookie, cache and
	 * redirect settings.
	 */
	public OkHttpClient getOhc() {
		return okHttpClient;
	}
}
