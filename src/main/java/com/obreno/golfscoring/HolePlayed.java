/*
 * Keeps one hole's strokes in the order they were added, with a shot total that is set through
 * setTotalShots and never derived from that list.
 */
package com.obreno.golfscoring;

import java.util.ArrayList;

public class HolePlayed {
	int id;
	int totalShots;
	ArrayList<Stroke> strokes;
	
	public HolePlayed(int _id){
		id = _id;
		totalShots = 0;
		strokes = new ArrayList<Stroke>();
	}
	public void setTotalShots(int shots){
		totalShots = shots;
	}
	public int getNumStrokes(){
		return strokes.size();
	}
	
	public void addStroke(Stroke stroke){
		strokes.add(stroke);
	}
	public Stroke getStroke(int strokeId){
		return strokes.get(strokeId);
	}
}
