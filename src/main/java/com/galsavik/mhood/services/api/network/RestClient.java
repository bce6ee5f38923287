/*
 * Sends a JSON body as an HTTP POST and returns the response body as text. postJson builds the
 * request through buildRequest and addHeaders, then hands it to executeRequest. executeRequest
 * makes a fresh client whose https scheme uses RestClientSSLSocketFactory on the given port, runs
 * the call and reads the body through NetworkInputStream and readStream. The latest status code
 * and reason phrase are kept in instance fields that each call resets, so overlapping calls on one
 * instance share them. Checked exceptions reach callers through sneakyThrow without being
 * declared.
 */
package com.galsavik.mhood.services.api.network;

import com.galsavik.logging.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {
	/**
	 * Reason phrase of the most recent response; it stays "" when a call fails before a status
	 * line arrives.
	 */
	private String reasonPhrase = "";
	/**
	 * Status of the most recent response: 0 until one arrives, and 408 when an IOException ended
	 * the call.
	 */
	private int statusCode = 0;

	/**
	 * Returns the body text, or null when the response has no entity; exceptions from the network
	 * call propagate. A null jsonObjRequest sends a POST with no body and no Content-Type header.
	 */
	public final String postJson(JSONObject jsonObjRequest, String url, List<NameValuePair> headers, int defaultPort) {
		Log.debug(getClass(),"request " + (jsonObjRequest == null ? "null" : jsonObjRequest.toString()));
		String jsonResult = null;
		statusCode = 0;
		reasonPhrase = "";

		HttpUriRequest request = buildRequest(jsonObjRequest, url, headers, null);

		// The https scheme is registered on the defaultPort that was passed.
		jsonResult = executeRequest(request, defaultPort);

		// Affects logging only: when the body's errorType is IDAM_REST_SERVICE_EXCEPTION, the
		// request is logged as well, and the result is returned either way.
		if (isIdamRestServiceException(jsonResult)) {
			Log.warn(getClass(),"request: " + request);
		}

		return jsonResult;
	}

	/**
	 * Caller headers are added first and the JSON Content-Type is set after them with setHeader,
	 * so a caller-supplied Content-Type is replaced by application/json whenever a body is
	 * present.
	 */
	private HttpUriRequest buildRequest(JSONObject jsonObjRequest, String url, List<NameValuePair> headers, List<NameValuePair> postParams) {
		HttpUriRequest request = null;
		request = new HttpPost(url);
		request = addHeaders(headers, request);

		if (jsonObjRequest != null){
			try {
				request.setHeader("Content-Type", "application/json");
				((HttpPost) request).setEntity(new StringEntity(jsonObjRequest.toString(), "UTF-8"));
			} catch (UnsupportedCharsetException e) {
				Log.error(getClass(),"", e);
			}
		}
		return request;
	}

	/**
	 * Uses addHeader, so two pairs with the same name send the header twice rather than one
	 * replacing the other; a null list adds nothing.
	 */
	private HttpUriRequest addHeaders(List<NameValuePair> headers, HttpUriRequest request) {
		Log.info(getClass(),"headers: " + headers);
		if (headers != null) {
			for (NameValuePair nameValuePair : headers) {
				request.addHeader(nameValuePair.getName(), nameValuePair.getValue());
			}
		}
		return request;
	}

	private String executeRequest(HttpUriRequest request, int defaultPort) {
		String result = null;

		try {
			statusCode = 0;
			reasonPhrase = "";
			HttpClient httpClient = new DefaultHttpClient();

			SSLContext sslContext;
			sslContext = SSLContext.getInstance("TLS");

			// The factory initialises this new TLS context itself, so it must not be initialised
			// here first.
			SSLSocketFactory ssf = new RestClientSSLSocketFactory(sslContext);
			ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = httpClient.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			sr.register(new Scheme("https", ssf, defaultPort));
			// Built on the same connection manager and params, so the scheme registered above
			// applies to this client.
			httpClient = new DefaultHttpClient(ccm, httpClient.getParams());

			HttpParams httpParameters = httpClient.getParams();
			// Connect and socket-read timeouts are both 30000 ms, i.e. 30 seconds.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);

			try {

				HttpResponse dataOutput = httpClient.execute(request);

				statusCode = dataOutput.getStatusLine().getStatusCode();
				reasonPhrase = dataOutput.getStatusLine().getReasonPhrase();
				HttpEntity dataEntity = dataOutput.getEntity();

				if (dataEntity != null) {
					InputStream inputStream = dataEntity.getContent();

					// After the wrapper reaches the end, further array reads return -1 without
					// going back to the entity stream.
					NetworkInputStream inputStreamWrapper = new NetworkInputStream(inputStream);

					result = readStream(inputStreamWrapper);

					inputStreamWrapper.close();
				}

			} catch (ClientProtocolException e) {
				httpClient.getConnectionManager().shutdown();
				Log.error(getClass(),"ClientProtocolException when calling executeRequest", e);
				throw e;
			} catch (IOException e) {
				// Any I/O failure sets 408. That includes a failure while reading the body after a
				// real status was stored, and the real status is overwritten.
				statusCode = 408;

				httpClient.getConnectionManager().shutdown();
				Log.error(getClass(),"IOException when calling executeRequest", e);
				throw e;
			} finally {
				// Runs on success and on failure, releasing this call's connections; no client
				// outlives a single call.
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Throwable t) {
			// checked exceptions reach the caller unchanged
			throw RestClient.<RuntimeException>sneakyThrow(t);
		}

		return result;
	}

	/**
	 * Every line gets a trailing "\n", so "a\r\nb" becomes "a\nb\n". An empty body gives "". A
	 * read error is logged and passed on to the caller.
	 */
	private static String readStream(InputStream inputStream) {
		// InputStreamReader without a charset decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		String line = null;
		StringBuilder stringBuilder = new StringBuilder();
		try {

			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line).append("\n");
			}
		} catch (IOException e) {
			Log.error(RestClient.class,"IOException when reading the input stream", e);
			throw RestClient.<RuntimeException>sneakyThrow(e);
		}finally{
			try{
				inputStream.close();
			} catch (IOException e) {
				Log.error(RestClient.class,"IOException when closing the input stream", e);
			}
		}

		return stringBuilder.toString();
	}

	/**
	 * A body that is not a JSON object or has no errorType yields false, because the JSONException
	 * is caught; a null body is false too.
	 */
	private static boolean isIdamRestServiceException(String jsonResponse) {
		try {
			if (jsonResponse != null) {
				JSONObject jsonObj = new JSONObject(jsonResponse);
				String errorType = jsonObj.getString("errorType");
				if (errorType.equals("IDAM_REST_SERVICE_EXCEPTION")) {
					Log.error(RestClient.class,"IDAM_REST_SERVICE_EXCEPTION, jsonResponse: " + jsonResponse);
					return true;
				}
			}
		} catch (JSONException e) {
			return false;
		}
		return false;
	}

	/**
	 * The cast to T is erased at run time, so the original Throwable is thrown as is; with T
	 * inferred as RuntimeException, callers need no throws clause.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
