package com.obreno.golfscoring;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A hole of the course: its number and its par. Parceled like Player, so lists of holes travel
 * between the scoring screens.
 */
public class Hole implements Parcelable {
	int id;
	int par;

	public Hole(int no, int par) {
		this.id = no;
		this.par = par;
	}

	public Hole(Parcel in) {
		id = in.readInt();
		par = in.readInt();
	}

	public int getId() {
		return id;
	}

	public int getPar() {
		return par;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(par);
	}

	public static final Parcelable.Creator<Hole> CREATOR = new Parcelable.Creator<Hole>() {
		public Hole createFromParcel(Parcel in) {
			return new Hole(in);
		}

		public Hole[] newArray(int size) {
			return new Hole[size];
		}
	};
}
