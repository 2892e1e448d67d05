package ch.timo.poe.events.ui.activities;

import android.os.Bundle;

import ch.timo.poe.events.ui.fragments.EventDetailFragment;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

/**
 * Shows EventDetailFragment on its own screen, with the intent's extras (the League under
 * EventDetailFragment.EXTRA_EVENT) as its arguments.
 */
public class EventDetailActivity extends RoboSherlockFragmentActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			final EventDetailFragment fragment = new EventDetailFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
