/*
 * Process-wide singleton that gives access to bus line records kept through greenDAO in the local
 * database file fushan.db. Each public method wraps a database from the shared open helper in a
 * fresh DaoMaster and session, then runs a single insert, delete or query on FushanBuslineDao.
 * Single-record lookups return the first match or null. List queries return records sorted by
 * Lineid ascending.
 */
package com.talratix.bus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talratix.bus.BusApplication;
import com.talratix.bus.entity.DaoMaster;
import com.talratix.bus.entity.FushanBusline;
import com.talratix.bus.entity.FushanBuslineDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 本地数据库工具类 
 */
public class FushanLineDBUtil {

	/**
	 * FushanStationDBUtil uses the same file name, so line and station records share one database.
	 */
	private final static String dbName = "fushan.db";//本地数据库名称
	private static FushanLineDBUtil db;
	private DaoMaster.DevOpenHelper openHelper;
	private Context context;
	
	public FushanLineDBUtil() {
		context = BusApplication.getInstance().getApplicationContext();
		this.openHelper = new DaoMaster.DevOpenHelper(context, dbName);
	}
	
	/**
	 * Creates the instance lazily; the second null check inside the class lock stops two threads
	 * that both saw null from each building an instance.
	 */
	public static FushanLineDBUtil getInstance() {
		if (db == null) {
			synchronized (FushanLineDBUtil.class) {
				if (db == null) {
					db = new FushanLineDBUtil();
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
    	// The constructor already sets openHelper, so this branch only runs if the field is null
    	// when called.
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
     * 存储结点线路信息
     * @param model
     */
    public void saveLine(FushanBusline model) {
    	DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        //DaoSession管理所有的Dao
    	FushanBuslineDao fushanBusline = daoMaster.newSession().getFushanBuslineDao();
    	// insertOrReplace overwrites any row with the same primary key instead of failing, so
    	// saving the same line twice leaves one row.
    	fushanBusline.insertOrReplace(model);
    }
    
    /**
     * 保存多条线路信息
     * @param models
     */
    public void saveAllLines(List<FushanBusline> models) {
    	DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        //DaoSession管理所有的Dao
    	FushanBuslineDao fushanBusline = daoMaster.newSession().getFushanBuslineDao();
    	// All models are written in one transaction, so the batch is applied as a whole.
    	fushanBusline.insertOrReplaceInTx(models);
    }
    
    /**
     * 删除所有线路信息
     */
    public void deleteAllLines() {
    	DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        //DaoSession管理所有的Dao
    	FushanBuslineDao fushanBusline = daoMaster.newSession().getFushanBuslineDao();
    	fushanBusline.deleteAll();
    }
    
    /**
     * 删除给定的元素
     * @param model
     */
    public void deleteLine(FushanBusline model) {
    	DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        //DaoSession管理所有的Dao
    	FushanBuslineDao fushanBusline = daoMaster.newSession().getFushanBuslineDao();
    	fushanBusline.delete(model);
    }
    
    /**
     * 查找指定id的元素
     * @param line_id
     */
    public FushanBusline queryLineByID(String line_id){
    	DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        //DaoSession管理所有的Dao
    	FushanBuslineDao fushanBusline = daoMaster.newSession().getFushanBuslineDao();
    	QueryBuilder<FushanBusline> qb = fushanBusline.queryBuilder();
        qb.where(FushanBuslineDao.Properties.Lineid.eq(line_id));
        List<FushanBusline> models = qb.list();
        // Several rows may share a Lineid; only the first one returned is used, and no match gives
        // null rather than an exception.
        if (models.isEmpty()) {
        	return null;
        }else {
        	return models.get(0);
        }
    }
    
    /**
     * 按线路号(XL)和SXX查找线路
     * @param lineId
     * @param sxx
     */
    public FushanBusline queryLineByXLID(String lineId, String sxx){
    	DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        //DaoSession管理所有的Dao
    	FushanBuslineDao fushanBusline = daoMaster.newSession().getFushanBuslineDao();
    	QueryBuilder<FushanBusline> qb = fushanBusline.queryBuilder();
        // Chained where calls are joined with AND, so a row must match both the XL value and the
        // SXX value.
        qb.where(FushanBuslineDao.Properties.XL.eq(lineId)).where(FushanBuslineDao.Properties.SXX.eq(sxx));
        List<FushanBusline> models = qb.list();
        if (models.isEmpty()) {
        	return null;
        }else {
        	return models.get(0);
        }
    }
    
    /**
     * 查询所有的线路（影响效率，如果能返回指定数量，则可提高效率）
     */
    public List<FushanBusline> queryAllLines() {
    	DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
    	FushanBuslineDao fushanBusline = daoMaster.newSession().getFushanBuslineDao();
        QueryBuilder<FushanBusline> qb = fushanBusline.queryBuilder();
        // Without a filter this loads every line row into memory, sorted by Lineid.
        qb.orderAsc(FushanBuslineDao.Properties.Lineid);
        return qb.list();
    }
    
    /**
     * 查询SXX为"0"的所有线路
     */
    public List<FushanBusline> queryLines() {
    	DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
    	FushanBuslineDao fushanBusline = daoMaster.newSession().getFushanBuslineDao();
        QueryBuilder<FushanBusline> qb = fushanBusline.queryBuilder();
        // Keeps only rows whose SXX equals the string "0", sorted by Lineid.
        qb.where(FushanBuslineDao.Properties.SXX.eq("0")).orderAsc(FushanBuslineDao.Properties.Lineid);
        return qb.list();
    }
    
    /**
     * Despite its name this returns line records, not stations; unlike queryLineByXLID it returns
     * every row matching both XL and SXX, sorted by Lineid.
     */
    public List<FushanBusline> queryStationsByLineID(String lineId, String sxx){
    	DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
    	FushanBuslineDao fushanBusline = daoMaster.newSession().getFushanBuslineDao();
    	QueryBuilder<FushanBusline> qb = fushanBusline.queryBuilder();
        qb.where(FushanBuslineDao.Properties.XL.eq(lineId)).where(FushanBuslineDao.Properties.SXX.eq(sxx))
        .orderAsc(FushanBuslineDao.Properties.Lineid);
    	return qb.list();
    }
}
