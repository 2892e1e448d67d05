/*
 * Shows the list of event leagues and their details. Creating the activity, the refresh menu item
 * and clickRefresh all start an EventsDownloadTask. Each refresh switches among the progress bar,
 * the error message and the list layout, so that only one of them is visible. On success it
 * installs an adapter over the downloaded leagues and a click listener. In a layout with a detail
 * frame, a click shows an EventDetailFragment in that frame. Otherwise the click opens
 * EventDetailActivity with the league as an extra.
 */
package ch.timo.poe.events.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import ch.timo.poe.events.R;
import ch.timo.poe.events.adapter.LeagueListAdapter;
import ch.timo.poe.events.model.League;
import ch.timo.poe.events.model.Leagues;
import ch.timo.poe.events.tasks.EventsDownloadTask;
import ch.timo.poe.events.ui.fragments.EventDetailFragment;
import ch.timo.poe.events.ui.fragments.EventListFragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

import javax.annotation.Nullable;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_events)
public class EventListActivity extends RoboSherlockFragmentActivity {

	private static String TAG = EventListActivity.class.getSimpleName();

	@InjectFragment(R.id.events_listFragment)
	private EventListFragment listFragment;

	/**
	 * Present only in layouts that contain events_detailFrame; its presence selects the two-pane
	 * behaviour for the whole activity.
	 */
	@Nullable
	@InjectView(R.id.events_detailFrame)
	private FrameLayout detailFrame;

	@InjectView(R.id.events_progressBar)
	private ProgressBar progressBar;

	@InjectView(R.id.events_error)
	private LinearLayout errorMessage;

	@InjectView(R.id.events_fragments)
	private LinearLayout eventsLayout;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate, which applies the @ContentView layout and the injection that
		// refreshData needs for its views and fragment.
		refreshData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Only the two-pane layout has a frame to hide once Back has popped the last detail fragment.
		if (detailFrame != null && getSupportFragmentManager().getBackStackEntryCount() == 0)
			detailFrame.setVisibility(View.GONE);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result;

		switch (item.getItemId()) {

			case R.id.events_menu_item_refresh:
				refreshData();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Clearing first keeps repeated calls from adding the same items again.
		menu.clear();
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

    /**
     * The View parameter matches the signature Android requires for a layout onClick handler; it
     * is not read.
     */
    public void clickRefresh(View view) {
        refreshData();
    }

	private void refreshData() {
		Log.d(TAG, "refresh data");
		// Hides any earlier list or error while loading; success or failure later shows one of
		// them again.
		progressBar.setVisibility(View.VISIBLE);
		errorMessage.setVisibility(View.GONE);
		eventsLayout.setVisibility(View.GONE);

		// Each refresh starts a new task, and a successful one replaces the previous adapter and
		// click listener.
		new EventsDownloadTask(new EventsDownloadTask.LeaguesRequestHandler() {
			@Override
			public void onSuccess(final Leagues data) {
				Log.d(TAG, "onSuccess");

				final LeagueListAdapter adapter = new LeagueListAdapter(EventListActivity.this, data);

				Log.d(TAG, "listFragment: " + listFragment);
				listFragment.setAdapter(adapter);
				listFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
						Log.d(TAG, "setOnItemClickListener");

						// The adapter is captured from this particular success, so position
						// indexes the leagues loaded by this refresh.
						final League result = adapter.getItem(position);

						if (detailFrame == null) {
							final Intent intent = new Intent(EventListActivity.this, EventDetailActivity.class);
							// The same EXTRA_EVENT key carries the league both as an intent
							// extra and as fragment arguments.
							intent.putExtra(EventDetailFragment.EXTRA_EVENT, result);
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						} else {
							final Bundle args = new Bundle();
							args.putParcelable(EventDetailFragment.EXTRA_EVENT, result);

							final EventDetailFragment fragment = new EventDetailFragment();
							fragment.setArguments(args);

							// addToBackStack lets Back remove this fragment; once none is left,
							// onBackPressed hides the frame.
							getSupportFragmentManager().beginTransaction()
									.replace(R.id.events_detailFrame, fragment)
									.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
									.addToBackStack(null)
									.commit();

							detailFrame.setVisibility(View.VISIBLE);
						}
					}
				});
				// The list is shown only after its adapter and listener are in place.
				progressBar.setVisibility(View.GONE);
				errorMessage.setVisibility(View.GONE);
				eventsLayout.setVisibility(View.VISIBLE);
				Log.d(TAG, "done.");
			}

			@Override
			public void onError(final Exception e) {
				Log.i(TAG, "error: ", e);
				// Network, HTTP status and parse failures, and exceptions thrown inside onSuccess,
				// all lead to the same error view.
				showInternetError();
			}
		}).execute();
	}

	private void showInternetError() {
		progressBar.setVisibility(View.GONE);
		errorMessage.setVisibility(View.VISIBLE);
		eventsLayout.setVisibility(View.GONE);
	}
}
