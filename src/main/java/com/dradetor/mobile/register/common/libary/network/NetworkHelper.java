/*
 * Sends HTTP requests for the app and turns the replies into TaskReturn objects or plain strings.
 * The TaskParams-based methods read the URL, charset, headers, parameters and tag from one
 * TaskParams and pass the URL through routeUrl. They open a connection with 50-second timeouts and
 * send a form-encoded POST body or a GET query string. A 200 reply is decoded by
 * getStringFromInputStream and its Set-Cookie headers go through getSessionString and
 * getSessionMap. The 302 variants turn off redirect following so the Location header can be
 * returned; the certAsset variants trust one CA certificate from app assets through genSSLSocket.
 * postJsonString and postFHC return strings and let IOException propagate.
 */
package com.dradetor.mobile.register.common.libary.network;

import android.util.Log;

import com.dradetor.hospital.register.CSHSD.Library.ApplicationShare;
import com.dradetor.hospital.register.CSHSD.Library.Common.Constant;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Only static helpers; the class keeps no per-instance state, and the one JVM-wide side effect is
 * setFollowRedirects in postJsonString.
 */
public class NetworkHelper {

	private static final String TAG = "NetworkHelper";



	/**
	 * Maps each cookie name to its "name=value" pair, taken from every Set-Cookie header value.
	 * For example "sid=abc; Path=/" gives key "sid" and value "sid=abc", so callers can resend the
	 * pair as is.
	 */
	private static HashMap<String, String> getSessionMap(
			Map<String, List<String>> h) {

		Iterator<String> it = h.keySet().iterator();

		HashMap<String, String> r = new HashMap<String, String>();

		while (it.hasNext()) {

			String key = it.next();
			// On HttpURLConnection the status line is listed under a null key;
			// equalsIgnoreCase(null) returns false, so that entry is skipped. Header names are
			// matched case-insensitively.
			if (Set_Cookie.equalsIgnoreCase(key)) {

				for (String ck : h.get(key)) {
					String[] subck = ck.split(";");
					String[] csubck = subck[0].split("=");

					// Only a pair that splits into exactly two pieces is kept: "a=b=c" or a bare
					// "flag" is dropped. A repeated name keeps the last value seen.
					if (csubck.length == 2) {
						r.put(csubck[0], subck[0]);
					}

				}
			}

		}
		return r;
	}

	/**
	 * Joins every raw Set-Cookie value, attributes included, each followed by ";". For example
	 * "a=1; Path=/" and "b=2" give "a=1; Path=/;b=2;".
	 */
	private static String getSessionString(Map<String, List<String>> h) {

		Iterator<String> it = h.keySet().iterator();

		StringBuilder sb = new StringBuilder();

		while (it.hasNext()) {

			String key = it.next();
			if (Set_Cookie.equalsIgnoreCase(key)) {

				for (String ck : h.get(key)) {
					sb.append(ck);
					sb.append(";");

				}
			}

		}
		return sb.toString();
	}

