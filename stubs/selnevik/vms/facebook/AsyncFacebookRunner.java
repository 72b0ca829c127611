/*
 * Stand-in for the Facebook SDK's asynchronous Graph runner: each request goes over HTTP to
 * Facebook.GRAPH_BASE_URL (the stub server) on its own thread and hands the answer, or the error,
 * to the listener there.
 */
package selnevik.vms.facebook;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/** Ends the session and calls onComplete. */
	public void logout(Context context, RequestListener listener) {
		// Unlike the SDK, which expires the session with a server call on a background thread,
		// this only clears the shared token and answers at once on the caller's thread, with null
		// state.
		Facebook.endSession();
		listener.onComplete("true", null);
	}

	public void request(final String graphPath, final Bundle params, final String httpMethod, final RequestListener listener, final Object state) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(call(facebook.getAccessToken(), graphPath, params, httpMethod), state);
				} catch (FacebookError e) {
					listener.onFacebookError(e, state);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, state);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, state);
				} catch (IOException e) {
					listener.onIOException(e, state);
				}
			}
		}).start();
	}

	/** One Graph call with the session's token; an answer of 400 or more is a FacebookError. */
	static String call(String accessToken, String graphPath, Bundle params, String httpMethod) throws IOException {
		StringBuilder query = new StringBuilder("access_token=").append(URLEncoder.encode(String.valueOf(accessToken), "UTF-8"));
		for (String key : params.keySet()) {
			query.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
		}
		boolean post = "POST".equals(httpMethod);
		HttpURLConnection con = (HttpURLConnection) new URL(Facebook.GRAPH_BASE_URL + graphPath + (post ? "" : "?" + query)).openConnection();
		try {
			con.setRequestMethod(httpMethod);
			if (post) {
				con.setDoOutput(true);
				try (OutputStream out = con.getOutputStream()) {
					out.write(query.toString().getBytes("UTF-8"));
				}
			}
			int code = con.getResponseCode();
			InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			if (code >= 400) {
				throw new FacebookError(body.toString("UTF-8"));
			}
			return body.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}
}
