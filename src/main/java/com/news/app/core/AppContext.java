package com.news.app.core;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.location.LocationClient;
import com.google.inject.AbstractModule;
import com.google.inject.util.Providers;
import com.news.app.dao.DaoMaster;
import com.news.app.dao.DaoSession;
import com.news.app.dao.FavoriteNewsDao;

import roboguice.RoboGuice;

/**
 * The application: opens the favourites database and installs the injector that binds this
 * object and the FavoriteNewsDao.
 */
public class AppContext extends Application {

    private static final String DATABASE_NAME = "news-db";

    private LocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, DATABASE_NAME, null)
                .getWritableDatabase();
        final DaoSession daoSession = new DaoMaster(db).newSession();
        RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
                RoboGuice.newDefaultRoboModule(this), new AbstractModule() {
                    @Override
                    protected void configure() {
                        // Application is already bound to this object, so toInstance would clash.
                        bind(AppContext.class).toProvider(Providers.of(AppContext.this));
                        bind(FavoriteNewsDao.class).toProvider(
                                Providers.of(daoSession.getFavoriteNewsDao()));
                    }
                });
    }

    /**
     * True when the active network is connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The one location client of the app, made on first use.
     */
    public LocationClient getLocationClient() {
        if (locationClient == null) {
            locationClient = new LocationClient(this);
        }
        return locationClient;
    }
}
