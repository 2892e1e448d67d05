/*
 * Downloads the sample leagues through LeagueApi and checks that the first two come back unchanged
 * after a write to a Parcel and a read back, field by field and rule by rule. The sample's first
 * league has a URL and the second has none, so both cases go through the parcel code.
 */
package ch.timo.poe.events.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import ch.timo.poe.events.LeagueApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeagueTest {

	@Test
	public void leagueSurvivesAParcelRoundTripWithAndWithoutUrl() throws Exception {
		LeagueApi.start();
		final Leagues leagues = (Leagues) LeagueApi.download();

		for (final League league : leagues.subList(0, 2)) {
			final Parcel parcel = Parcel.obtain();
			league.writeToParcel(parcel, 0);
			// Rewinds the parcel so createFromParcel reads from where writeToParcel began; without
			// this the reads would start past the written data.
			parcel.setDataPosition(0);
			final League copy = League.CREATOR.createFromParcel(parcel);

			assertEquals(league.getId(), copy.getId());
			assertEquals(league.getDescription(), copy.getDescription());
			// URLs are compared as text, so a null URL on both sides compares as "null" equals
			// "null".
			assertEquals(String.valueOf(league.getUrl()), String.valueOf(copy.getUrl()));
			assertEquals(league.isEvent(), copy.isEvent());
			assertEquals(league.getRegisterAt(), copy.getRegisterAt());
			assertEquals(league.getStartAt(), copy.getStartAt());
			assertEquals(league.getEndAt(), copy.getEndAt());
			assertEquals(league.getRules().size(), copy.getRules().size());
			for (int i = 0; i < league.getRules().size(); i++) {
				assertEquals(league.getRules().get(i).getName(), copy.getRules().get(i).getName());
				assertEquals(league.getRules().get(i).getDescription(), copy.getRules().get(i).getDescription());
			}
		}
		// These two checks confirm that the loop above covered one league with a URL and one
		// without.
		assertEquals("http://localhost/forum/race-1", String.valueOf(leagues.get(0).getUrl()));
		assertEquals(null, leagues.get(1).getUrl());
	}
}
