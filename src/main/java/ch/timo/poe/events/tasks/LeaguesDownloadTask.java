/*
 * Downloads the full league list from the league path without a filter and delivers it as Leagues.
 * Its handler is a separate class from the one in EventsDownloadTask, so the two handlers are not
 * interchangeable.
 */
package ch.timo.poe.events.tasks;

import ch.timo.poe.events.model.Leagues;

import org.apache.http.client.methods.HttpGet;

public class LeaguesDownloadTask extends AbstractHttpRequestTask<Leagues> {

    private static final String POE_API_METHOD_LEAGUES = "/leagues";

    public LeaguesDownloadTask(final LeaguesRequestHandler requestHandler) {
        super(new HttpGet(POE_API_BASE_URL + POE_API_METHOD_LEAGUES), Leagues.class, requestHandler);
    }

    public static abstract class LeaguesRequestHandler extends AbstractRequestHandler<Leagues> {
    }
}
