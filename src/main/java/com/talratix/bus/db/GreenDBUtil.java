/*
 * Lazily opens greendao.db once per process and serves three tables through one DaoSession: launch
 * images, station aliases and transfer history. Launch images are picked and expired by comparing
 * their start and end times with System.currentTimeMillis, so those fields hold epoch
 * milliseconds. Aliases are replaced wholesale on each save. Transfer records are deduplicated by
 * start, end and policy before insert.
 */
package com.talratix.bus.db;

import com.talratix.bus.BusApplication;
import com.talratix.bus.entity.DaoMaster;
import com.talratix.bus.entity.DaoSession;
import com.talratix.bus.entity.LaunchCenterEntityDao;
import com.talratix.bus.entity.StationAliasDao;
import com.talratix.bus.entity.TransferEntity;
import com.talratix.bus.entity.TransferEntityDao;
import com.talratix.bus.newentity.LaunchCenterEntity;
import com.talratix.bus.newentity.StationAlias;
import com.talratix.bus.newentity.StationAliasResponse;

import java.io.File;
import java.util.List;

/**
 * greenDAO 本地库（greendao.db）：启动图、站点别名、换乘记录。
 */
public class GreenDBUtil {

    private final static String dbName = "greendao.db";
    private static GreenDBUtil db;
    private DaoSession daoSession;

    private GreenDBUtil() {
        // DevOpenHelper drops and recreates all tables when the schema version rises, so stored
        // launch images, aliases and history are lost on such an upgrade.
        DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(BusApplication.getInstance(), dbName);
        daoSession = new DaoMaster(openHelper.getWritableDatabase()).newSession();
    }

    /**
     * Synchronized so concurrent first calls still build only one instance.
     */
    public static synchronized GreenDBUtil getInstance() {
        if (db == null) {
            db = new GreenDBUtil();
        }
        return db;
    }

    /**
     * 当前有效的启动图（开始时间已到、结束时间未到），有多张时取开始时间最晚的；没有则返回 null。
     */
    public LaunchCenterEntity queryCurrentLaunchCenter() {
        long now = System.currentTimeMillis();
        // Both bounds are inclusive; e.g. at now=250, entries spanning 100–500 and 200–300 both
        // qualify, and the one starting at 200 wins.
        List<LaunchCenterEntity> list = daoSession.getLaunchCenterEntityDao().queryBuilder()
                .where(LaunchCenterEntityDao.Properties.StartTime.le(now), LaunchCenterEntityDao.Properties.EndTime.ge(now))
                .orderDesc(LaunchCenterEntityDao.Properties.StartTime).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 删除已过期的启动图记录及其图片文件。
     */
    public void clearExpiredLaunchImage() {
        LaunchCenterEntityDao dao = daoSession.getLaunchCenterEntityDao();
        List<LaunchCenterEntity> expired = dao.queryBuilder()
                .where(LaunchCenterEntityDao.Properties.EndTime.lt(System.currentTimeMillis())).list();
        for (LaunchCenterEntity entity : expired) {
            if (entity.getLocalFilePath() != null) {
                // The delete result is not checked, so a missing file does not stop its record
                // from being removed.
                new File(entity.getLocalFilePath()).delete();
            }
        }
        dao.deleteInTx(expired);
    }

    /**
     * 服务端下发的是完整的别名列表，故整表替换。
     */
    public void saveStationAlias(StationAliasResponse response) {
        // A null response or list returns early and leaves the old aliases in place.
        if (response == null || response.getList() == null) {
            return;
        }
        StationAliasDao dao = daoSession.getStationAliasDao();
        dao.deleteAll();
        dao.insertOrReplaceInTx(response.getList());
    }

    /**
     * 站名的别名；没有别名时返回 null。
     */
    public String queryStationAlias(String name) {
        List<StationAlias> list = daoSession.getStationAliasDao().queryBuilder()
                .where(StationAliasDao.Properties.Name.eq(name)).limit(1).list();
        return list.isEmpty() ? null : list.get(0).getAlias();
    }

    /**
     * 换乘记录，最新的在前。
     */
    public List<TransferEntity> queryAllTransferHistory() {
        return daoSession.getTransferEntityDao().queryBuilder()
                .orderDesc(TransferEntityDao.Properties.Id).list();
    }

    /**
     * 起点、终点、策略都相同的旧记录先删去，新记录排到最前。
     */
    public void saveTransferRecord(TransferEntity entity) {
        TransferEntityDao dao = daoSession.getTransferEntityDao();
        // Deleting before inserting keeps one row per route and policy; e.g. saving A→B with the
        // same policy twice leaves a single record, now with the newest Id.
        dao.deleteInTx(dao.queryBuilder().where(TransferEntityDao.Properties.StartName.eq(entity.getStartName()),
                TransferEntityDao.Properties.EndName.eq(entity.getEndName()),
                TransferEntityDao.Properties.Policy.eq(entity.getPolicy())).list());
        dao.insert(entity);
    }
}
