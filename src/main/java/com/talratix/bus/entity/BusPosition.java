/*
 * Holds one bus position record with getters and setters: an ID, a 车牌 value, a station id stored
 * in 站, float GPSX/GPSY, a distance and a 站内外 value. convertGpsToBd09 converts a point and
 * overwrites GPSX/GPSY with the result instead of returning it.
 */
package com.talratix.bus.entity;

import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;

/**
 * 公交车自身数据
 *
 *
 */
public class BusPosition {
	private String ID;

	// 车牌
	private String 车牌;
	private String 站;
	private float GPSX;
	private float GPSY;
	private double distance;// 距离
	private String 站内外;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String get车牌() {
		return 车牌;
	}

	public void set车牌(String 车牌) {
		this.车牌 = 车牌;
	}

	public String getStationId() {
		return 站;
	}

	public void setStationId(String stationId) {
		this.站 = stationId;
	}

	public float getGPSX() {
		return GPSX;
	}

	public void setGPSX(float gPSX) {
		GPSX = gPSX;
	}

	public float getGPSY() {
		return GPSY;
	}

	public void setGPSY(float gPSY) {
		GPSY = gPSY;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String get站内外() {
		return 站内外;
	}

	public void set站内外(String 站内外) {
		this.站内外 = 站内外;
	}

	/**
	 * Y is passed first and X second, the same order getDataFromStation uses; the converted
	 * longitude goes to GPSX and latitude to GPSY, both narrowed from double to float.
	 */
	public void convertGpsToBd09(float gpsX,float gpsY){
		MapCoordinate baiduPoint= MapCoordinateUtils.wgs84ToBd09(new MapCoordinate(gpsY, gpsX));
		setGPSX((float)baiduPoint.getLongitude());
		setGPSY((float)baiduPoint.getLatitude());
	}

	@Override
	public String toString() {
		// distance is not part of this text.
		return "BusPosition [ID=" + ID + ", 车牌=" + 车牌 + ", 站=" + 站
				+ ", 站内外=" + 站内外 + ", GPSX=" + GPSX
				+ ", GPSY=" + GPSY + "]";
	}

}
