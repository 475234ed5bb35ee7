/*
 * Opens a per-user SQLite database through ORMLite that holds user info, quick replies and message
 * drafts, and hands out a DAO for the drafts. onCreate builds the three tables, and onUpgrade
 * drops and rebuilds them, so every schema version change discards all stored rows. The draft
 * table reuses PrivateMessage's field mapping under another table name, and that config is rebuilt
 * for each create, drop and DAO request.
 */
package com.valnorix.higirl.im.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.im.model2.PrivateMessage;
import com.valnorix.higirl.im.model2.QuickReply;
import com.valnorix.higirl.im.model2.UserInfo;

import java.sql.SQLException;

public class ImDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public ImDatabaseHelper(String userId) {
        // Each user gets a separate file named im_<userId>.db. Raising the version number 3
        // triggers onUpgrade, which wipes the data in all three tables.
        super(HiGirl.getInstance(), "im_" + userId + ".db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i2) {
        // The drop must come first because createTables skips tables that already exist, so
        // without it the old schemas would stay in place.
        dropTables();

        createTables();
    }

    private void createTables() {
        try {
            TableUtils.createTableIfNotExists(connectionSource, UserInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, QuickReply.class);
            // The draft table is created from PrivateMessage's columns under the name draft, not
            // through the class annotation's table name.
            TableUtils.createTableIfNotExists(connectionSource, createDraftTableConfig());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dropTables() {
        try {
            TableUtils.dropTable(connectionSource, UserInfo.class, true);
            TableUtils.dropTable(connectionSource, QuickReply.class, true);
            TableUtils.dropTable(connectionSource, createDraftTableConfig(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DatabaseTableConfig<PrivateMessage> createDraftTableConfig() throws SQLException {
        DatabaseTableConfig<PrivateMessage> config = DatabaseTableConfig.fromClass(connectionSource, PrivateMessage.class);
        config.setTableName("draft");
        return config;
    }

    /**
     * This returns null when the config or DAO cannot be built, so callers must check the result
     * before use.
     */
    public Dao<PrivateMessage, String> getDraftDao() {
        Dao<PrivateMessage, String> dao = null;
        try {
            dao = DaoManager.createDao(connectionSource, createDraftTableConfig());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dao;
    }
}
