/*
 * Holds a player's identity, group and per-hole scoring values, and moves between screens as a
 * Parcelable. Only id, name, group and the active-score and attest flags cross a Parcel. Strokes,
 * par, FIR, GIR, sandSave, putts, drive and scoreControl stay behind, so a copy rebuilt through
 * CREATOR has them at their defaults.
 */
package com.obreno.golfscoring;

import android.os.Parcel;
import android.os.Parcelable;

public class Player implements Parcelable {
	String name;
	String id;
	/**
	 * -1 is kept when no group is given, as with the no-argument and two-argument constructors.
	 */
	int group = -1;
	private int strokes;
	private int par;
	private boolean FIR;
	private boolean GIR;
	private boolean sandSave;
	/**
	 * -1 holds until setPutts is called, and it is what any unparceled copy reports.
	 */
	private int putts = -1;
	private int drive;
	private int scoreControl;
	private boolean isActiveScore;
    private boolean isAttest;

	public Player() {
	}

	/**
	 * Reads in exactly writeToParcel's order: id, name, group, then two ints where 1 means true
	 * and any other value false. Any other order shifts every later field.
	 */
	public Player(Parcel in) {
		id = in.readString();
		name = in.readString();
		group = in.readInt();
        isActiveScore = in.readInt() == 1;
        isAttest = in.readInt() == 1;
	}

	public Player(String _name, String _id) {
		name = _name;
		id = _id;
	}

	public Player(String _name, String _id, int _group) {
		name = _name;
		id = _id;
		group = _group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(group);
        dest.writeInt(isActiveScore ? 1 : 0);
        dest.writeInt(isAttest ? 1 : 0);
	}

	public void setStrokes(int strokes) {
		this.strokes = strokes;
	}

	public int getStrokes() {
		return this.strokes;
	}

	public void setPar(int par) {
		this.par = par;
	}

	public int getPar() {
		return this.par;
	}

	public void setFIR(boolean fIR) {
		FIR = fIR;
	}

	public boolean isFIR() {
		return FIR;
	}

	public void setGIR(boolean gIR) {
		GIR = gIR;
	}

	public boolean isGIR() {
		return GIR;
	}

	public void setSandSave(boolean sandSave) {
		this.sandSave = sandSave;
	}

	public boolean isSandSave() {
		return sandSave;
	}

	public void setPutts(int putts) {
		this.putts = putts;
	}

	public int getPutts() {
		return putts;
	}

	public void setDrive(int drive) {
		this.drive = drive;
	}

	public int getDrive() {
		return drive;
	}

    public void setActiveScore(boolean isActiveScore) {
        this.isActiveScore = isActiveScore;
    }

    public void setAttest(boolean isAttest) {
        this.isAttest = isAttest;
    }

    public boolean isAttest(){
        return isAttest;
    }

    public boolean isActiveScore() {
        return isActiveScore;
    }

    /**
     * True only for an attested player whose score is not active; when active is true the result
     * is false regardless of isAttest.
     */
    public boolean hasToShowExtras() {
        if(isActiveScore) return false;
        return isAttest;
    }

	public void setScoreControl(int scoreControl) {
		this.scoreControl = scoreControl;
	}

	public int getScoreControl() {
		return this.scoreControl;
	}

	public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
		public Player createFromParcel(Parcel in) {
			return new Player(in);
		}

		public Player[] newArray(int size) {
			return new Player[size];
		}
	};
}
