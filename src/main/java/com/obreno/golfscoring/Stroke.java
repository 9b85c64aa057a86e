/*
 * Records one shot as its start point, landing point and distance; the constructor accepts a
 * whole-number distance, but it is stored and returned as a double.
 */
package com.obreno.golfscoring;

public class Stroke {
	String landing;
	String from;
	double dist;
	
	public Stroke(String _from, String _to, int _dist) {
		from = _from;
		landing = _to;
		dist = _dist;
	}
	
	public double getDist() {
		return dist;
	}
	public void setDist(double dist) {
		this.dist = dist;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getLanding() {
		return landing;
	}
	public void setTo(String landing) {
		this.landing = landing;
	}
}
