/*
 * Lazily creates one process-wide factory, which opens a private SQLite file on first use and
 * caches a BaseDao per bean class. Each table's schema is set up once, and every accessor shares
 * one database handle.
 */
package com.veldevan.comm.sqlite.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.veldevan.common.application.BaseApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's local database and hands out one table accessor per bean class.
 */
public class BaseDaoFactory {

    private static final String DB_NAME = "imi_local.db";

    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built factory.
     */
    private static volatile BaseDaoFactory instance;

    private final SQLiteDatabase database;
    private final Map<Class<?>, BaseDao<?>> daoMap = new HashMap<>();

    private BaseDaoFactory() {
        // Opening needs the BaseApp context to be set when getInstance first runs.
        database = BaseApp.getContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    public static BaseDaoFactory getInstance() {
        if (instance == null) {
            synchronized (BaseDaoFactory.class) {
                if (instance == null) {
                    instance = new BaseDaoFactory();
                }
            }
        }
        return instance;
    }

    /**
     * The first request for a class builds its BaseDao, which creates the table. The method is
     * synchronized, so two threads cannot create two accessors for one class.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> BaseDaoInterface<T> getBaseDao(Class<T> entityClass) {
        BaseDao<T> dao = (BaseDao<T>) daoMap.get(entityClass);
        if (dao == null) {
            dao = new BaseDao<>(database, entityClass);
            daoMap.put(entityClass, dao);
        }
        return dao;
    }
}
