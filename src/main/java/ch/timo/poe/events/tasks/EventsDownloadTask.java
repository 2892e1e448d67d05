/*
 * Downloads only event leagues, by adding the type=event query to the league path, and delivers
 * them as Leagues. The request is built once in the constructor, and all fetching and parsing
 * happens in AbstractHttpRequestTask.
 */
package ch.timo.poe.events.tasks;

import ch.timo.poe.events.model.Leagues;

import org.apache.http.client.methods.HttpGet;

public class EventsDownloadTask extends AbstractHttpRequestTask<Leagues> {

	private static final String POE_API_METHOD_LEAGUES = "/leagues?type=event";

	public EventsDownloadTask(final LeaguesRequestHandler requestHandler) {
		super(new HttpGet(POE_API_BASE_URL + POE_API_METHOD_LEAGUES), Leagues.class, requestHandler);
	}

	/**
	 * Fixes the handler's type to Leagues, so callers implement onSuccess(Leagues).
	 */
	public static abstract class LeaguesRequestHandler extends AbstractRequestHandler<Leagues> {
	}
}
