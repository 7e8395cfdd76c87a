package com.solnevio.gamecenter.utils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.util.List;

/**
 * Blocking HTTP for background threads.
 */
public class HttpClientUtils {
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Posts the params as a form and returns the body of a 200 answer. A failed try is repeated
	 * until retryTimes tries are used up; then null.
	 */
	public static String getResponse(String url, List<NameValuePair> params, int retryTimes) {
		for (int i = 0; i < Math.max(retryTimes, 1); i++) {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
			HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
			try {
				HttpPost post = new HttpPost(url);
				if (params != null) {
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				}
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
		return null;
	}
}
