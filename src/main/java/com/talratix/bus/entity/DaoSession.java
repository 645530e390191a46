/*
 * Per-session container that builds one DAO for each of the five entities from the master's
 * configs. It registers each DAO by entity class so the generic session methods can find the right
 * one. Each session gets its own copy of every config with its own identity scope, so object
 * caching in one session stays apart from caching in another.
 */
package com.talratix.bus.entity;

import com.talratix.bus.newentity.LaunchCenterEntity;
import com.talratix.bus.newentity.StationAlias;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity; entities of a session share its identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final FushanBuslineDao fushanBuslineDao;
    private final FushanStationDao fushanStationDao;
    private final TransferEntityDao transferEntityDao;
    private final LaunchCenterEntityDao launchCenterEntityDao;
    private final StationAliasDao stationAliasDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each DAO receives a config cloned for this session and a back-reference to the session
        // itself.
        fushanBuslineDao = new FushanBuslineDao(config(daoConfigMap, FushanBuslineDao.class, type), this);
        fushanStationDao = new FushanStationDao(config(daoConfigMap, FushanStationDao.class, type), this);
        transferEntityDao = new TransferEntityDao(config(daoConfigMap, TransferEntityDao.class, type), this);
        launchCenterEntityDao = new LaunchCenterEntityDao(config(daoConfigMap, LaunchCenterEntityDao.class, type), this);
        stationAliasDao = new StationAliasDao(config(daoConfigMap, StationAliasDao.class, type), this);

        // Registration maps each entity class to its DAO; without it, the session's generic
        // insert, load and delete calls for that class would find no DAO.
        registerDao(FushanBusline.class, fushanBuslineDao);
        registerDao(FushanStation.class, fushanStationDao);
        registerDao(TransferEntity.class, transferEntityDao);
        registerDao(LaunchCenterEntity.class, launchCenterEntityDao);
        registerDao(StationAlias.class, stationAliasDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
            Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning leaves the master's shared config untouched. If daoClass was never registered in
        // DaoMaster, get returns null and clone throws NullPointerException.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        // Each clone gets its own identity scope of the requested type, so cached objects are
        // never shared across sessions.
        config.initIdentityScope(type);
        return config;
    }

    public FushanBuslineDao getFushanBuslineDao() {
        return fushanBuslineDao;
    }

    public FushanStationDao getFushanStationDao() {
        return fushanStationDao;
    }

    public TransferEntityDao getTransferEntityDao() {
        return transferEntityDao;
    }

    public LaunchCenterEntityDao getLaunchCenterEntityDao() {
        return launchCenterEntityDao;
    }

    public StationAliasDao getStationAliasDao() {
        return stationAliasDao;
    }
}
