package com.jallevel.tcl.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

/**
 * Base of WebGSLService: the HTTP GET every request goes through.
 */
public class WebService {

	/**
	 * One query value in URLEncoder's form, so that "&", "=", "+" and "%" typed by a user stay in
	 * the value. null gives "null", as the callers' string concatenation did.
	 */
	protected static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * GETs url and returns the body as UTF-8 text, or null when the request fails or the status is
	 * not 200. Free text that a user types (names, bank details, seal numbers) is passed through
	 * encode by the callers; any other byte that a URL can't hold (spaces, Chinese text) is
	 * percent-encoded (UTF-8) here.
	 */
	public static String getRemoteRequest(String url) throws UnknownHostException {
		HttpURLConnection conn = null;
		try {
			StringBuilder quoted = new StringBuilder();
			for (byte b : url.getBytes("UTF-8")) {
				char c = (char) (b & 0xff);
				if (c < 128 && (Character.isLetterOrDigit(c) || "-._~:/?[]@!$&'()*+,;=%".indexOf(c) >= 0)) {
					quoted.append(c);
				} else {
					quoted.append(String.format("%%%02X", b & 0xff));
				}
			}
			conn = (HttpURLConnection) new URL(quoted.toString()).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (UnknownHostException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
