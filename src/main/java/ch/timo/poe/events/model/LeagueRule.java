package ch.timo.poe.events.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rule of a league as the API sends it. League writes its rules with writeList, so each rule
 * is Parcelable.
 */
public class LeagueRule implements Parcelable {

	public static final Creator<LeagueRule> CREATOR = new Creator<LeagueRule>() {
		@Override
		public LeagueRule createFromParcel(final Parcel in) {
			final LeagueRule rule = new LeagueRule();
			rule.id = in.readString();
			rule.name = in.readString();
			rule.description = in.readString();
			return rule;
		}

		@Override
		public LeagueRule[] newArray(final int size) {
			return new LeagueRule[size];
		}
	};
	private String id;
	private String name;
	private String description;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(description);
	}
}
