/*
 * Stores favorited news in the local database through the injected FavoriteNewsDao, and converts
 * between the network News and the stored FavoriteNews. Saving, paged listing with the newest
 * update first, deletion and lookup all use the news id as the key. The two static converters pack
 * a News image array into one ';'-joined string and unpack it again.
 */
package com.news.app.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.news.app.dao.FavoriteNewsDao;
import com.news.app.domain.FavoriteNews;
import com.news.app.entity.News;
import com.solsarix.base.utils.ValidatorUtils;
import com.solsarix.base.bean.Page;
import com.solsarix.base.bean.PageImpl;
import com.solsarix.base.bean.Pageable;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

@Singleton
public class FavoriteService {

    @Inject
    private FavoriteNewsDao newsDao;

    /**
     * An empty argument is never inserted. Any exception from insert is printed and becomes false
     * rather than reaching the caller.
     */
    public boolean save(FavoriteNews news) {
        boolean saved = false;
        if (!ValidatorUtils.isEmpty(news)) {
            try {
                newsDao.insert(news);
                saved = true;
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
        return saved;
    }

    /**
     * Each page runs two queries: the rows for the offset and page size, then a full count for the
     * total. For example, offset 20 with size 10 gives rows 21 to 30 in descending UpdateTime
     * order.
     */
    public Page<FavoriteNews> findAll(Pageable pageable) {
        QueryBuilder<FavoriteNews> q = newsDao.queryBuilder();
        q.orderDesc(FavoriteNewsDao.Properties.UpdateTime);
        q.offset(pageable.getOffset());
        q.limit(pageable.getPageSize());
        List<FavoriteNews> list = q.list();
        Page<FavoriteNews> page = new PageImpl<>(list, pageable,
                getTotalCount());
        return page;
    }

    public long getTotalCount() {
        QueryBuilder<FavoriteNews> q = newsDao.queryBuilder();
        return q.count();
    }

    public void delete(String id) {
        // The single id is wrapped in an array because deleteByKeyInTx takes its keys as a batch
        // within one transaction.
        newsDao.deleteByKeyInTx(new String[] { id });
    }

    public boolean contains(String id) {
        return newsDao.load(id) != null;
    }

    /**
     * Image URLs are joined so that ["a.jpg","b.jpg"] becomes "a.jpg;b.jpg" with no trailing
     * separator. When notEmpty rejects the array, images is left unset on the result.
     */
    public static FavoriteNews converterToFavoriteNews(News src) {
        FavoriteNews dst = new FavoriteNews();
        dst.setCatId(src.getCatId());
        dst.setContent(src.getContent());
        dst.setDescription(src.getDescription());
        dst.setHits(src.getHits());
        dst.setId(src.getId());
        dst.setInputTime(src.getInputTime());
        dst.setThumb(src.getThumb());
        dst.setTitle(src.getTitle());
        dst.setUpdateTime(src.getUpdateTime());
        dst.setModelId(src.getModelId());
        String[] images = src.getImages();
        if (ValidatorUtils.notEmpty(images)) {
            // join image urls with ';'
            StringBuilder joinedImages = new StringBuilder();
            int len = images.length;
            for (int i = 0; i < len; i++) {
                joinedImages.append(images[i]).append(i == len - 1 ? "" : ";");
            }
            dst.setImages(joinedImages.toString());
            return dst;
        }
        return dst;
    }

    public static News converterToNews(FavoriteNews src) {
        News dst = new News();
        dst.setCatId(src.getCatId());
        dst.setContent(src.getContent());
        dst.setDescription(src.getDescription());
        dst.setHits(src.getHits());
        dst.setId(src.getId());
        dst.setInputTime(src.getInputTime());
        dst.setThumb(src.getThumb());
        dst.setTitle(src.getTitle());
        dst.setUpdateTime(src.getUpdateTime());
        dst.setModelId(src.getModelId());
        String images = src.getImages();
        // Splitting reverses the join, so a URL that itself contains ';' comes back as two
        // entries.
        if (ValidatorUtils.notEmpty(images)) {
            dst.setImages(src.getImages().split(";"));
        }
        return dst;
    }
}
