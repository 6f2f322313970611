/*
 * Stand-in for the REST client library (not served): a real HTTP POST through HttpURLConnection.
 * The system property "resting.base" (e.g. http://127.0.0.1:8080) replaces the scheme, host and
 * port of every URL, so the code's https://api.*.example hosts reach a server on this machine.
 */
package com.google.resting;

import com.google.resting.component.EncodingTypes;
import com.google.resting.component.content.ContentType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public class a_2 {

	public static com.google.resting.component.a.a a(String url, int port, List<NameValuePair> params,
			String body, EncodingTypes encoding, List<Header> headers, ContentType contentType)
			throws IOException {
		URL target = new URL(url);
		String base = System.getProperty("resting.base");
		if (base != null && !base.isEmpty()) {
			target = new URL(base.replaceAll("/+$", "") + target.getFile());
		} else if (target.getPort() == -1) {
			target = new URL(target.getProtocol(), target.getHost(), port, target.getFile());
		}
		HttpURLConnection connection = (HttpURLConnection) target.openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type",
					contentType.getMime() + "; charset=" + encoding.getCharset());
			if (headers != null) {
				for (Header header : headers) {
					connection.setRequestProperty(header.getName(), header.getValue());
				}
			}
			OutputStream out = connection.getOutputStream();
			out.write(body == null ? new byte[0] : body.getBytes(encoding.getCharset()));
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			if (in != null) {
				byte[] chunk = new byte[4096];
				for (int n; (n = in.read(chunk)) != -1;) {
					text.write(chunk, 0, n);
				}
				in.close();
			}
			return new com.google.resting.component.a.a(status, text.toString(encoding.getCharset()));
		} finally {
			connection.disconnect();
		}
	}
}
