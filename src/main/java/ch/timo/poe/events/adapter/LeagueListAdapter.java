/*
 * Turns each League into one list row showing its id, its start time and its description. getView
 * inflates a row layout only when the list has no recycled row to reuse. It stores the row's three
 * text views in a ViewHolder kept as the view's tag, so a reused row is filled again without
 * looking up its views.
 */
package ch.timo.poe.events.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.timo.poe.events.R;
import ch.timo.poe.events.model.League;
import ch.timo.poe.events.model.Leagues;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class LeagueListAdapter extends ArrayAdapter<League> {

	private static final int EVENT_LIST_ITEM_ID = R.layout.row_event;

	/**
	 * Start times are shown in the device's default time zone, read once when the class loads,
	 * e.g. "05.01.2014 20:00".
	 */
	private static final SimpleDateFormat DATE_FORMAT_START = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	static {
		DATE_FORMAT_START.setTimeZone(TimeZone.getDefault());
	}

	/**
	 * Caches the three text views of one row so that reused rows can skip findViewById.
	 */
	static class ViewHolder {
		public final TextView textTitle;
		public final TextView textDate;
		public final TextView textDescription;

		public ViewHolder(final TextView textTitle, final TextView textDate, final TextView textDescription) {
			this.textTitle = textTitle;
			this.textDate = textDate;
			this.textDescription = textDescription;
		}
	}

	public LeagueListAdapter(final Context context, final Leagues leagues) {
		super(context, EVENT_LIST_ITEM_ID, leagues);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final League league = getItem(position);
		View view = convertView;
		// A null convertView means there is no row to recycle, so a new row is inflated and given
		// its holder; a recycled row already carries one.
		if (view == null) {
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(EVENT_LIST_ITEM_ID, null);
			view.setTag(new ViewHolder(
					(TextView) view.findViewById(R.id.event_list_item_title),
					(TextView) view.findViewById(R.id.event_list_item_date),
					(TextView) view.findViewById(R.id.event_list_item_description)
			));
		}
		// Every row reaching here has a ViewHolder tag, because the tag is set exactly where the
		// row is created.
		final ViewHolder holder = (ViewHolder) view.getTag();

		holder.textTitle.setText(league.getId());
		holder.textDate.setText(DATE_FORMAT_START.format(league.getStartAt()));
		holder.textDescription.setText(league.getDescription());

		return view;
	}
}
