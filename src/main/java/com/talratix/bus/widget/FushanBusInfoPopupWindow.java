/*
 * A PopupWindow that holds one station and its bus positions for whoever fills and reads it.
 * setBusPositions stores a copy of the caller's list, so later changes to that list are not seen.
 * A null argument throws from addAll.
 */
package com.talratix.bus.widget;

import android.content.Context;
import android.widget.PopupWindow;

import com.talratix.bus.entity.FushanBusPosition;
import com.talratix.bus.entity.FushanStation;

import java.util.ArrayList;

public class FushanBusInfoPopupWindow extends PopupWindow {
    FushanStation station;
    ArrayList<FushanBusPosition> busPositions;
	
	public FushanBusInfoPopupWindow(Context context) {
		super(context);
	}
	public FushanStation getStation() {
		return station;
	}
	public void setStation(FushanStation station) {
		this.station = station;
	}
	/**
	 * Returns the held copy itself, or null before setBusPositions has run.
	 */
	public ArrayList<FushanBusPosition> getBusPositions() {
		return busPositions;
	}
	public void setBusPositions(ArrayList<FushanBusPosition> busPositions) {
		this.busPositions = new ArrayList<FushanBusPosition>();
		this.busPositions.addAll(busPositions);
	}

}
