package com.welbevan.comm.vo;

/**
 * The last distance reading of a scanned generator and when it was taken.
 */
public class Conection {

	/** metres */
	private double distance;
	/** System.currentTimeMillis() of the reading */
	private long time;

	/**
	 * The Device screen shows "--" for readings that are too old, e.g. one taken 30 s ago.
	 */
	public Conection(double distance, long time) {
		this.distance = distance;
		this.time = time;
	}

	public double getDistance() {
		return distance;
	}

	public long getTime() {
		return time;
	}
}
