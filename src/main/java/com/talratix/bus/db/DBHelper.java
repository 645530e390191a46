/*
 * Reads bus-route data from a prebuilt SQLite file, ytcx.db, through one shared DBHelper and turns
 * query rows into Station, PassLine, BusLine and BusLineDetail objects. Callers get the instance
 * with getInstance, which opens the file once, and each query method then uses that single handle
 * mDb; closeDB closes it and clears the instance so the next getInstance reopens it. Most queries
 * first ask checkColumnExists whether the table has a district_id column and, if so, keep only
 * rows of the district reported by BusApplication. Nearby stations are found with a coordinate
 * box, each kept station gets its passing lines from getBusLineByStation, and that method calls
 * getStationsByLineDetail for every line it finds.
 */
package com.talratix.bus.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talratix.bus.BusApplication;
import com.talratix.bus.NearbyFragment;
import com.talratix.bus.entity.BusLine;
import com.talratix.bus.entity.BusLineDetail;
import com.talratix.bus.entity.PassLine;
import com.talratix.bus.entity.Station;

import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper, but the query methods never go through the helper's own database; they
 * all use mDb, which the constructor opens directly on the file.
 */
public class DBHelper extends SQLiteOpenHelper {
	
	public static final int ID_INDEX = 0;
	private static final int DATABASE_VERSION = 1;
	/**
	 * Shared instance, created lazily by getInstance and reset to null by closeDB.
	 */
	public static DBHelper mInstance = null;
	/**
	 * Handle to ytcx.db used by every query method; it is opened once per instance and closed only
	 * by closeDB.
	 */
	SQLiteDatabase mDb = null;
	Context mContext = null;

