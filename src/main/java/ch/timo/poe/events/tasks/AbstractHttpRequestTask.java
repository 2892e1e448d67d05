/*
 * Runs one HTTP request on the AsyncTask background thread. A 200 response has its body parsed
 * with Gson into the subclass's result type, with dates read by DateTypeAdapter. Any other status,
 * I/O error or runtime error is stored instead. The outcome travels to the UI thread inside
 * ResultOrException. There onPostExecute unwraps it: a stored exception is thrown again and sent
 * to onError, and otherwise the value goes to onSuccess. Subclasses supply only the request, the
 * result class and the handler.
 */
package ch.timo.poe.events.tasks;

import android.os.AsyncTask;
import android.util.Log;

import ch.timo.poe.events.util.DateTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AbstractHttpRequestTask<T> extends AsyncTask<Void, Void, AbstractHttpRequestTask.ResultOrException<T>> {

	/**
	 * The system property poe.api.url replaces the default base URL, e.g. for pointing requests at
	 * another server.
	 */
	protected static final String POE_API_BASE_URL = System.getProperty("poe.api.url", "http://api.pathofexile.com");

	private static final String TAG = AbstractHttpRequestTask.class.getSimpleName();

	private static final TimeZone API_TIMEZONE = TimeZone.getTimeZone("Atlantic/Reykjavik");

	/**
	 * The 'Z' is matched as a literal character and not parsed as a zone, so the zone set below
	 * decides the instant, e.g. "2014-01-05T20:00:00Z" is read as 20:00 in API_TIMEZONE.
	 */
	private static final SimpleDateFormat API_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

	static {
		API_DATE_FORMAT.setTimeZone(API_TIMEZONE);
	}

	private final HttpRequestBase httpRequestBase;

	private final AbstractRequestHandler<T> requestHandler;

	private final Class<T> resultType;

	protected AbstractHttpRequestTask(final HttpRequestBase httpRequestBase, final Class<T> resultType, final AbstractRequestHandler<T> requestHandler) {
		this.httpRequestBase = httpRequestBase;
		this.resultType = resultType;
		this.requestHandler = requestHandler;
	}

	@Override
	protected ResultOrException<T> doInBackground(final Void... params) {
		ResultOrException<T> result;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			Log.d(TAG, httpRequestBase.getURI().toString());

            HttpResponse response = httpClient.execute(httpRequestBase);

            // Only 200 counts as success; any other code, e.g. 404, becomes an exception with the
            // message "HTTP Status: 404".
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter(API_DATE_FORMAT)).create();
                T results = gson.fromJson(new InputStreamReader(response.getEntity().getContent()), resultType);
                Log.d(TAG, results.toString());
                result = new ResultOrException<T>(results);
            } else {
                result = new ResultOrException<T>(new Exception("HTTP Status: " + response.getStatusLine().getStatusCode()));
            }
		} catch (final IOException | RuntimeException e) {
			// A body that does not parse, or an empty one (null results), fails like a lost connection.
			result = new ResultOrException<T>(e);
		} finally {
			// Releases the connection, whether or not the body was read.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	@Override
	protected void onPostExecute(final ResultOrException<T> result) {
		try {
			// onSuccess is called inside the try, so an exception thrown by the handler's own
			// onSuccess also ends up in onError.
			requestHandler.onSuccess(result.getResult());
		} catch (final Exception e) {
			requestHandler.onError(e);
		}
	}

	protected abstract static class AbstractRequestHandler<T> {
		public abstract void onSuccess(T data);

		public abstract void onError(Exception e);
	}

	/**
	 * Exactly one of result and exception is set, depending on which private constructor built it.
	 */
	protected static class ResultOrException<T> {
		private final T result;

		private final Exception exception;

		private ResultOrException(final T result) {
			this.result = result;
			this.exception = null;
		}

		private ResultOrException(final Exception e) {
			this.result = null;
			this.exception = e;
		}

		/**
		 * Throws the stored failure so the caller can handle success and failure with one
		 * try/catch.
		 */
		private T getResult() throws Exception {
			if (exception != null)
				throw exception;
			return result;
		}
	}
}
