/*
 * Sends blocking HTTP requests through HttpURLConnection and returns the response body as a
 * string. It can send a GET whose query is built from a map, a POST of a URL-encoded form, or a
 * POST of a multipart entity. Each public method gets its connection from open, which sets the
 * timeouts, and hands it to read, which drains the body. Any network failure, timeout or error
 * status therefore reaches the caller as an IOException.
 */
package com.brarovia.panso.http;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

	// The values are appended as given: callers hand them over already URL-encoded.
	public static String doGet(String url, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder(url);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(entry.getKey()).append('=').append(entry.getValue());
		}
		return read(open(sb.toString()));
	}

	public static String doPost(String url, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			// Unlike doGet, both names and values are encoded here, so a value "a b" goes out as
			// "a+b".
			sb.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=').append(URLEncoder.encode(entry.getValue(), "utf-8"));
		}
		HttpURLConnection conn = open(url);
		// Asking for output makes HttpURLConnection send a POST instead of its default GET.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(sb.toString().getBytes("utf-8"));
		out.close();
		return read(conn);
	}

	public static String doPostWithFiles(String url, MultipartEntity multipartEntity) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		// The entity's content type carries the multipart boundary that writeTo uses for the body.
		conn.setRequestProperty("Content-Type", multipartEntity.getContentType().getValue());
		OutputStream out = conn.getOutputStream();
		multipartEntity.writeTo(out);
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	// Reads the body as UTF-8; an error status (400 or more) throws.
	private static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("utf-8");
	}
}