	public DBHelper(Context context) {
		// A null name makes the helper manage an in-memory database of its own, and a null factory
		// selects the default cursor factory; the version only reaches the empty onCreate and
		// onUpgrade.
		super(context, null, null, DATABASE_VERSION);
		// The path comes from BusApplication's database directory, not from the context argument.
		// The flags lack CREATE_IF_NECESSARY, so the file must already exist there or openDatabase
		// throws; the handle is opened read-write, and NO_LOCALIZED_COLLATORS skips the locale
		// setup.
		mDb = SQLiteDatabase.openDatabase(BusApplication.getInstance().getDatabasePath("ytcx.db").getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		mContext = context;
	}
	
	/**
	 * Synchronized so that concurrent first calls build one instance; later calls ignore their
	 * context and return the existing helper, even if it was built with another context.
	 */
	public synchronized static DBHelper getInstance(Context context){	
		if(mInstance == null){
			mInstance = new DBHelper(context);
		}
		return mInstance; 		
	}
	
	/**
	 * After this call, a reference still held to this helper points at a closed mDb, so callers
	 * must fetch a new helper from getInstance.
	 */
	public void closeDB(){
		mDb.close();
		mInstance = null;
	}

	/**
	 * 监测表中是否有某个字段
	 */
	private boolean checkColumnExists(String tableName, String fieldName){
		Cursor cursor = mDb.rawQuery("PRAGMA table_info("+tableName+")",null);
		boolean bExisted = false;
		if(cursor != null){
			// Stops at the first match; the check runs again on every call of each query method
			// that uses it, which costs one extra query per call.
			while(cursor.moveToNext()){
				if(fieldName.equals(cursor.getString(cursor.getColumnIndex("name")))){
					bExisted = true;
					break;
				}
			}
			cursor.close();
		}
		return bExisted;
	}
	
	/*get Station by stationID*/
	public Station getStationById(String p_stationId){
		ArrayList<Station> stations = new ArrayList<Station>();
		Cursor c = null;
		// With a district_id column the lookup is limited to the current district, so an id that
		// belongs to another district gives null.
		if(checkColumnExists("ytcx_station", "district_id")){
			String [] selectionArgs={p_stationId, BusApplication.getInstance().getDistrict()};
			c = mDb.rawQuery("SELECT id AS STATIONID"
					+ ", station_name as STATIONNAME, side as DIRECTION, jingdu as GPSX, weidu as GPSY"
					+ " FROM ytcx_station WHERE id = ? AND district_id = ?",selectionArgs);
		}else{
			String [] selectionArgs={p_stationId};
			c = mDb.rawQuery("SELECT id AS STATIONID"
					+ ", station_name as STATIONNAME, side as DIRECTION, jingdu as GPSX, weidu as GPSY"
					+ " FROM ytcx_station WHERE id = ?",selectionArgs);
		}

		// All matching rows are collected, but only the first is returned; when there is no row
		// the method returns null.
		while(c.moveToNext()){
			Station station = new Station();
			station.setId(c.getLong(c.getColumnIndex("STATIONID")));  //数据库原名id
			// The id is kept twice, as a long and as its string form; getBusLineByStation later
			// binds the string form as a query argument.
			station.setID(String.valueOf(station.getId()));
			station.setStationName(c.getString(c.getColumnIndex("STATIONNAME"))); //数据库原名station_name;
			station.setGpsX(c.getDouble(c.getColumnIndex("GPSX")));     //数据库原名jingdu
			station.setGpsY(c.getDouble(c.getColumnIndex("GPSY")));   //数据库原名weidu
			station.setDirection(c.getString(c.getColumnIndex("DIRECTION"))); //数据库原名side					
			
			stations.add(station);	
		}
		c.close();
		if(stations.size()>0){
			return stations.get(0);
		}else{
			return null;
		}
	}
	
	/*get Station in LineDetails by stationID*/
	public Station getStationInLineDetailById(String p_LineDetailId, String p_stationId){
		ArrayList<Station> stations = new ArrayList<Station>();
		Cursor c = null;
		// Works like getStationById, but the join with ytcx_line_station requires the station to
		// lie on the given sub-line, and the join also supplies the stop's position, inorder.
		if(checkColumnExists("ytcx_station","district_id")){
			String [] selectionArgs={p_LineDetailId, p_stationId, BusApplication.getInstance().getDistrict()};
			c = mDb.rawQuery("SELECT t1.inorder AS inorder"
					+ ", t0.id AS STATIONID"
					+ ", t0.station_name as STATIONNAME"
					+ ", t0.side as DIRECTION"
					+ ", t0.jingdu as GPSX"
					+ ", t0.weidu as GPSY"
					+ " FROM ytcx_station t0"
					+ " INNER JOIN ytcx_line_station t1"
					+ " ON t1.station_id = t0.id"
					+ " WHERE t1.sub_lineid = ?"
					+ " and t0.id = ?"
					+ " and t0.district_id = ?",selectionArgs);	
		}else{
			String [] selectionArgs={p_LineDetailId, p_stationId};
			c = mDb.rawQuery("SELECT t1.inorder AS inorder"
					+ ", t0.id AS STATIONID"
					+ ", t0.station_name as STATIONNAME"
					+ ", t0.side as DIRECTION"
					+ ", t0.jingdu as GPSX"
					+ ", t0.weidu as GPSY"
					+ " FROM ytcx_station t0"
					+ " INNER JOIN ytcx_line_station t1"
					+ " ON t1.station_id = t0.id"
					+ " WHERE t1.sub_lineid = ?"
					+ " and t0.id = ?",selectionArgs);	
		}
		// The query has no ORDER BY, so if the station occurs more than once on the sub-line, the
		// row returned, and with it inorder, is whichever row SQLite yields first.
		while(c.moveToNext()){
			Station station = new Station();
			station.setId(c.getLong(c.getColumnIndex("STATIONID")));  //数据库原名id
			station.setID(String.valueOf(station.getId()));
			station.setStationName(c.getString(c.getColumnIndex("STATIONNAME"))); //数据库原名station_name;
			station.setGpsX(c.getDouble(c.getColumnIndex("GPSX")));     //数据库原名jingdu
			station.setGpsY(c.getDouble(c.getColumnIndex("GPSY")));   //数据库原名weidu
			station.setDirection(c.getString(c.getColumnIndex("DIRECTION"))); //数据库原名side
			station.setInorder(c.getInt(c.getColumnIndex("inorder")));//数据库原名inorder			
			
			stations.add(station);	
		}
		c.close();
		if(stations.size()>0){
			return stations.get(0);
		}else{
			return null;
		}
	}
	
	/*get buslineDetail with station*/
	public ArrayList<PassLine> getBusLineByStation(Station p_station){
		ArrayList<PassLine> passlines = new ArrayList<PassLine>();
		Cursor c = null;
		// Finds every sub-line through the station by joining station to line_station on
		// station_id and line_station to line on sub_lineid; stations whose name is only one of
		// the dot strings are excluded.
		if(checkColumnExists("ytcx_station","district_id")){
			String [] selectionArgs={p_station.getID(), BusApplication.getInstance().getDistrict()};
			c = mDb.rawQuery("select t0.station_name as STATIONNAME"
					+ ",t0.side as DIRECTION"
					+ ", t1.sub_lineid as LINEDETAILID"
					+ ",t2.id as LINEID"
					+ ",t2.linename as LINENAME"
					+ ",t2.upordown as LINEDIRECTION"
					+ ", t2.startsite as STATION_START"
					+ ", t2.endsite as STATION_END"
					+ " from ytcx_station t0"
					+ " inner join ytcx_line_station t1 on t0.id = t1.station_id"
					+ " inner join ytcx_line t2 on t1.sub_lineid = t2.sub_lineid"
					+ " where t0.id = ?"
					+ " and t0.district_id = ?"
					+ " and t0.station_name != '.' and t0.station_name != '..' and t0.station_name != '·' and t0.station_name != '··'"
					+ " order by (case when cast(t2.linename as int)=0 then 999 else cast(t2.linename as int) end)", selectionArgs);			
		}else{
			String [] selectionArgs={p_station.getID()};
			c = mDb.rawQuery("select t0.station_name as STATIONNAME"
					+ ",t0.side as DIRECTION"
					+ ", t1.sub_lineid as LINEDETAILID"
					+ ",t2.id as LINEID"
					+ ",t2.linename as LINENAME"
					+ ",t2.upordown as LINEDIRECTION"
					+ ", t2.startsite as STATION_START"
					+ ", t2.endsite as STATION_END"
					+ " from ytcx_station t0"
					+ " inner join ytcx_line_station t1 on t0.id = t1.station_id"
					+ " inner join ytcx_line t2 on t1.sub_lineid = t2.sub_lineid"
					+ " where t0.id = ?"
					+ " and t0.station_name != '.' and t0.station_name != '..' and t0.station_name != '·' and t0.station_name != '··'"
					+ " order by (case when cast(t2.linename as int)=0 then 999 else cast(t2.linename as int) end)", selectionArgs);			
		}
		while(c.moveToNext()){
			// Each row triggers one more query that loads the sub-line's full stop list, which is
			// used only for its size.
			ArrayList<Station> stations = getStationsByLineDetail(c.getString(c.getColumnIndex("LINEDETAILID")));
			// Sub-lines that have two stations or fewer after getStationsByLineDetail's name
			// filters are dropped, so a station served only by such lines gets an empty list.
			if(stations.size()>2){
				PassLine passline = new PassLine();
				passline.setStationId(p_station.getID());/*数据库stationID*/
				passline.setLineID(c.getString(c.getColumnIndex("LINEID")));/*数据库lineID*/
				// The detail text is built as start-end, for example 'A-B'; by Java string
				// concatenation, a null column appears as the text 'null'.
				passline.setLineDetail(c.getString(c.getColumnIndex("STATION_START")) 
						+ "-" 
						+ c.getString(c.getColumnIndex("STATION_END"))/*数据库startsite-endsite*/);
				passline.setLineDetailID(c.getString(c.getColumnIndex("LINEDETAILID"))/*数据库sub_lineid*/);					
				passline.setLineDirection(c.getString(c.getColumnIndex("LINEDIRECTION"))/*数据库upordown*/);
				passline.setLineName(c.getString(c.getColumnIndex("LINENAME")));
				passline.setStationName(c.getString(c.getColumnIndex("STATIONNAME")));/*数据库stionname*/
				passline.setDirection(c.getString(c.getColumnIndex("DIRECTION")));/*数据库side*/
				// The distance is copied from the station, so it carries a value only when the
				// caller set one, as getNearByStations does before calling here.
				passline.setDistance(p_station.getDistance());
				passline.setIsNearest(0);			
				
				passlines.add(passline);	
			}
		}
		c.close();
		return passlines;
	}
		
	/*get all the stations by LineDetailID*/
	public ArrayList<Station> getStationsByLineDetail(String p_lineDetailId){
		ArrayList<Station> stations = new ArrayList<Station>();
		String [] selectionArgs={p_lineDetailId};
		// Returns the stops of one sub-line in travel order. Casting inorder to int makes 10 sort
		// after 9, whereas as text it would sort after 1. Names matching 't_%' are skipped; that
		// is a 't' followed by at least one more character, and since SQLite's LIKE ignores ASCII
		// case, 'T' matches too. The dot names are also skipped. There is no district filter.
		Cursor c = mDb.rawQuery("SELECT t0.inorder as SEQUENCE"
				+ ", t1.id as STATIONID"
				+ ", t1.station_name as STATIONNAME"
				+ ",t1.side as DIRECTION"
				+ ",t1.jingdu as GPSX"
				+ ",t1.weidu as GPSY"
				+ " FROM ytcx_line_station t0"
				+ " INNER JOIN ytcx_station t1 ON t0.station_id = t1.id"
				+ " WHERE t0.sub_lineid = ?"
				+ " and t1.station_name not like 't_%'"
				+ " and t1.station_name != '.' and t1.station_name != '..' and t1.station_name != '·' and t1.station_name != '··'"
				+ " ORDER BY cast(t0.inorder as int) ASC", selectionArgs);
		while (c.moveToNext()) {
			Station station = new Station();
			station.setId(c.getLong(c.getColumnIndex("STATIONID")));  //数据库原名id
			station.setID(String.valueOf(station.getId()));
			station.setStationName(c.getString(c.getColumnIndex("STATIONNAME"))); //数据库原名station_name;
			station.setGpsX(c.getDouble(c.getColumnIndex("GPSX")));     //数据库原名jingdu
			station.setGpsY(c.getDouble(c.getColumnIndex("GPSY")));   //数据库原名weidu
			station.setDirection(c.getString(c.getColumnIndex("DIRECTION"))); //数据库原名side
			station.setInorder(c.getInt(c.getColumnIndex("SEQUENCE")));//数据库原名inorder			
			stations.add(station);			
		}
		c.close();
		return stations;
	}
	
	/*get BusDetail by LineID*/
	public ArrayList<BusLineDetail> getBusLineDetail(String p_lineID){
		ArrayList<BusLineDetail> busLineDetails = new ArrayList<BusLineDetail>();
		
		Cursor c = null;
		// Returns every ytcx_line row that shares the given lineid, one BusLineDetail per row,
		// sorted by upordown in descending order.
		if(checkColumnExists("ytcx_line","district_id")){
			String [] selectionArgs={p_lineID, BusApplication.getInstance().getDistrict()};
			c = mDb.rawQuery("select sub_lineid as ID"
					+ ", lineid as BUSLINEID"
					+ ", linename as BUSLINENAME"
					+ ", price as PRICE"
					+ ", rtime1 as FIRSTTIME"
					+ ", rtime2 as LASTTIME"
					+ ", upordown as DIRECTION"
					+ ", startsite as STATION_START"
					+ ", endsite as STATION_END"
					+ " from ytcx_line"
					+ " where lineid=?"
					+ " and district_id=?"
					+ " order by upordown desc",selectionArgs);
		}else{
			String [] selectionArgs={p_lineID};
			c = mDb.rawQuery("select sub_lineid as ID"
					+ ", lineid as BUSLINEID"
					+ ", linename as BUSLINENAME"
					+ ", price as PRICE"
					+ ", rtime1 as FIRSTTIME"
					+ ", rtime2 as LASTTIME"
					+ ", upordown as DIRECTION"
					+ ", startsite as STATION_START"
					+ ", endsite as STATION_END"
					+ " from ytcx_line"
					+ " where lineid=?"
					+ " order by upordown desc",selectionArgs);
		}
						
		while (c.moveToNext()) {
			BusLineDetail busLine = new BusLineDetail();
			busLine.setId(c.getLong(c.getColumnIndex("ID")));
			busLine.setBuslineId(c.getInt(c.getColumnIndex("BUSLINEID")));
			busLine.setBuslineNum(c.getString(c.getColumnIndex("BUSLINENAME")));
			// The display name is start-end, while the line number itself goes to BuslineNum.
			busLine.setBusLineName(c.getString(c.getColumnIndex("STATION_START")) + "-" + c.getString(c.getColumnIndex("STATION_END")));
			busLine.setPrice(c.getFloat(c.getColumnIndex("PRICE")));
			busLine.setFirstTime(c.getString(c.getColumnIndex("FIRSTTIME")));
			busLine.setLastTime(c.getString(c.getColumnIndex("LASTTIME")));
			busLine.setDirection(c.getString(c.getColumnIndex("DIRECTION")));
			
			busLineDetails.add(busLine);			
		}
		c.close();
		return busLineDetails;
	}
		
	/*get BusLine by buslineId*/
	public BusLine getBusLineById(String p_lineID){
		// Starts from an empty BusLine, so an id with no match returns that empty object rather
		// than null.
		BusLine busline = new BusLine();
		Cursor c = null;
		// Matches on the id column, whereas getBusLineDetail matches on lineid.
		if(checkColumnExists("ytcx_line","district_id")){
			String [] selectionArgs={p_lineID, BusApplication.getInstance().getDistrict()};
			c = mDb.rawQuery("select id as ID"
					+ ", linename as BUSLINENAME"
					+ ", startsite as STATIONANAME"
					+ ", endsite as STATIONBNAME"
					+ " from ytcx_line"
					+ " where id=?"
					+ " and district_id=?"
					+ " ORDER BY upordown DESC", selectionArgs);
		}else{
			String [] selectionArgs={p_lineID};
			c = mDb.rawQuery("select id as ID"
					+ ", linename as BUSLINENAME"
					+ ", startsite as STATIONANAME"
					+ ", endsite as STATIONBNAME"
					+ " from ytcx_line"
					+ " where id=?"
					+ " ORDER BY upordown DESC", selectionArgs);
		}
		
		// Every row overwrites the same object, so with several matches the last row in
		// upordown-descending order wins.
		while (c.moveToNext()) {
			busline.setId(c.getInt(c.getColumnIndex("ID")));/*数据库id*/
			busline.setBusLineName(c.getString(c.getColumnIndex("BUSLINENAME")));/*数据库linename*/
			busline.setStationA(c.getString(c.getColumnIndex("STATIONANAME")));/*数据库startsite*/
			busline.setStationB(c.getString(c.getColumnIndex("STATIONBNAME")));/*数据库endsite*/
		}
		c.close();
		return busline;
	}
	
	/*get BusDetail by BusDetailID*/
	public BusLineDetail getBusLineDetailByDetailId(String p_lineDetailID){
		// As in getBusLineById, no match leaves a blank object, and with several rows the last one
		// read wins.
		BusLineDetail busLine = new BusLineDetail();
		Cursor c = null;
		if(checkColumnExists("ytcx_line","district_id")){
			String [] selectionArgs={p_lineDetailID, BusApplication.getInstance().getDistrict()};
			c = mDb.rawQuery("select upordown as DIRECTION"
					+ ", rtime1 as START_TIME"
					+ ", rtime2 as ENT_TIME"
					+ ", price as PRICE"
					+ ", sub_lineid as BUSLINEDETAILID"
					+ ", lineid as LINEID"
					+ ", linename as LINENAME"
					+ ", startsite as STATIONANAME"
					+ ", endsite as STATIONBNAME"
					+ " from ytcx_line"
					+ " where sub_lineid=?"
					+ " and district_id=?", selectionArgs);
		}else{
			String [] selectionArgs={p_lineDetailID};
			c = mDb.rawQuery("select upordown as DIRECTION"
					+ ", rtime1 as START_TIME"
					+ ", rtime2 as ENT_TIME"
					+ ", price as PRICE"
					+ ", sub_lineid as BUSLINEDETAILID"
					+ ", lineid as LINEID"
					+ ", linename as LINENAME"
					+ ", startsite as STATIONANAME"
					+ ", endsite as STATIONBNAME"
					+ " from ytcx_line"
					+ " where sub_lineid=?", selectionArgs);
		}
		
		while (c.moveToNext()) {
			busLine.setBuslineId(c.getInt(c.getColumnIndex("LINEID")));/*数据库lineid */
			busLine.setBuslineNum(c.getString(c.getColumnIndex("LINENAME")));/*数据库linename*/
			busLine.setPrice(c.getFloat(c.getColumnIndex("PRICE")));/*数据库price*/
			busLine.setDirection(c.getString(c.getColumnIndex("DIRECTION")));/*数据库upordown*/
			busLine.setFirstTime(c.getString(c.getColumnIndex("START_TIME")));/*数据库rtime1*/
			busLine.setLastTime(c.getString(c.getColumnIndex("ENT_TIME")));/*数据库rtime2*/
			busLine.setId(c.getInt(c.getColumnIndex("BUSLINEDETAILID")));/*数据库sub_lineid */
			// The name is joined as start-end, the same way getBusLineDetail builds it.
			busLine.setBusLineName(c.getString(c.getColumnIndex("STATIONANAME")) + "-" + c.getString(c.getColumnIndex("STATIONBNAME")));
		}
		c.close();
		return busLine;
	}
	
	/*get AllBuslines*/
	public ArrayList<BusLine> getAllBusLine(){
		ArrayList<BusLine> busLines = new ArrayList<BusLine>();
		Cursor c = null;
		if(checkColumnExists("ytcx_line","district_id")){
			String [] selectionArgs={BusApplication.getInstance().getDistrict()};
			// GROUP BY lineid yields one row per line across all its sub-lines. The inner join
			// drops lines that have no line_station rows. Columns outside the grouping, such as id
			// and startsite, come from one of the group's rows, and SQLite chooses which one. The
			// ordering puts lines without a leading number last, as in getBusLineByStation.
			c = mDb.rawQuery("select COUNT(t1.station_id) AS STATION_COUNT"
					+ ", t0.id as ID"
					+ ", t0.linename as BUSLINENAME"
					+ ", t0.startsite as STATIONANAME"
					+ ", t0.endsite as STATIONBNAME"
					+ " from ytcx_line t0"
					+ " INNER JOIN ytcx_line_station t1 ON t0.sub_lineid = t1.sub_lineid"
					+ " where t0.district_id=?"
					+ " GROUP BY t0.lineid"
					+ " order by (case when cast(t0.linename as int)=0 then 999 else cast(t0.linename as int) end)", selectionArgs);
		}else{
			// Without the district filter the query has no placeholders, so the argument array is
			// null.
			c = mDb.rawQuery("select COUNT(t1.station_id) AS STATION_COUNT"
					+ ", t0.id as ID"
					+ ", t0.linename as BUSLINENAME"
					+ ", t0.startsite as STATIONANAME"
					+ ", t0.endsite as STATIONBNAME"
					+ " from ytcx_line t0"
					+ " INNER JOIN ytcx_line_station t1 ON t0.sub_lineid = t1.sub_lineid"
					+ " GROUP BY t0.lineid"
					+ " order by (case when cast(t0.linename as int)=0 then 999 else cast(t0.linename as int) end)", null);
		}
		while (c.moveToNext()) {
			BusLine busLine = new BusLine();
			busLine.setId(c.getLong(c.getColumnIndex("ID")));
			busLine.setBusLineName(c.getString(c.getColumnIndex("BUSLINENAME")));
			busLine.setStationA(c.getString(c.getColumnIndex("STATIONANAME")));
			busLine.setStationB(c.getString(c.getColumnIndex("STATIONBNAME")));					
			
			busLines.add(busLine);
		
		}
		c.close();
		return busLines;
	}
	
	/* lat, lng: the centre; range in meters for the bounding box */
	public ArrayList<Station> getNearByStations(double lat, double lng, double range) {
		ArrayList<Station> stations = new ArrayList<Station>();
		
		// 111000 is roughly the number of metres in one degree of latitude, so dlat converts range
		// into degrees; for a range of 500, dlat ≈ 0.0045.
		double dlat = range / 111000;
        double radLat = lat * Math.PI / 180;
        // A degree of longitude shrinks with cos(latitude), so the box is widened to compensate:
        // at latitude 37.5, cos ≈ 0.793, and the same 500 gives dlng ≈ 0.0057.
        double dlng = dlat / Math.cos(radLat);
        // The longitude bounds are matched against jingdu and the latitude bounds against weidu
        // below, with strict inequalities.
        double minLng = lng - dlng;
        double maxLng = lng + dlng;
        double minLat = lat - dlat;
        double maxLat = lat + dlat;
        
        Cursor c = null;
        if(checkColumnExists("ytcx_station","district_id")){
        	 String [] selectionargs={Double.toString(minLng), Double.toString(maxLng), Double.toString(minLat), Double.toString(maxLat), BusApplication.getInstance().getDistrict()};
        	 // The box is only a coarse SQL filter. The joins keep only stations that lie on at
        	 // least one line present in ytcx_line, and DISTINCT removes the repeats the joins
        	 // produce when several lines share a station.
        	 String sql = "SELECT distinct t0.id AS STATIONID"
					+ ",t0.station_name as STATIONNAME"
					+ ",t0.side as DIRECTION"
					+ ",t0.jingdu as GPSX"
					+ ",t0.weidu as GPSY"
					+ " FROM ytcx_station t0"
					+ " INNER JOIN ytcx_line_station t1 ON t0.id = t1.station_id"
					+ " INNER JOIN ytcx_line t2 ON t1.sub_lineid = t2.sub_lineid"
					+ " WHERE t0.jingdu>? and t0.jingdu<?"
					+ " and t0.weidu>? and t0.weidu<?"
					+ " and t0.station_name not like 't_%'"
					+ " and t0.station_name != '.' and t0.station_name != '..' and t0.station_name != '·' and t0.station_name != '··'"
					+ " and t0.district_id=?";	
        	 c = mDb.rawQuery(sql, selectionargs);
        }else{
        	String [] selectionargs={Double.toString(minLng), Double.toString(maxLng), Double.toString(minLat), Double.toString(maxLat)};
        	String sql = "SELECT distinct t0.id AS STATIONID"
					+ ",t0.station_name as STATIONNAME"
					+ ",t0.side as DIRECTION"
					+ ",t0.jingdu as GPSX"
					+ ",t0.weidu as GPSY"
					+ " FROM ytcx_station t0"
					+ " INNER JOIN ytcx_line_station t1 ON t0.id = t1.station_id"
					+ " INNER JOIN ytcx_line t2 ON t1.sub_lineid = t2.sub_lineid"
					+ " WHERE t0.jingdu>? and t0.jingdu<?"
					+ " and t0.weidu>? and t0.weidu<?"
					+ " and t0.station_name not like 't_%'"
					+ " and t0.station_name != '.' and t0.station_name != '..' and t0.station_name != '·' and t0.station_name != '··'";
        	c = mDb.rawQuery(sql, selectionargs);
        }
		
        while (c.moveToNext()) {
			// Each row in the box is measured with NearbyFragment.GetDistance, which is given the
			// centre and then the station, each as longitude followed by latitude.
			int distance = NearbyFragment.GetDistance(lng, lat, c.getDouble(c.getColumnIndex("GPSX")),
					c.getDouble(c.getColumnIndex("GPSY")));
			// The limit of 1000 is fixed and doesn't depend on range; a station must pass both the
			// SQL box and this test, so whichever limit is tighter decides.
			if(distance <= 1000) {
				Station station = new Station();
				station.setId(c.getLong(c.getColumnIndex("STATIONID")));  //数据库原名id
				station.setID(String.valueOf(station.getId()));
				station.setStationName(c.getString(c.getColumnIndex("STATIONNAME"))); //数据库原名station_name;
				station.setGpsX(c.getDouble(c.getColumnIndex("GPSX")));     //数据库原名jingdu
				station.setGpsY(c.getDouble(c.getColumnIndex("GPSY")));   //数据库原名weidu
				station.setDirection(c.getString(c.getColumnIndex("DIRECTION"))); //数据库原名side	
				station.setDistance(distance);
				// Runs getBusLineByStation for each kept station, and that method queries once
				// more per passing sub-line, so the cost grows with the number of stations times
				// the number of lines.
				station.setPassLines(getBusLineByStation(station));
				
				stations.add(station);			
			}
		}
		c.close();
		return stations;
	}
	
	public ArrayList<Station> getStationsByName(String p_stationName) {
		ArrayList<Station> stations = new ArrayList<Station>();
		
        String [] selectionargs={p_stationName};
		// Matches the name exactly, with no district or dot-name filter; the columns are read by
		// their table names because select * leaves them unaliased.
		Cursor c = mDb.rawQuery("select * from ytcx_station where station_name=?", selectionargs);	
		while (c.moveToNext()) {
			/**
			 * ytcx_station表中：
			 * id  station_name side jingdu weidu
			 */						
			Station station = new Station();
			station.setId(c.getLong(c.getColumnIndex("id")));
			station.setID(String.valueOf(station.getId()));
			station.setStationName(c.getString(c.getColumnIndex("station_name")));
			station.setGpsX(c.getDouble(c.getColumnIndex("jingdu")));
			station.setGpsY(c.getDouble(c.getColumnIndex("weidu")));
			station.setDirection(c.getString(c.getColumnIndex("side")));
			// Pass lines are loaded before the check below, so every row pays for those queries
			// even when it is then dropped.
			station.setPassLines(getBusLineByStation(station));
			
			
			// Keeps only stations with positive coordinates and at least one pass line; because
			// getBusLineByStation drops sub-lines with two stations or fewer, a station served
			// only by such lines is left out.
			if(station.getGpsX() > 0 && station.getGpsY() > 0 && station.getPassLines().size() > 0)
				stations.add(station);			
		}
		c.close();
		return stations;
	}
    
    public ArrayList<Station>  getAllStations() {
		ArrayList<Station> stations = new ArrayList<Station>();
		Cursor c = null;
		if(checkColumnExists("ytcx_station","district_id")){
			String [] selectionargs={BusApplication.getInstance().getDistrict()};
			// Lists each station that lies on some line, has non-zero coordinates and isn't a dot
			// name; DISTINCT collapses the repeats that arise when several lines stop at the same
			// station.
			c = mDb.rawQuery("SELECT DISTINCT t0.station_id AS STATIONID"
					+ ", t1.station_name AS STATIONNAME"
					+ ", t1.side AS DIRECTION"
					+ ", t1.jingdu AS GPSX"
					+ ", t1.weidu AS GPSY"
					+ " FROM ytcx_line_station t0"
					+ " INNER JOIN ytcx_station t1 ON t1.id = t0.station_id"
					+ " WHERE t1.jingdu <> 0 AND t1.weidu <> 0"
					+ " AND t1.station_name != '.' AND t1.station_name != '..' AND t1.station_name != '·' AND t1.station_name != '··'"
					+ " AND t1.district_id=?"
					,selectionargs);
		}else{
			c = mDb.rawQuery("SELECT DISTINCT t0.station_id AS STATIONID"
					+ ", t1.station_name AS STATIONNAME"
					+ ", t1.side AS DIRECTION"
					+ ", t1.jingdu AS GPSX"
					+ ", t1.weidu AS GPSY"
					+ " FROM ytcx_line_station t0"
					+ " INNER JOIN ytcx_station t1 ON t1.id = t0.station_id"
					+ " WHERE t1.jingdu <> 0 AND t1.weidu <> 0"
					+ " AND t1.station_name != '.' AND t1.station_name != '..' AND t1.station_name != '·' AND t1.station_name != '··'"
					,null);
		}
		

		// Unlike getNearByStations, this sets no distance and loads no pass lines.
		while (c.moveToNext()) {
			Station station = new Station();
			station.setId(c.getLong(c.getColumnIndex("STATIONID")));  //数据库原名id
			station.setID(String.valueOf(station.getId()));
			station.setStationName(c.getString(c.getColumnIndex("STATIONNAME"))); //数据库原名station_name;
			station.setGpsX(c.getDouble(c.getColumnIndex("GPSX")));     //数据库原名jingdu
			station.setGpsY(c.getDouble(c.getColumnIndex("GPSY")));   //数据库原名weidu
			station.setDirection(c.getString(c.getColumnIndex("DIRECTION"))); //数据库原名side
			
			stations.add(station);			
		}
		c.close();
		return stations;
	}
    

	/**
	 * The body is empty; the queries use mDb, opened directly on ytcx.db, so nothing here creates
	 * or fills its tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}


	/**
	 * Also empty, so raising DATABASE_VERSION would leave ytcx.db's schema unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
	}


	
}
