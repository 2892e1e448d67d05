package ch.timo.poe.events.ui.fragments;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockListFragment;

/**
 * The list of leagues that activity_events declares; EventListActivity hands it the adapter and
 * what a tap on a row does.
 */
public class EventListFragment extends RoboSherlockListFragment {

	public void setAdapter(final ListAdapter adapter) {
		setListAdapter(adapter);
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		getListView().setOnItemClickListener(listener);
	}
}
