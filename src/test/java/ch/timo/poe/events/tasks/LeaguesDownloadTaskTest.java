/*
 * Runs LeaguesDownloadTask against the HTTP server that LeagueApi starts, and checks what each
 * callback receives. A good answer gives the parsed leagues to onSuccess. A 500 status or a date
 * that does not parse reaches onError as an Exception.
 */
package ch.timo.poe.events.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.timo.poe.events.LeagueApi;
import ch.timo.poe.events.model.League;
import ch.timo.poe.events.model.Leagues;

import com.google.gson.JsonParseException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaguesDownloadTaskTest {

	/**
	 * LeagueApi.start() serves the sample file again, so a file set by an earlier test does not
	 * carry over.
	 */
	@Before
	public void startApi() throws Exception {
		LeagueApi.start();
	}

	@Test
	public void allLeaguesReachOnSuccessWithUtcInstants() throws Exception {
		final Leagues leagues = (Leagues) LeagueApi.download();

		// The sample holds three leagues, and the third is not an event, so the task's request is
		// not the type=event query, which would drop that league.
		assertEquals(3, leagues.size());
		final League race = leagues.get(0);
		assertEquals("Sample Race 1", race.getId());
		assertTrue(race.isEvent());
		// These dates are compared as Instants in UTC, so the check holds whatever the default
		// time zone is.
		assertEquals(Instant.parse("2013-05-01T18:00:00Z"), race.getRegisterAt().toInstant());
		assertEquals(Instant.parse("2013-05-01T20:00:00Z"), race.getStartAt().toInstant());
		assertEquals(Instant.parse("2013-05-01T21:00:00Z"), race.getEndAt().toInstant());
		assertEquals("No Trading", race.getRules().get(1).getName());
		assertEquals("Sample Standard", leagues.get(2).getId());
		assertEquals(false, leagues.get(2).isEvent());
	}

	@Test
	public void failedStatusReachesOnError() throws Exception {
		// When the file is missing the server answers 500, and the task turns that into an
		// Exception whose message is "HTTP Status: 500".
		LeagueApi.start().setLeaguesFile(Paths.get("no-such-file.json"));

		assertEquals("HTTP Status: 500", ((Exception) LeagueApi.download()).getMessage());
	}

	@Test
	public void dateThatDoesNotParseReachesOnError() throws Exception {
		final Path file = Files.createTempFile("leagues", ".json");
		// Replaces the sample's start date with text that does not parse. DateTypeAdapter then
		// throws a JsonSyntaxException, which is a JsonParseException.
		Files.writeString(file, Files.readString(LeagueApi.SAMPLE).replace("2013-05-01T20:00:00Z", "1 May 2013"));
		LeagueApi.start().setLeaguesFile(file);

		assertTrue(LeagueApi.download() instanceof JsonParseException);
	}
}
