package com.obreno.golfscoring;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The players of a round, passed to the scoring screens as one Parcelable extra; they read it
 * back as an ArrayList of Player.
 */
public class PlayerList extends ArrayList<Player> implements Parcelable {

	public PlayerList() {
	}

	public PlayerList(Parcel in) {
		in.readTypedList(this, Player.CREATOR);
	}

	/**
	 * Adds a player with this name. Ids are the 1-based positions, so each is unique in the list.
	 */
	public boolean add(String name) {
		return add(new Player(name, String.valueOf(size() + 1)));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this);
	}

	public static final Parcelable.Creator<PlayerList> CREATOR = new Parcelable.Creator<PlayerList>() {
		public PlayerList createFromParcel(Parcel in) {
			return new PlayerList(in);
		}

		public PlayerList[] newArray(int size) {
			return new PlayerList[size];
		}
	};
}
