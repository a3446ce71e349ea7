/*
 * Maps FavoriteNews objects to rows of FAVORITE_NEWS and back for greenDAO, with the String id as
 * the primary key. Writing goes through bindValues and reading through readKey and readEntity.
 * Each Properties ordinal is also the column's position in createTable and its cursor offset in
 * readEntity; bindValues uses that ordinal plus one, because SQLite statement slots start at 1.
 * Nullable text columns are skipped on bind and read back as null, while hits and the two times
 * are NOT NULL.
 */
package com.news.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.news.app.domain.FavoriteNews;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table FAVORITE_NEWS.
 */
public class FavoriteNewsDao extends AbstractDao<FavoriteNews, String> {

    public static final String TABLENAME = "FAVORITE_NEWS";

    /**
     * Properties of entity FavoriteNews.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is flagged as the primary key; changing an ordinal means changing the SQL,
         * bindValues and both readEntity methods to match.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property CatId = new Property(1, String.class, "catId", false, "CAT_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Thumb = new Property(3, String.class, "thumb", false, "THUMB");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property Hits = new Property(6, int.class, "hits", false, "HITS");
        public final static Property InputTime = new Property(7, long.class, "inputTime", false, "INPUT_TIME");
        public final static Property UpdateTime = new Property(8, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property ModelId = new Property(9, String.class, "modelId", false, "MODEL_ID");
        public final static Property Images = new Property(10, String.class, "images", false, "IMAGES");
    };

    public FavoriteNewsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // DevOpenHelper.onCreate passes false, so a table that already exists makes the CREATE
        // fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'FAVORITE_NEWS' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'CAT_ID' TEXT," + // 1: catId
                "'TITLE' TEXT," + // 2: title
                "'THUMB' TEXT," + // 3: thumb
                "'DESCRIPTION' TEXT," + // 4: description
                "'CONTENT' TEXT," + // 5: content
                "'HITS' INTEGER NOT NULL ," + // 6: hits
                "'INPUT_TIME' INTEGER NOT NULL ," + // 7: inputTime
                "'UPDATE_TIME' INTEGER NOT NULL ," + // 8: updateTime
                "'MODEL_ID' TEXT," + // 9: modelId
                "'IMAGES' TEXT);"); // 10: images
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAVORITE_NEWS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FavoriteNews entity) {
        // Needed because bindString skips null values: on a reused statement the slot would keep
        // the previous entity's text, while a cleared slot binds NULL.
        stmt.clearBindings();
        // The id is bound without the null check used for the other text columns, so it must be
        // set before insert.
        stmt.bindString(1, entity.getId());
        bindString(stmt, 2, entity.getCatId());
        bindString(stmt, 3, entity.getTitle());
        bindString(stmt, 4, entity.getThumb());
        bindString(stmt, 5, entity.getDescription());
        bindString(stmt, 6, entity.getContent());
        // These primitives are always bound, matching the NOT NULL columns; an unset value goes in
        // as 0.
        stmt.bindLong(7, entity.getHits());
        stmt.bindLong(8, entity.getInputTime());
        stmt.bindLong(9, entity.getUpdateTime());
        bindString(stmt, 10, entity.getModelId());
        bindString(stmt, 11, entity.getImages());
    }

    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    private static String readString(Cursor cursor, int index) {
        // A NULL column gives null, otherwise the stored text.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets the row start partway into a wider cursor; the key is the first of its
        // eleven columns.
        return cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public FavoriteNews readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order of the full FavoriteNews constructor: id, then offsets
        // 1 to 10.
        FavoriteNews entity = new FavoriteNews( //
            cursor.getString(offset + 0), // id
            readString(cursor, offset + 1), // catId
            readString(cursor, offset + 2), // title
            readString(cursor, offset + 3), // thumb
            readString(cursor, offset + 4), // description
            readString(cursor, offset + 5), // content
            cursor.getInt(offset + 6), // hits
            cursor.getLong(offset + 7), // inputTime
            cursor.getLong(offset + 8), // updateTime
            readString(cursor, offset + 9), // modelId
            readString(cursor, offset + 10) // images
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FavoriteNews entity, int offset) {
        // Refills an existing object in place, using the same offsets as the constructor form.
        entity.setId(cursor.getString(offset + 0));
        entity.setCatId(readString(cursor, offset + 1));
        entity.setTitle(readString(cursor, offset + 2));
        entity.setThumb(readString(cursor, offset + 3));
        entity.setDescription(readString(cursor, offset + 4));
        entity.setContent(readString(cursor, offset + 5));
        entity.setHits(cursor.getInt(offset + 6));
        entity.setInputTime(cursor.getLong(offset + 7));
        entity.setUpdateTime(cursor.getLong(offset + 8));
        entity.setModelId(readString(cursor, offset + 9));
        entity.setImages(readString(cursor, offset + 10));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(FavoriteNews entity, long rowId) {
        // The key is the entity's own text id, so SQLite's rowId is not used.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(FavoriteNews entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update existing rows through this DAO.
        return true;
    }

}
