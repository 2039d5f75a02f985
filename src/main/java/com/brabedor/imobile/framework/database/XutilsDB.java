/*
 * Opens one xUtils database under FileUtil.DATABASE_FOLDER_PATH with the given name and version,
 * and hands its DbManager out through getDbManager. The constructor builds the DaoConfig and gets
 * the DbManager right away. Schema upgrades are relayed to whatever IDbUpgradeListener the field
 * holds at the moment xUtils calls onUpgrade.
 */
package com.brabedor.imobile.framework.database;

import com.brabedor.imobile.framework.util.FileUtil;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * @ClassName: XutilsDB
 * @PackageName: com.brabedor.imobile.framework.database
 * <p>
 * <br>
 */
public class XutilsDB {

    private  DbManager.DaoConfig daoConfig;
    private  DbManager db;
    private IDbUpgradeListener mDbUpgradeListener;

    public XutilsDB(String dbName,int dbVersion){
        initDb(dbName,dbVersion);
    }

    public DbManager getDbManager() {
        return db;
    }

    private void initDb(String dbName,int dbVersion) {
        if (daoConfig == null) {
            daoConfig = new DbManager.DaoConfig().setDbName(dbName)
                    .setDbDir( new File(FileUtil.DATABASE_FOLDER_PATH))
                    .setDbVersion(dbVersion)
                    .setAllowTransaction(true)
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            // With no listener set, an upgrade does nothing here; a listener set
                            // later is used only for upgrades that run after that call.
                            if (mDbUpgradeListener != null) {
                                mDbUpgradeListener.onDbUpgrade(db,oldVersion,newVersion);
                            }
                        }
                    });
            // x.getDb returns the manager for this config, and getDbManager hands out this same
            // instance.
            db = x.getDb(daoConfig);
        }
    }

    public void setDbUpgradeListener(IDbUpgradeListener mListener){
        this.mDbUpgradeListener = mListener;
    }

    public interface IDbUpgradeListener{
        void onDbUpgrade(DbManager db, int oldVersion, int newVersion);
    }
}
