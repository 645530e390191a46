/*
 * Exercises the singleton GreenDBUtil against the app's greendao.db for three stores in turn:
 * transfer history, station aliases and launch images. Each block writes through GreenDBUtil and
 * reads back through it. The launch block is the exception: it inserts rows through a second DAO
 * session on the same database file, so it can choose each row's validity window. The counts
 * asserted assume the database starts without the rows this method adds.
 */
package com.talratix.bus.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.talratix.bus.BusApplication;
import com.talratix.bus.entity.DaoMaster;
import com.talratix.bus.entity.LaunchCenterEntityDao;
import com.talratix.bus.entity.TransferEntity;
import com.talratix.bus.newentity.LaunchCenterEntity;
import com.talratix.bus.newentity.StationAliasResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BusApplication.class)
public class GreenDBUtilTest {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000, used to place launch-image windows around the
     * current time.
     */
    private static final long DAY = 86400000L;

    @Test
    public void savesAndQueries() throws Exception {
        GreenDBUtil db = GreenDBUtil.getInstance();

        // 换乘记录：最新的在前；起终点与策略都相同的旧记录被替换
        db.saveTransferRecord(new TransferEntity(null, "火车站", "37.1", "121.1", "市府", "37.2", "121.2", 0));
        // Same names and coordinates as the first record but policy 1, and it is kept beside it,
        // so policy is part of what makes two records the same.
        db.saveTransferRecord(new TransferEntity(null, "火车站", "37.1", "121.1", "市府", "37.2", "121.2", 1));
        // Only the start coordinates differ from the first record, yet history ends with two
        // entries headed by this one. So the first record is replaced, and matching goes by names
        // and policy, not coordinates. Worked: saves with policies 0, 1, 0 give [third, second].
        db.saveTransferRecord(new TransferEntity(null, "火车站", "37.3", "121.3", "市府", "37.2", "121.2", 0));
        List<TransferEntity> history = db.queryAllTransferHistory();
        assertEquals(2, history.size());
        assertEquals(0, history.get(0).getPolicy());
        assertEquals("37.3", history.get(0).getStartLat());
        assertEquals(1, history.get(1).getPolicy());

        // 站点别名：以 LogoActivity 的方式解析 data，新列表整体替换旧列表
        Gson gson = new Gson();
        db.saveStationAlias(gson.fromJson("{\"list\":[{\"name\":\"火车站\",\"alias\":\"烟台站\"}]}", StationAliasResponse.class));
        assertEquals("烟台站", db.queryStationAlias("火车站"));
        db.saveStationAlias(gson.fromJson("{\"list\":[{\"name\":\"市府\",\"alias\":\"市政府\"}]}", StationAliasResponse.class));
        // 火车站 is absent from the second list, so null here shows the earlier alias was dropped
        // rather than merged.
        assertNull(db.queryStationAlias("火车站"));
        assertEquals("市政府", db.queryStationAlias("市府"));

        // 启动图：只取有效期内的一张；过期的记录和文件被清除
        File expiredImage = new File(BusApplication.getTmpImagePath(), "launch_old.png");
        expiredImage.createNewFile();
        // Opens the same database file by name with a separate helper, so rows can be inserted
        // with chosen start and end times; the helper is closed at the end of the method.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(BusApplication.getInstance(), "greendao.db");
        LaunchCenterEntityDao dao = new DaoMaster(helper.getWritableDatabase()).newSession().getLaunchCenterEntityDao();
        long now = System.currentTimeMillis();
        // The windows run as follows: the expired row ended one day ago, the current one spans
        // now, and the future one starts in a day. Only the expired row points at a real file.
        dao.insert(new LaunchCenterEntity(null, expiredImage.getPath(), now - 2 * DAY, now - DAY));
        dao.insert(new LaunchCenterEntity(null, "current.png", now - DAY, now + DAY));
        dao.insert(new LaunchCenterEntity(null, "future.png", now + DAY, now + 2 * DAY));
        // Of the three rows, only the one whose window contains now is returned.
        assertEquals("current.png", db.queryCurrentLaunchCenter().getLocalFilePath());
        db.clearExpiredLaunchImage();
        assertFalse(expiredImage.exists());
        // The future row survives clearing along with the current one, so only windows that have
        // already ended count as expired.
        assertEquals(2, dao.count());
        helper.close();
    }
}
