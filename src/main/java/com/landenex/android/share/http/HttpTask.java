/*
 * Runs one HTTP request as a Callable on a worker thread and posts the outcome to the main thread.
 * call runs getHttpUrlConn, which builds the connection, appends GET parameters to the URL or
 * writes them as a POST body, and returns the body on status 200. On any other result it records
 * errorCode and errorMsg instead. call then parses the body into BaseResponse and posts onResponse
 * with its data for code 1000, or onError with the code and message. An empty result reports the
 * recorded error. Interruption is checked between steps so a cancelled task posts nothing.
 */
package com.landenex.android.share.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.landenex.android.share.utils.landenexLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

public class HttpTask implements Callable<String>
{
	private String params;
	private String url;
	private Map header;
	private String requestMethod;
	/**
	 * Written by getHttpUrlConn and read by call only when no body came back; -1 marks a local
	 * failure.
	 */
	private int errorCode;
	private String errorMsg;
	private HttpRequestCallBack callBack;

	public HttpTask(String url, String param, Map headerParams, String requestMethod, HttpRequestCallBack callBack) {

		this.params = param;
		this.url = url;
		this.header = headerParams;
		this.requestMethod = requestMethod;
		this.callBack = callBack;
	}

	private String getHttpUrlConn(String url, String param) {
		HttpURLConnection conn = null;
		try {
			if (requestMethod.equals("GET") && !TextUtils.isEmpty(param)) {
				url += (url.contains("?") ? "&" : "?") + param;
			}
			// Stored so call logs the final URL, including the query string.
			this.url = url;

			landenexLog.net(url);
			landenexLog.net(param);

			conn = getHttpUrlConnection(url, requestMethod);
			if (conn == null) {
				errorMsg = "connection is null.";
				errorCode = -1;
				return null;
			}

			conn.setRequestMethod(requestMethod);
			if (header != null) {
				Iterator it = header.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					conn.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
				}
			}

			// Only POST writes a body, so param must not be null here. Other non-GET methods
			// enable output but send nothing.
			if (requestMethod.equals("POST")) {
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				out.write(param.getBytes("utf-8"));
				out.flush();
				out.close();
			}

			// Only status 200 counts as success; a 201 or 204 goes to the error branch with its
			// status code.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return getResult(conn.getInputStream());
			} else {
				errorMsg = conn.getResponseMessage();
				errorCode = conn.getResponseCode();
			}
		}
		catch (IOException e) {
			errorCode = -1;
			errorMsg = e.getLocalizedMessage();
		}
		finally {
			// Runs after the body is fully read, because getResult is called inside the try.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * Returns null on a malformed URL or an open failure. Timeouts are 15 s for connecting and 15
	 * s for reading.
	 */
	public static HttpURLConnection getHttpUrlConnection(String str, String requestMethod) {
		try {
			URL url = new URL(str);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

			httpURLConnection.setConnectTimeout(15*1000);
			httpURLConnection.setReadTimeout(15*1000);

			if (!requestMethod.equals("GET")) {
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
			}
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setInstanceFollowRedirects(true);
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection
				.setRequestProperty("Content-Type", requestMethod.equals("GET")
								? "application/x-www-form-urlencoded"
								: "application/json;charset=utf-8");
			return httpURLConnection;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String getResult(InputStream is) throws IOException
	{
		StringBuilder result = new StringBuilder();
		String line;
		// Uses the platform default charset. readLine drops line breaks, so a multi-line body
		// comes back joined into one line.
		InputStreamReader inputStreamReader = new InputStreamReader(is);
		BufferedReader reader = new BufferedReader(inputStreamReader);
		while ((line = reader.readLine()) != null) {
			result.append(line);
		}
		inputStreamReader.close();
		return result.toString();
	}

	@Override
	public String call() {
		if (Thread.currentThread().isInterrupted()) {
			return null;
		}

		String retStr = getHttpUrlConn(this.url, this.params);
		if (Thread.currentThread().isInterrupted()) {
			return null;
		}

		landenexLog.net(this.url);
		landenexLog.net(retStr);

		// The request still runs without a callback, but nothing is posted and null is returned.
		if (callBack == null) {
			return null;
		}
		// Null and "" both take the error branch. A 200 with an empty body reports errorCode 0 and
		// a null message, because neither field was set.
		if (!TextUtils.isEmpty(retStr)) {
			try {
				Gson gson = new GsonBuilder()
					.registerTypeAdapter(BaseResponse.class, new BaseResponseInstanceCreator())
					.create();
				BaseResponse response = gson.fromJson(retStr, BaseResponse.class);
				if (Thread.currentThread().isInterrupted()) {
					return null;
				}
				// 1000 is the server's success code
				if (response.code == 1000) {
					new Handler(Looper.getMainLooper()).post(() -> {
						callBack.onResponse(response.data);
					});
				} else {
					new Handler(Looper.getMainLooper()).post(() -> {
						callBack.onError(response.code, response.msg);
					});
				}
			} catch (Exception e) {
				// A malformed JSON body ends here and is reported as onError(-1, message).
				e.printStackTrace();
				if (Thread.currentThread().isInterrupted()) {
					return null;
				}
				new Handler(Looper.getMainLooper()).post(() -> {
					callBack.onError(-1, e.getLocalizedMessage());
				});
			}
		} else {
			if (Thread.currentThread().isInterrupted()) {
				return null;
			}
			new Handler(Looper.getMainLooper()).post(() -> {
				callBack.onError(errorCode, errorMsg);
			});
		}
		// Returns the raw body even after the result was posted to the callback.
		return retStr;
	}
}
