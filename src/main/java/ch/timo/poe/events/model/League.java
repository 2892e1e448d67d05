/*
 * Holds one league and moves it between components as a Parcelable. writeToParcel and CREATOR must
 * read and write the fields in the same order; any change to one must be made to the other. The
 * fields have no setters: they are filled by CREATOR, or by Gson through reflection when a
 * download task parses the JSON.
 */
package ch.timo.poe.events.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class League implements Parcelable {

	public static final Creator<League> CREATOR = new Creator<League>() {
		@Override
		public League createFromParcel(final Parcel in) {
			final League event = new League();
			event.id = in.readString();
			event.description = in.readString();
			final String url = in.readString();
			// A missing URL, or one that no longer parses as a URL, is read back as null.
			if (url == null) {
				event.url = null;
			} else {
				try {
					event.url = new URL(url);
				} catch (MalformedURLException e) {
					event.url = null;
				}
			}
			// The boolean travels as an int, 1 for true and 0 for false.
			event.event = in.readInt() == 1;
			event.registerAt = new Date(in.readLong());
			event.startAt = new Date(in.readLong());
			event.endAt = new Date(in.readLong());
			event.rules = new ArrayList<LeagueRule>();
			in.readList(event.rules, LeagueRule.class.getClassLoader());
			return event;
		}

		@Override
		public League[] newArray(final int size) {
			return new League[size];
		}
	};
	private String id;
	private String description;
	private URL url;
	private boolean event;
	private Date registerAt;
	private Date startAt;
	private Date endAt;
	private ArrayList<LeagueRule> rules;

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public URL getUrl() {
		return url;
	}

	public boolean isEvent() {
		return event;
	}

	public Date getRegisterAt() {
		return registerAt;
	}

	public Date getStartAt() {
		return startAt;
	}

	public Date getEndAt() {
		return endAt;
	}

	public ArrayList<LeagueRule> getRules() {
		return rules;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(id);
		dest.writeString(description);
		if (url == null) {
			dest.writeString(null);
		} else {
			dest.writeString(url.toString());
		}
		dest.writeInt(event ? 1 : 0);
		// All three dates must be non-null before writing, since getTime is called on each of
		// them.
		dest.writeLong(registerAt.getTime());
		dest.writeLong(startAt.getTime());
		dest.writeLong(endAt.getTime());
		dest.writeList(rules);
	}
}
