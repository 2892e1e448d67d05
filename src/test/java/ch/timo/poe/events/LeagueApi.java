package ch.timo.poe.events;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import ch.timo.poe.events.model.Leagues;
import ch.timo.poe.events.stubs.LeagueApiStandIn;
import ch.timo.poe.events.tasks.LeaguesDownloadTask;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The league API stand-in that the tests share, started once with the sample leagues; the app
 * reads poe.api.url once, so a restart takes the same port.
 */
public final class LeagueApi {

	public static final Path SAMPLE = Paths.get("stubs/leagues.json");

	private static LeagueApiStandIn api;

	private LeagueApi() {
	}

	/** Serves the sample again; starts the stand-in when it is not running. */
	public static LeagueApiStandIn start() throws IOException {
		if (api == null) {
			api = new LeagueApiStandIn(SAMPLE, 0);
			System.setProperty("poe.api.url", api.getUrl());
		}
		api.setLeaguesFile(SAMPLE);
		return api;
	}

	public static void stop() throws IOException {
		api.stop();
	}

	public static void restart() throws IOException {
		api = new LeagueApiStandIn(SAMPLE, api.getPort());
	}

	/** Idles the main looper until the condition holds, the background task's answer with it. */
	public static void idleUntil(final java.util.function.BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs LeaguesDownloadTask as a caller would; returns the Leagues or the Exception it handed on. */
	public static Object download() throws InterruptedException {
		final Object[] outcome = new Object[1];
		new LeaguesDownloadTask(new LeaguesDownloadTask.LeaguesRequestHandler() {
			@Override
			public void onSuccess(final Leagues data) {
				outcome[0] = data;
			}

			@Override
			public void onError(final Exception e) {
				outcome[0] = e;
			}
		}).execute();
		idleUntil(() -> outcome[0] != null);
		return outcome[0];
	}

	/** Idles until the progress bar is gone, the list or the error view shown. */
	public static void awaitLoad(final Activity activity) throws InterruptedException {
		final View progressBar = activity.findViewById(R.id.events_progressBar);
		idleUntil(() -> progressBar.getVisibility() != View.VISIBLE);
	}
}
