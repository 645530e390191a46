/*
 * Process-wide singleton over bus station records in the same fushan.db, using the same pattern of
 * a fresh greenDAO session per call over a shared open helper. Besides saving, deleting and lookup
 * by id, it lists a line's stops in an order that depends on direction. It also finds stations
 * near a Baidu location by filtering on a latitude/longitude box.
 */
package com.talratix.bus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.location.BDLocation;
import com.talratix.bus.BusApplication;
import com.talratix.bus.entity.DaoMaster;
import com.talratix.bus.entity.FushanStation;
import com.talratix.bus.entity.FushanStationDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 本地数据库工具类 
 */
public class FushanStationDBUtil {

	private final static String dbName = "fushan.db";//本地数据库名称
	private static FushanStationDBUtil db;
	private DaoMaster.DevOpenHelper openHelper;
	private Context context;
	
	public FushanStationDBUtil() {
		context = BusApplication.getInstance().getApplicationContext();
		this.openHelper = new DaoMaster.DevOpenHelper(context, dbName);
	}
	
	/**
	 * Lazy creation with a second null check under the class lock, so concurrent first calls build
	 * a single instance.
	 */
	public static FushanStationDBUtil getInstance() {
		if (db == null) {
			synchronized (FushanStationDBUtil.class) {
				if (db == null) {
					db = new FushanStationDBUtil();
				}
			}
		}
		return db;
	}
	
	/**
	 * 获取可读数据库
	 * @return 返回可读的SQLiteDatabase数据库
	 */
    private SQLiteDatabase getReadableDatabase() {
    	if (openHelper == null) {//判空操作
            openHelper = new DaoMaster.DevOpenHelper(context, dbName);
        }
    	return openHelper.getReadableDatabase();
    }
    
	/**
	 * 获取可写数据库
	 * @return 返回可写的SQLiteDatabase数据库
	 */
    private SQLiteDatabase getWritableDatabase() {
    	if (openHelper == null) {//判空操作 
            openHelper = new DaoMaster.DevOpenHelper(context, dbName);
        }
    	return openHelper.getWritableDatabase();
    }
    
    /**
     * 存储站点信息
     * @param model
     */
    public void saveStation(FushanStation model) {
    	DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        //DaoSession管理所有的Dao
    	FushanStationDao fushanStation = daoMaster.newSession().getFushanStationDao();
    	// Replaces any existing row with the same primary key, so repeated saves do not create
    	// duplicates.
    	fushanStation.insertOrReplace(model);
    }
    
    /**
     * 保存多条站点信息
     * @param models
     */
    public void saveAllStations(List<FushanStation> models) {
    	DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        //DaoSession管理所有的Dao
    	FushanStationDao fushanStation = daoMaster.newSession().getFushanStationDao();
    	// The whole list is written in one transaction.
    	fushanStation.insertOrReplaceInTx(models);
    }
    
    /**
     * 删除所有站点信息
     */
    public void deleteAllStations() {
    	DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        //DaoSession管理所有的Dao
    	FushanStationDao fushanStation = daoMaster.newSession().getFushanStationDao();
    	fushanStation.deleteAll();
    }
    
    /**
     * 删除给定的元素
     * @param model
     */
    public void deleteStation(FushanStation model) {
    	DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        //DaoSession管理所有的Dao
    	FushanStationDao fushanStation = daoMaster.newSession().getFushanStationDao();
    	fushanStation.delete(model);
    }
    
    /**
     * 查找指定id的元素
     * @param stationId
     */
    public FushanStation queryStationByID(String stationId){
    	DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        //DaoSession管理所有的Dao
    	FushanStationDao fushanStation = daoMaster.newSession().getFushanStationDao();
    	QueryBuilder<FushanStation> qb = fushanStation.queryBuilder();
        qb.where(FushanStationDao.Properties.StationId.eq(stationId));
        List<FushanStation> models = qb.list();
        // Returns the first matching station, or null when none match.
        if (models.isEmpty()) {
        	return null;
        }else {
        	return models.get(0);
        }
    }
    
    /**
     * 查询所有的站点（影响效率，如果能返回指定数量，则可提高效率）
     */
    public List<FushanStation> queryAllStations() {
    	DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
    	FushanStationDao fushanStation = daoMaster.newSession().getFushanStationDao();
        QueryBuilder<FushanStation> qb = fushanStation.queryBuilder();
        // Sorted by ZD ascending across all lines, with no filter.
        qb.orderAsc(FushanStationDao.Properties.ZD);
        return qb.list();
    }
    
    public List<FushanStation> queryStationsByLineID(String lineId, String sxx){
    	DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
    	FushanStationDao fushanStation = daoMaster.newSession().getFushanStationDao();
    	QueryBuilder<FushanStation> qb = fushanStation.queryBuilder();
    	// When SXX is "0", stops are ordered by ascending ZD; any other SXX reverses the order to
    	// descending. A null sxx throws NullPointerException at this equals call.
    	if(sxx.equals("0")) {
    		qb.where(FushanStationDao.Properties.XL.eq(lineId)).where(FushanStationDao.Properties.SXX.eq(sxx))
            .orderAsc(FushanStationDao.Properties.ZD);
    	} else {
    		qb.where(FushanStationDao.Properties.XL.eq(lineId)).where(FushanStationDao.Properties.SXX.eq(sxx))
            .orderDesc(FushanStationDao.Properties.ZD);
    	}
    	return qb.list();
    }
    
  //location批量查数据库周边站台数据：
    public ArrayList<FushanStation> queryNearbyStations(BDLocation location, double range){
    	double lon = location.getLongitude();
    	double lat = location.getLatitude();
    	// 先计算查询点的经纬度范围（每度纬度约111000米）
		double dlat = range / 111000.0;
		double radLat = lat * Math.PI / 180;// 角度转为弧度
		// A degree of longitude covers less ground as latitude grows, so the half-width is divided
		// by cos(lat): at 23° latitude, cos ≈ 0.92 turns 0.0045° into about 0.0049°. Near the
		// poles cos tends to 0 and the box widens sharply.
		double minlng = lon - dlat / Math.cos(radLat);
		double maxlng = lon + dlat / Math.cos(radLat);
		
    	DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
    	FushanStationDao station = daoMaster.newSession().getFushanStationDao();
    	QueryBuilder<FushanStation> qb = station.queryBuilder();
    	// Strict gt/lt bounds form a rectangle, not a circle, so stations in the corners up to
    	// about 1.41 × range away are included, and stations exactly on an edge are excluded.
    	qb.where(FushanStationDao.Properties.Lat.gt(lat-dlat)).where(FushanStationDao.Properties.Lat.lt(lat+dlat))
    	.where(FushanStationDao.Properties.Lon.gt(minlng)).where(FushanStationDao.Properties.Lon.lt(maxlng));
    	return (ArrayList<FushanStation>) qb.list();
    }
}
