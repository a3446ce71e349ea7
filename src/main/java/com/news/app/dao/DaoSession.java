/*
 * Wires a greenDAO session that owns one DAO, for FavoriteNews rows on the given database. The
 * constructor copies that DAO's config from the shared map, gives the copy an identity scope of
 * the requested type, builds the DAO on it and registers it under the entity class; clear() later
 * empties that scope.
 */
package com.news.app.dao;

import android.database.sqlite.SQLiteDatabase;

import com.news.app.domain.FavoriteNews;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final FavoriteNewsDao favoriteNewsDao;
    private final DaoConfig favoriteNewsDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Working on a clone means the identity scope set next belongs to this session only.
        favoriteNewsDaoConfig = daoConfigMap.get(FavoriteNewsDao.class).clone();
        favoriteNewsDaoConfig.initIdentityScope(type);

        favoriteNewsDao = new FavoriteNewsDao(favoriteNewsDaoConfig, this);

        registerDao(FavoriteNews.class, favoriteNewsDao);
    }
    
    public void clear() {
        favoriteNewsDaoConfig.getIdentityScope().clear();
    }

    public FavoriteNewsDao getFavoriteNewsDao() {
        return favoriteNewsDao;
    }

}
