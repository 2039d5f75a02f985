/*
 * Supplies the xUtils DbManager for the app database named znaer at schema version 1, building a
 * new XutilsDB wrapper on each call.
 */
package com.brabedor.znaer.db;

import com.brabedor.imobile.framework.database.XutilsDB;

import org.xutils.DbManager;

/**
 * 应用数据库
 */
public class DbUtils {

    private static final String DB_NAME = "znaer";
    private static final int DB_VERSION = 1;

    public DbManager getDbManager() {
        return new XutilsDB(DB_NAME, DB_VERSION).getDbManager();
    }
}
