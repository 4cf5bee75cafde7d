package com.jallevel.tcl.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Base of WebGSLService: the HTTP GET every request goes through.
 */
public class WebService {

	/**
	 * GETs url and returns the body as UTF-8 text, or null when the request fails or the status is
	 * not 200. The callers build the query unencoded, so spaces and Chinese text in it are
	 * percent-encoded (UTF-8) here; "&" and "=" keep their meaning.
	 */
	public static String getRemoteRequest(String url) throws UnknownHostException {
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(),
					u.getPath(), u.getQuery(), null);
			conn = (HttpURLConnection) new URL(uri.toASCIIString()).openConnection();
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
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
