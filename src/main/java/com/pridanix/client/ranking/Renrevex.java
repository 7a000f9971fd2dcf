/*
 * Sends form-encoded HTTP requests to a configured API through one shared Apache HttpClient. The
 * client's context carries a cookie store, so cookies from one response go out with later requests
 * until clearCookies. init must run first: it builds the client and stores the key and base URL.
 * call posts the key plus every non-null declared field of a parameter object to apiUrl/service,
 * and get fetches any URL. Both read the whole body into a Response with the status code.
 */
package com.pridanix.client.ranking;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Static class that handles api requests
 */
public final class Renrevex {
	private static byte[] apiKey;
	private static String apiUrl;
	private static HttpClient httpclient;
	private static HttpContext httpContext;
	private static BasicCookieStore basicCookieStore;

	private Renrevex() {
		// Static class
	}

	/**
	 * Calling init again replaces the client and cookie store, dropping earlier cookies.
	 */
	public static void init(String apiKey, String apiUrl) {
		initHttpClient();
		Renrevex.apiKey = apiKey == null ? null : apiKey.getBytes();
		Renrevex.apiUrl = apiUrl;
	}
	
	public static void clearCookies(){
		basicCookieStore.clear();
	}

	private static void initHttpClient() {
		httpclient = new DefaultHttpClient();
		httpContext = new BasicHttpContext();
		basicCookieStore = new BasicCookieStore();
		// Registers the store under the attribute name HttpClient reads for cookies, so every
		// request run with httpContext shares it.
		httpContext.setAttribute("http.cookie-store", basicCookieStore);

	}

	/**
	 * Execute a call with a parameters object
	 * 
	 * @param service
	 *            the service route, for example "user/login"
	 * @param call
	 *            an object with all the fields that will be posted
	 * @return the response
	 * @throws Exception
	 */
	public static Response call(String service, Object call) throws Exception {
		// Thrown before the try block, so this case skips the client reset below.
		if (apiKey == null) {
			throw new IllegalStateException("Api key not defined");
		}
		
		try {

			HttpPost httpPost = new HttpPost(apiUrl + "/" + service);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("key", new String(apiKey)));

			if (call != null) {
				Class<? extends Object> callClass = call.getClass();
				// Each declared field becomes a form pair named after the field with its toString
				// value; for example ScoreCall(5, "Ann", 12.5f) posts id=5, name=Ann and
				// points=12.5 beside key. Inherited fields are not read.
				for (Field field : callClass.getDeclaredFields()) {
					field.setAccessible(true);
					Object value = field.get(call);
					if(value != null){
						nameValuePairs.add(new BasicNameValuePair(field.getName(), value.toString()));
					}
				}
			}

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpResponse = httpclient.execute(httpPost, httpContext);
			HttpEntity entity = httpResponse.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
			String inputLine;
			StringBuffer sb = new StringBuffer("");
			String NL = System.getProperty("line.separator");
			// Every line, the last included, is followed by the platform line separator.
			while ((inputLine = in.readLine()) != null) {
				sb.append(inputLine + NL);
			}

			in.close();
			return new Response(httpResponse.getStatusLine().getStatusCode(), sb.toString());
		} catch (IllegalStateException e) {
			// The client is shut down and replaced before rethrowing; the next request uses the
			// fresh client with the same httpContext and cookies.
			httpclient.getConnectionManager().shutdown();
			httpclient = new DefaultHttpClient();
			throw e;
		}
	}
	
	/**
	 * Execute a simple get
	 * 
	 * @param url
	 *            the url to request
	 * @return the response
	 * @throws Exception
	 */
	public static Response get(String url) throws Exception {
		try {

			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpclient.execute(httpGet, httpContext);
			HttpEntity entity = httpResponse.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
			String inputLine;
			StringBuffer sb = new StringBuffer("");
			String NL = System.getProperty("line.separator");
			while ((inputLine = in.readLine()) != null) {
				sb.append(inputLine + NL);
			}

			in.close();
			return new Response(httpResponse.getStatusLine().getStatusCode(), sb.toString());
		} catch (IllegalStateException e) {
			httpclient.getConnectionManager().shutdown();
			httpclient = new DefaultHttpClient();
			throw e;
		}
	}
}