	/**
	 * Form POST over HttpsURLConnection that reports failure by throwing: a malformed URL becomes
	 * IllegalArgumentException, and any status other than 200 becomes IOException. The connection
	 * is disconnected in every case.
	 */
	private static void post(String urlString, Map<String, String> params)
			throws IOException {
		URL url;
		try {
			url = new URL(routeUrl(urlString));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + urlString);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Entry<String, String>> iterator = params.entrySet().iterator();

		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			Entry<String, String> param = iterator.next();
			// Keys and values are joined as given, with no URL encoding, so callers must pass
			// values that are already encoded.
			bodyBuilder.append(param.getKey()).append('=')
					.append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		Log.v(TAG, "Posting '" + body + "' to " + url);
		byte[] bytes = body.getBytes();
		HttpsURLConnection conn = null;
		try {
			conn = (HttpsURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Fixed-length streaming needs the exact byte count, which is why the body is
			// converted to bytes before the connection opens.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			// post the request
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// handle the response
			int status = conn.getResponseCode();
			if (status != 200) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static final String Set_Cookie = "Set-Cookie";

	/**
	 * Plain form POST with the system default trust; same result rules as post(TaskParams,
	 * String).
	 */
	public static TaskReturn post(final TaskParams p) {

		return post(p, null);
	}

	/**
	 * A non-null certAsset hands the whole request to posts. The rest of this method is the same
	 * flow without a custom socket factory: 200 gives body and cookies, any other status gives an
	 * empty message, and any exception gives null.
	 */
	public static TaskReturn post(final TaskParams p, String certAsset) {
		//certAsset: For https connecion
		if(certAsset!=null)
		return posts(p, certAsset);
		TaskReturn result = null;
		HttpURLConnection conn = null;
		try {

			URL url = new URL(routeUrl(p.getUrlString()));

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			// 設定使用 POST 的方式傳送
			if (p.getCharsetString().equalsIgnoreCase("utf-8")) {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
			} else {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=big5");
			}
			conn.setReadTimeout(50000);
			conn.setConnectTimeout(50000);
			conn.setDoOutput(true);
			// 允許輸出

			// process header
			Set<String> hk = p.getHeader().keySet();
			Iterator<String> hit = hk.iterator();
			while (hit.hasNext()) {
				String k = hit.next();
				String v = p.getHeader().get(k);
				conn.setRequestProperty(k, v);
			}

			StringBuilder cc = new StringBuilder();

			int count = 0;
			if (p.getParams() != null) {
				Set<String> s = p.getParams().keySet();
				Iterator<String> i = s.iterator();

				while (i.hasNext()) {
					String key = i.next();
					cc.append(URLEncoder.encode(key, p.getCharsetString()));
					cc.append("=");
					cc.append(URLEncoder.encode(p.getParams().get(key),
							p.getCharsetString()));
					count++;

					// "&" is added only while count is below the number of keys. For example {a:1,
					// b:2} gives "a=1&b=2" with no trailing "&". A null parameter value makes
					// encode throw, and the catch turns that into a null result.
					if (count < p.getParams().keySet().size()) {
						cc.append("&");
					}

				}
			}

			OutputStream os = conn.getOutputStream();
			// URLEncoder output is ASCII, so the default-charset getBytes does not change it.
			os.write(cc.toString().getBytes());
			os.flush();
			os.close();
			result = new TaskReturn();
			result.setTag(p.getTag());

			// getResponseCode sends the request if needed and blocks for the reply, within the
			// 50-second read timeout.
			result.setResponseCode(conn.getResponseCode());
			if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {

				result.setResponseMessage(getStringFromInputStream(
						conn.getInputStream(), p.getCharsetString()));

				// set cookie
				result.setCookieString(getSessionString(conn.getHeaderFields()));
				result.setCookieMap(getSessionMap(conn.getHeaderFields()));

			} else {

				Log.i(TAG, "NetworkHelper Post false:"
						+ result.getResponseCode());

				// A non-200 reply is not an error here: the caller gets a TaskReturn holding the
				// status code and an empty message, with no cookies set.
				result.setResponseMessage("");

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure, including a timeout, a bad URL or an unknown charset, makes the method
			// return null, so callers must check for null before reading the code.
			result = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}
	
	/**
	 * Same request as post(TaskParams, String) except that, for an https URL, the socket factory
	 * from genSSLSocket is installed before any header is sent. With an http URL the certificate
	 * is ignored.
	 */
	public static TaskReturn posts(final TaskParams p, String certAsset) {
		//certAsset: For https connecion
		
		TaskReturn result = null;
		HttpURLConnection conn = null;
		try {

			URL url = new URL(routeUrl(p.getUrlString()));

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			// 設定使用 POST 的方式傳送
			if (p.getCharsetString().equalsIgnoreCase("utf-8")) {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
			} else {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=big5");
			}
			conn.setReadTimeout(50000);
			conn.setConnectTimeout(50000);
			conn.setDoOutput(true);
			// The factory has to be set before getOutputStream opens the connection; setting it
			// later would have no effect on this request.
			if(certAsset!=null && conn instanceof HttpsURLConnection)
			((HttpsURLConnection) conn).setSSLSocketFactory(genSSLSocket(certAsset));

			// process header
			Set<String> hk = p.getHeader().keySet();
			Iterator<String> hit = hk.iterator();
			while (hit.hasNext()) {
				String k = hit.next();
				String v = p.getHeader().get(k);
				conn.setRequestProperty(k, v);
			}

			StringBuilder cc = new StringBuilder();

			int count = 0;
			if (p.getParams() != null) {
				Set<String> s = p.getParams().keySet();
				Iterator<String> i = s.iterator();

				while (i.hasNext()) {
					String key = i.next();
					cc.append(URLEncoder.encode(key, p.getCharsetString()));
					cc.append("=");
					cc.append(URLEncoder.encode(p.getParams().get(key),
							p.getCharsetString()));
					count++;

					if (count < p.getParams().keySet().size()) {
						cc.append("&");
					}

				}
			}

			OutputStream os = conn.getOutputStream();
			os.write(cc.toString().getBytes());
			os.flush();
			os.close();
			result = new TaskReturn();
			result.setTag(p.getTag());

			result.setResponseCode(conn.getResponseCode());
			if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {

				result.setResponseMessage(getStringFromInputStream(
						conn.getInputStream(), p.getCharsetString()));

				// set cookie
				result.setCookieString(getSessionString(conn.getHeaderFields()));
				result.setCookieMap(getSessionMap(conn.getHeaderFields()));

			} else {

				Log.i(TAG, "NetworkHelper Post false:"
						+ result.getResponseCode());

				result.setResponseMessage("");

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}

	/**
	 * Form POST that does not follow redirects. For 301, 302 or 303 the Location header value
	 * becomes the response message and the cookies from that reply are kept, which lets callers
	 * capture a session set on the redirect itself.
	 */
	public static TaskReturn postAndGet302(final TaskParams p) {

		TaskReturn result = null;
		HttpURLConnection conn = null;
		try {

			URL url = new URL(routeUrl(p.getUrlString()));

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			// 設定使用 POST 的方式傳送

			conn.setInstanceFollowRedirects(false);

			if (p.getCharsetString().equalsIgnoreCase("utf-8")) {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
			} else {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=big5");
			}

			// process header
			Set<String> hk = p.getHeader().keySet();
			Iterator<String> hit = hk.iterator();
			while (hit.hasNext()) {
				String k = hit.next();
				String v = p.getHeader().get(k);
				conn.setRequestProperty(k, v);
			}

			conn.setReadTimeout(50000);
			conn.setConnectTimeout(50000);
			conn.setDoOutput(true);
			// 允許輸出

			StringBuilder cc = new StringBuilder();

			int count = 0;
			if (p.getParams() != null) {
				Set<String> s = p.getParams().keySet();
				Iterator<String> i = s.iterator();

				while (i.hasNext()) {
					String key = i.next();
					cc.append(URLEncoder.encode(key, p.getCharsetString()));
					cc.append("=");
					cc.append(URLEncoder.encode(p.getParams().get(key),
							p.getCharsetString()));
					count++;

					if (count < p.getParams().keySet().size()) {
						cc.append("&");
					}

				}
			}

			OutputStream os = conn.getOutputStream();
			os.write(cc.toString().getBytes());
			os.flush();
			os.close();
			result = new TaskReturn();
			result.setTag(p.getTag());

			result.setResponseCode(conn.getResponseCode());
			if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {

				result.setResponseMessage(getStringFromInputStream(
						conn.getInputStream(), p.getCharsetString()));

				// set cookie
				result.setCookieString(getSessionString(conn.getHeaderFields()));
				result.setCookieMap(getSessionMap(conn.getHeaderFields()));

			} else if (result.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM // 301

					|| result.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP // 302

					|| result.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {

				// The Location value may be relative and is returned unresolved. It is null if the
				// server sent no such header.
				result.setResponseMessage(conn.getHeaderField("Location"));
				result.setCookieString(getSessionString(conn.getHeaderFields()));
				result.setCookieMap(getSessionMap(conn.getHeaderFields()));

			} else {

				Log.i(TAG, "NetworkHelper Post false:"
						+ result.getResponseCode());

				result.setResponseMessage("");

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}



	/**
	 * POSTs a JSON string and returns the body of a 2xx reply, or the error body for any other
	 * status. Exceptions propagate to the caller, and the timeouts are 100 seconds.
	 */
	public static String postJsonString(String urlString, String json)

	throws IOException {

		// This static setter changes the default for every HttpURLConnection created afterwards in
		// the process, not just this one.
		HttpURLConnection.setFollowRedirects(true);

		HttpURLConnection urlConnection = (HttpURLConnection) new URL(routeUrl(urlString))

				.openConnection();

		urlConnection.setConnectTimeout(100000);

		urlConnection.setReadTimeout(100000);

		urlConnection.setInstanceFollowRedirects(true);

		urlConnection.setDoOutput(true);




		urlConnection.setRequestProperty("Content-Type", "application/json");

		urlConnection.setRequestProperty("Accept", "application/json");

		urlConnection.setRequestMethod("POST");




		PrintWriter out = new PrintWriter(urlConnection.getOutputStream());



		if (json != null) {
			// println adds a line separator after the JSON. A null json sends an empty body. The
			// writer uses the platform default charset.
			out.println(json);
		}

		out.close();



		BufferedReader br;
		// Codes from 200 to 299 are read from the input stream, and every other code from the
		// error stream, so the caller gets the server's error text instead of an exception.
		if(200<=urlConnection.getResponseCode() && urlConnection.getResponseCode()<=299) {
			br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		}else{
			br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
		}
		char[] cc = new char[128];


		StringBuilder result = new StringBuilder();

		int size = 0;

		// read returns -1 at end of stream, which ends the loop. Decoding uses the platform
		// default charset, 128 chars at a time.
		while ((size = br.read(cc)) > 0) {

			result.append(cc, 0, size);

		}

		return result.toString();

	}



	/**
	 * Posts an FHC request to urlString + "/" + unit, e.g. (".../fromAPP", "CSH", body) posts to
	 * ".../fromAPP/CSH". See postFHC(String, String).
	 */
	public static String postFHC(String urlString, String unit, String body) throws IOException {
		// With urlString "/fromAPP" and unit "CSH" the path becomes "/fromAPP/CSH", which still
		// starts with "/" and is therefore placed under Constant.fhcUrl.
		return postFHC(urlString + "/" + unit, body);
	}

	/**
	 * Posts body (the gxzip text of the request JSON) as a plain UTF-8 text body. A path that
	 * starts with "/" is taken under Constant.fhcUrl. The result is the HTTP status code on its
	 * first line followed by the reply body, so callers parse the first line as the status and
	 * gxunzip the last line. Connection failures throw.
	 */
	public static String postFHC(String urlString, String body) throws IOException {

		// The Constant.fhcUrl prefix is added before routeUrl, so the server.url rewrite applies
		// to the combined URL.
		if (urlString.startsWith("/")) {
			urlString = Constant.fhcUrl + urlString;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(routeUrl(urlString)).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
			conn.setReadTimeout(50000);
			conn.setConnectTimeout(50000);
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.flush();
			os.close();

			int code = conn.getResponseCode();
			// Codes below 400, including 3xx left unfollowed, read the normal stream.
			// getErrorStream can return null when the server sent no body, and that case yields an
			// empty reply.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String reply = in == null ? "" : getStringFromInputStream(in, "utf-8");
			// For example status 500 with body "x" gives "500\nx". An empty reply still gives
			// "500\n".
			return code + "\n" + reply;
		} finally {
			// Disconnect runs even when writing or reading throws.
			conn.disconnect();
		}
	}

	/**
	 * When the system property server.url is set (e.g. http://127.0.0.1:8000), returns
	 * server.url + "/" + host + path and query of url, so that
	 * http://203.0.113.10:8080/CSH/x?a=1 becomes <server.url>/203.0.113.10/CSH/x?a=1. Otherwise,
	 * or when url does not parse, url is returned unchanged.
	 */
	public static String routeUrl(String url) {

		// An empty property counts as unset, just as a missing one does.
		String server = System.getProperty("server.url");
		if (server == null || server.length() == 0) {
			return url;
		}
		try {
			URL u = new URL(url);
			// getFile keeps the path and query but not the port or a "#" fragment, so the port is
			// dropped and only the host is kept as a path segment.
			return server + "/" + u.getHost() + u.getFile();
		} catch (MalformedURLException e) {
			return url;
		}
	}

	/**
	 * GET with the system default trust; see get(TaskParams, String).
	 */
	public static TaskReturn get(final TaskParams p) throws UnsupportedEncodingException{
		return get(p, null);
	}

	/**
	 * Builds the query outside the try, so an unsupported charset name throws
	 * UnsupportedEncodingException to the caller. Inside the try, failures are logged and a
	 * TaskReturn is still returned.
	 */
	public static TaskReturn get(final TaskParams p, String certAsset) throws UnsupportedEncodingException{

		//URLEncoder
		String query = "";
		if (p.getParams() != null) {
			Set<String> s = p.getParams().keySet();
			Iterator<String> i = s.iterator();
			int c=0;
			while (i.hasNext()) {
				String key = i.next();
				query+=URLEncoder.encode(key, p.getCharsetString())+"="+URLEncoder.encode(p.getParams().get(key), p.getCharsetString());
				c++;
				if(c<p.getParams().keySet().size()){
					query+="&";
				}
			}
		}
		if (query.length() > 0)
			query = (p.getUrlString().contains("?") ? "&" : "?") + query;
		TaskReturn result = new TaskReturn();

		// Tag 505 and an empty message are the values left when an exception happens before
		// p.getTag() is copied, so unlike post this method never returns null.
		result.setTag(505);
		result.setResponseMessage("");
		// Get method
		HttpURLConnection conn = null;
		try {

			// The query is appended before routeUrl, so the rewritten URL keeps the parameters.
			URL url = new URL(routeUrl(p.getUrlString() + query));

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");


			conn.setReadTimeout(50000);
			conn.setConnectTimeout(50000);

			// Set before getResponseCode opens the connection; only https connections take the
			// asset certificate.
			if(certAsset!=null && conn instanceof HttpsURLConnection)
			((HttpsURLConnection) conn).setSSLSocketFactory(genSSLSocket(certAsset));
			
			Set<String> hk = p.getHeader().keySet();
			Iterator<String> hit = hk.iterator();
			while (hit.hasNext()) {
				String k = hit.next();
				String v = p.getHeader().get(k);
				conn.setRequestProperty(k, v);
			}

			result.setTag(p.getTag());

			// Redirects are followed by default here, so the 3xx branch below only sees redirects
			// the connection does not follow by itself.
			result.setResponseCode(conn.getResponseCode());

			if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {

				result.setResponseMessage(getStringFromInputStream(
						conn.getInputStream(), p.getCharsetString()));

				// set cookie
				result.setCookieString(getSessionString(conn.getHeaderFields()));
				result.setCookieMap(getSessionMap(conn.getHeaderFields()));

			} else if (result.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM // 301

					|| result.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP // 302

					|| result.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {

				result.setResponseMessage(conn.getHeaderField("Location"));
				result.setCookieString(getSessionString(conn.getHeaderFields()));
				result.setCookieMap(getSessionMap(conn.getHeaderFields()));

			} else {

				Log.i(TAG, "NetworkHelper Get false:"
						+ result.getResponseCode());

				result.setResponseMessage("");

			}

		} catch (Exception ex) {

			// The exception is only printed. The returned TaskReturn keeps whatever fields were
			// set before the failure.
			ex.printStackTrace();

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;

	}

	/**
	 * Same query and result rules as get, but without a certificate option and with redirects
	 * turned off, so 301, 302 and 303 return their Location header and cookies.
	 */
	public static TaskReturn get302(final TaskParams p) throws UnsupportedEncodingException{

		//URLEncoder
		String query = "";
		if (p.getParams() != null) {
			Set<String> s = p.getParams().keySet();
			Iterator<String> i = s.iterator();
			int c=0;
			while (i.hasNext()) {
				String key = i.next();
				query+=URLEncoder.encode(key, p.getCharsetString())+"="+URLEncoder.encode(p.getParams().get(key), p.getCharsetString());
				c++;
				if(c<p.getParams().keySet().size()){
					query+="&";
				}
			}
		}
		if (query.length() > 0)
			query = (p.getUrlString().contains("?") ? "&" : "?") + query;
		TaskReturn result = new TaskReturn();

		result.setTag(505);
		result.setResponseMessage("");
		// Get method
		HttpURLConnection conn = null;
		try {

			URL url = new URL(routeUrl(p.getUrlString() + query));

			conn = (HttpURLConnection) url.openConnection();

			// This must be set before getResponseCode; after the request is sent it no longer
			// applies.
			conn.setInstanceFollowRedirects( false );

			conn.setRequestMethod("GET");


			conn.setReadTimeout(50000);
			conn.setConnectTimeout(50000);


			Set<String> hk = p.getHeader().keySet();
			Iterator<String> hit = hk.iterator();
			while (hit.hasNext()) {
				String k = hit.next();
				String v = p.getHeader().get(k);
				conn.setRequestProperty(k, v);
			}

			result.setTag(p.getTag());

			result.setResponseCode(conn.getResponseCode());

			if (result.getResponseCode() == HttpURLConnection.HTTP_OK) {

				result.setResponseMessage(getStringFromInputStream(
						conn.getInputStream(), p.getCharsetString()));

				// set cookie
				result.setCookieString(getSessionString(conn.getHeaderFields()));
				result.setCookieMap(getSessionMap(conn.getHeaderFields()));

			} else if (result.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM // 301

					|| result.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP // 302

					|| result.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {

				result.setResponseMessage(conn.getHeaderField("Location"));
				result.setCookieString(getSessionString(conn.getHeaderFields()));
				result.setCookieMap(getSessionMap(conn.getHeaderFields()));

			} else {

				Log.i(TAG, "NetworkHelper Get false:"
						+ result.getResponseCode());

				result.setResponseMessage("");

			}


		} catch (Exception ex) {

			ex.printStackTrace();

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;

	}

	/**
	 * Reads the whole stream into memory in 1024-byte chunks and closes it. Decoding only after
	 * the last chunk keeps a multi-byte character that spans two chunks intact.
	 */
	private static String getStringFromInputStream(InputStream in, String charset)
			throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];

		int read = 0;

		while ((read = in.read(buffer)) != -1) {

			out.write(buffer, 0, read);

		}

		in.close();

		// An unknown charset name throws UnsupportedEncodingException here, after the stream has
		// been read and closed.
		String dataString = out.toString(charset);

		out.close();

		return dataString;

	}

	/**
	 * Builds a TLS socket factory that trusts only the single certificate in the named asset file,
	 * not the system CA list. On any exception it prints the trace and returns null.
	 */
	private static SSLSocketFactory genSSLSocket(String file){
		
		try{
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			
			
			
			InputStream caInput = new BufferedInputStream(ApplicationShare.getAppContext().getAssets().open(file));
			
			Certificate ca;
			try {
				ca = cf.generateCertificate(caInput);
				System.out.println("ca=" + ((X509Certificate)ca).getSubjectDN());
			} finally {
				caInput.close();
			}
			
			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// load(null, null) creates an empty in-memory keystore; setCertificateEntry throws on
			// a keystore that was never loaded.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);
			
			// Create a TrustManager that trusts the CAs in our KeyStore
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			
			tmf.init(keyStore);
			
			
			// Create an SSLContext that uses our TrustManager
			SSLContext context = SSLContext.getInstance("TLS");
			
			
			// Null key managers mean no client certificate is offered. Null randomness means the
			// default secure random source is used.
			context.init(null, tmf.getTrustManagers(), null);
			return context.getSocketFactory();
		}catch(Exception e){
			e.printStackTrace();
		}

		return null;
	}

}
