/*
 * Keeps decoded images in an 8 MB in-memory LruCache backed by image files in the app's files
 * directory. It also stores Serializable objects as private files with an age-based staleness
 * check, and clears and sizes the app's cache folders. An image request tries the memory cache
 * first, whose create() reads a saved file on a miss, then the file directly, then a background
 * download through ApiAction.thumbPic; the download is decoded, saved at quality 50, put into the
 * cache and set on the view. The memory cache is shared by the UI-thread loaders and both download
 * tasks, and each path names entries with imageKey so that memory keys and file names agree.
 */
package com.news.app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.news.app.api.ApiAction;
import com.solsarix.base.utils.BitmapUtils;
import com.solsarix.base.utils.FileUtils;
import com.solsarix.base.utils.ValidatorUtils;
import com.solsarix.base.view.CircleProgressView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.NumberFormat;

@SuppressLint("NewApi")
public class CacheModule {

    /** 缓存失效时间  */
    private static final long CACHE_TIME = 24*60*60*1000;

    /** 应用上下文 */
    private Context context = null;

    /** 应用缓存 size:1024*1024*8 8M */
    private LruCache<String, Bitmap> cache;

    /**
     * The cache's capacity of 8,388,608 is counted in bytes because sizeOf returns each bitmap's
     * byte count. A 1000x1000 ARGB_8888 bitmap of 4,000,000 bytes fills almost half of it, and
     * least recently used entries are evicted once the total goes past that.
     */
    @Inject
    public CacheModule(final Context context){
        this.context = context;
        cache = new LruCache<String, Bitmap>(1024 * 1024 * 8) {//分配8M的内存空间

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();//使用getByteCount获得占用内存大小
            }

            // LruCache calls create on a get miss and stores a non-null result, so a file saved
            // earlier under FileUtils.getFileName(key) is decoded at full size and kept in memory.
            // With no file, super.create gives null and get reports a miss.
            @Override
            protected Bitmap create(String key) {//当改对象没有get到值的时候便会调用
                if (context != null) {
                    String filename = FileUtils.getFileName(key);
                    String filePath = context.getFilesDir() + File.separator + filename;
                    File file = new File(filePath);
                    if (file.exists()) {
                        return BitmapUtils.getBitmap(context, filename);
                    }else {
                        return super.create(key);
                    }
                }
                return super.create(key);
            }

        };
    }
    /**
     * 判断缓存是否存在
     * @param cachefile 缓存文件名称
     * @return
     */
    public boolean isReadDataCache(String cachefile){
        // Deserializes the whole object just to test it, so this costs a full read. When the
        // stored class no longer matches, readObject also deletes the file.
        return readObject(cachefile) != null;
    }

    /**
     * 判断缓存文件是否存在
     * @param cachefile 缓存文件名称
     * @return
     */
    private boolean isExistDataCache(String cachefile){
        boolean exist = false;
        // getFileStreamPath resolves the name in the app's private files directory, where
        // openFileOutput in saveObject writes.
        File data = context.getFileStreamPath(cachefile);
        if(data.exists()){
            exist = true;
        }
        return exist;
    }

    /**
     * 判断缓存是否失效
     * @param cachefile 缓存文件名称
     * @return
     */
    public boolean isCacheDataFailure(String cachefile){
        return this.isCacheDataFailure(cachefile, CACHE_TIME);
    }

    /**
     * 判断缓存是否失效
     * @param cachefile 缓存文件名称
     * @return
     */
    public boolean isCacheDataFailure(String cachefile, long storeCacheTime){
        boolean failure = false;
        File data = context.getFileStreamPath(cachefile);
        // Stale when the file is missing or its age is strictly greater than storeCacheTime. With
        // 3,600,000 and a file written two hours ago, 7,200,000 > 3,600,000 gives true; an age
        // exactly equal gives false.
        if(data.exists() && (System.currentTimeMillis() - data.lastModified()) > storeCacheTime){
            failure = true;
        }else if(!data.exists()){
            failure = true;
        }
        return failure;
    }

    /**
     * 清除缓存
     * @return
     */
    public boolean clearAppCache() {
        // Deletes the WebView database files, then everything older than the moment of each call
        // in the files, cache and external cache directories. This also removes objects written by
        // saveObject and images saved by the download tasks, while bitmaps already in the memory
        // cache stay there.
        boolean isClear = false;
        try {
            //删除缓存数据库
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webview.db-shm");
            context.deleteDatabase("webview.db-wal");
            context.deleteDatabase("webviewCache.db");
            context.deleteDatabase("webviewCache.db-shm");
            context.deleteDatabase("webviewCache.db-wal");
            //文件
            clearCacheFolder(context.getFilesDir(), System.currentTimeMillis());
            //缓存
            clearCacheFolder(context.getCacheDir(), System.currentTimeMillis());
            //外部缓存
            clearCacheFolder(context.getExternalCacheDir(),System.currentTimeMillis());
            // Reached once every step ran without throwing; the counts from clearCacheFolder are
            // not checked, so true does not mean every file was removed.
            isClear = true;
        } catch (Exception e) {
        }
        return isClear;
    }

    /**
     * 清除文件缓存
     * @param dir 目录
     * @param curTime 当前系统时间
     * @return
     */
    private int clearCacheFolder(File dir, long curTime) {
        // Returns how many files and folders were deleted, counted across all levels.
        int deletedFiles = 0;
        // A null dir is accepted because getExternalCacheDir can return null when external storage
        // is unavailable; a folder that cannot be listed is skipped.
        if (dir!= null && dir.isDirectory() && dir.listFiles() != null) {
            for (File child:dir.listFiles()) {
                // Children are cleared before the folder itself is tried, since File.delete fails
                // on a folder that still has entries. A folder that kept a newer file therefore
                // stays and is not counted.
                if (child.isDirectory()) {
                    deletedFiles += clearCacheFolder(child, curTime);
                }
                // Only entries modified strictly before curTime are removed, so a file written
                // after the clear began survives.
                if (child.lastModified() < curTime) {
                    if (child.delete()) {
                        deletedFiles++;
                    }
                }
            }
        }
        return deletedFiles;
    }

    /**
     * 获取应用缓存
     * @return
     */
    public String getCacheSize(){
        // Sums the three directories that clearAppCache empties; the WebView databases it deletes
        // are not counted. The text always comes from FileUtils.formatFileSize.
        long fileSize = 0;
        String cacheSize = "0KB";
        File filesDir = context.getFilesDir();
        File cacheDir = context.getCacheDir();
        File externalCacheDir = context.getExternalCacheDir();
        fileSize += FileUtils.getDirSize(filesDir);
        fileSize += FileUtils.getDirSize(cacheDir);
        fileSize += FileUtils.getDirSize(externalCacheDir);
        cacheSize = FileUtils.formatFileSize(fileSize);
        return cacheSize;
    }

    /**
     * 保存序列化文件
     * @param file 文件名
     * @return
     */
    public boolean saveObject(Serializable ser, String file) {

        // Returns true only after the object was written and flushed; any exception is printed and
        // gives false.
        boolean isWrite = false;

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {

            // MODE_PRIVATE replaces an existing file, so saving again also renews its lastModified
            // and restarts the age that isCacheDataFailure measures.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            isWrite = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // oos is null when its header could not be written; fos is closed either way.
                if (oos != null) oos.close();
                if (fos != null) fos.close();
            } catch (Exception e2) {
            }
        }

        return isWrite;
    }

    /**
     * 读取序列化文件
     * @param file 文件名
     */
    public Serializable readObject(String file){

        // Gives null when the file is absent, cannot be opened or fails to deserialize, so callers
        // cannot tell a missing cache from a broken one.
        Serializable ser = null;
        ObjectInputStream ois = null;
        FileInputStream fis = null;

        if (isExistDataCache(file)) {
            try {
                fis = context.openFileInput(file);
                ois = new ObjectInputStream(fis);
                // A stored value that is not Serializable throws ClassCastException, which the
                // general catch turns into null.
                ser = (Serializable) ois.readObject();
            } catch (FileNotFoundException e) {
            } catch (Exception e) {
                e.printStackTrace();

                // InvalidClassException means the saved bytes no longer match the current class.
                // The file is removed so that later reads see no cache instead of failing again.
                if (e instanceof InvalidClassException) {
                    File data = context.getFileStreamPath(file);
                    data.delete();
                }
            } finally {
                try {
                    // ois is null when the file is empty or cut short; fis is closed either way.
                    if (ois != null) ois.close();
                    if (fis != null) fis.close();
                } catch (Exception e2) {
                }
            }

            return ser;

        }else {
            return null;
        }

    }

    /**
     * 删除序列化文件
     * @param file 文件名
     */
    public boolean deleteObject(String file){
        // True when there was no file or it was deleted; false only when an existing file could
        // not be removed.
        boolean isDelete = true;
        if (isExistDataCache(file)) {
            File data = context.getFileStreamPath(file);
            if (!data.delete()) isDelete = false;
        }
        return isDelete;
    }

    /**
     * 设置默认图片
     * @param imgView
     */
    public void loadDefaultBitmap(ImageView imgView){
        // The logo's relative path is both the download URL and the cache key. The task gets only
        // the URL, so it decodes at full size under that same key. The view's tag is not set here,
        // so the task compares its result against whatever tag the view already had.
        String imgUrl = "uploadfiles/image/ycrb_logo.jpg";
        Bitmap cacheBitmap = this.loadBitmapForCache(imgUrl);
        if (cacheBitmap != null) {
            imgView.setImageBitmap(cacheBitmap);
        }else {
            LoadImgAsyncTask loadImgTask = new LoadImgAsyncTask(imgView);
            loadImgTask.execute(imgUrl);
        }
    }

    public void loadBitmap(String imgUrl, ImageView imgView) {
        loadBitmap(imgUrl, imgView, 0, 0);

    }

    /**
     * Shows the default logo from memory, file or download, then replaces it with imgUrl's image
     * when one is given; each part follows the same memory, file, download order.
     */
    public void loadBitmap(String imgUrl, ImageView imgView, int width, int height) {
        // The view remembers the image it was last asked for, so that a slower download started
        // for an earlier one (a recycled row) is not shown on it.
        imgView.setTag(imgUrl);
        String defaultImgUrl = "uploadfiles/image/ycrb_logo.jpg";
        // 先获取当前Url的设置为默认图片
        Bitmap cacheDefaultBitmap = this.loadBitmapForCache(defaultImgUrl);
        if (cacheDefaultBitmap != null) {
            imgView.setImageBitmap(cacheDefaultBitmap);
        }
        else {

            String filename = FileUtils.getFileName(defaultImgUrl);
            String filePath = context.getFilesDir() + File.separator + filename;
            File file = new File(filePath);
            if (file.exists()) {
                Bitmap bitmap = BitmapUtils.getBitmap(context, filename, width, height);
                imgView.setImageBitmap(bitmap);
                if (defaultImgUrl != null && bitmap != null) {
                    cache.put(defaultImgUrl, bitmap);
                }
            }else {
                // 进行异步加载再设置
                LoadImgAsyncTask loadImgTask = new LoadImgAsyncTask(imgView);
                loadImgTask.execute(defaultImgUrl);
            }

        }

        // With an empty imgUrl the view keeps the default logo.
        if (!ValidatorUtils.isEmpty(imgUrl)) {
            String key = imageKey(imgUrl, width, height);
            Bitmap cacheBitmap = this.loadBitmapForCache(key);
            if (cacheBitmap != null) {
                imgView.setImageBitmap(cacheBitmap);
            }
            else {

                String filename = FileUtils.getFileName(key);
                String filePath = context.getFilesDir() + File.separator + filename;
                File file = new File(filePath);
                if (file.exists()) {
                    Bitmap bitmap = BitmapUtils.getBitmap(context, filename);
                    imgView.setImageBitmap(bitmap);
                    if (imgUrl != null && bitmap != null) {
                        cache.put(key, bitmap);
                    }
                }else {
                    // 进行异步加载再设置
                    LoadImgAsyncTask loadImgTask = new LoadImgAsyncTask(imgView);
                    // Width and height go as strings and are parsed back in doInBackground; 0, 0
                    // means a full-size decode under the plain URL key.
                    loadImgTask.execute(imgUrl, String.valueOf(width), String.valueOf(height));
                }

            }
        }
    }

    public void loadBitmap(String imgUrl, ImageView imgView, Bitmap defaultBitmap) {
        loadBitmap(imgUrl, imgView, defaultBitmap, 0, 0);
    }

    /**
     * Unlike the other loadBitmap overloads, the caller supplies the placeholder, so no default
     * image is fetched; the real image follows the memory, file, download order.
     */
    public void loadBitmap(String imgUrl, ImageView imgView, Bitmap defaultBitmap, int width, int height) {

        // The default is set first so the view does not keep an older image while the real one
        // loads, and the view remembers the image it was last asked for.
        imgView.setImageBitmap(defaultBitmap);
        imgView.setTag(imgUrl);

        // 这里加入了重复的图片就使用同一个bitmap进行显示的优化
        // 先判断Url是否存在
        if (!ValidatorUtils.isEmpty(imgUrl)) {
            // 获取缓存对象
            String key = imageKey(imgUrl, width, height);
            // Comes through cache.get, whose create() already reads the file for this same key, so
            // the file branch below runs only after create() found no file or decoded nothing.
            Bitmap cacheBitmap = this.loadBitmapForCache(key);
            // 如果不为空，那么该url图片已经被加载到缓存中，不需要重新加载
            if (cacheBitmap != null) {
                // 设置图片
                imgView.setImageBitmap(cacheBitmap);
            }
            else {

                String filename = FileUtils.getFileName(key);
                String filePath = context.getFilesDir() + File.separator + filename;
                File file = new File(filePath);
                if (file.exists()) {
                    Bitmap bitmap = BitmapUtils.getBitmap(context, filename, width, height);
                    imgView.setImageBitmap(bitmap);
                    if (imgUrl != null && bitmap != null) {
                        cache.put(key, bitmap);
                    }

                }else {
                    // 进行异步加载再设置
                    LoadImgAsyncTask loadImgTask = new LoadImgAsyncTask(imgView);
                    loadImgTask.execute(imgUrl, String.valueOf(width), String.valueOf(height));
                }

            }
        }
    }

    /**
     * 异步下载图片任务
     *
     */
    class LoadImgAsyncTask extends AsyncTask<String, Integer, Bitmap>{

        ImageView mImg;
        /** The image the view was asked for when this task started. */
        Object mTag;

        public LoadImgAsyncTask(ImageView imageView) {
            this.mImg = imageView;
            // The tag is read here, so callers must call setTag before creating the task;
            // loadBitmap does so at its start. A later request on the same view changes the tag,
            // and this task's result is then dropped.
            this.mTag = imageView.getTag();
        }

        /**
         * Runs on a worker thread; params are either the URL alone or the URL, width and height as
         * decimal strings.
         */
        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap result = null;

            if (!ValidatorUtils.isEmpty(params)) {

                String url = params[0];
                byte[] data = null;
                try {
                    // A failed download is printed and leaves data null, so the task returns null
                    // and onPostExecute changes nothing.
                    data = ApiAction.thumbPic(url);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                if (data != null) {

                    int width = 0;
                    int height = 0;
                    // With ("a/b.png", "70", "70") width and height become 70, and the bitmap is
                    // decoded to that size and stored under "a/b.png_70x70". A single parameter
                    // keeps both at 0.
                    if (params.length != 1) {
                        width = Integer.parseInt(params[1]);
                        height = Integer.parseInt(params[2]);
                    }


                    // A zero or negative value on either side gives a full-size decode and a key
                    // of the plain URL.
                    if (width > 0 && height > 0) {
                        // 同步下载图片
                        result = BitmapUtils.createBitmap(data, width, height);
                    }else {
                        result = BitmapUtils.createBitmap(data);
                    }
                    String key = imageKey(url, width, height);
                    try {
                        // Saved under FileUtils.getFileName(key) in the files directory, where
                        // create() and the loadBitmap methods look next time. A failed save still
                        // shows and caches the bitmap.
                        BitmapUtils.saveImage(mImg.getContext(), FileUtils.getFileName(key), result, 50);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // 添加到缓存对象中去
                    if (url != null && result != null) {
                        // Android's LruCache synchronizes its methods, so this put on the worker
                        // thread and gets on the UI thread go through its lock.
                        cache.put(key, result);
                    }

                }
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread. A failed download leaves the view as it was, and so does one for
         * a view since asked for another image.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            // 将缓存显示到页面上去
            if (mImg != null && result != null
                    && (mTag == null ? mImg.getTag() == null : mTag.equals(mImg.getTag()))) {
                mImg.setImageBitmap(result);
            }
        }

    }

    public void loadImageInProgress(final String imgUrl,final ImageView imgView,final CircleProgressView progressView) {
        loadImageInProgress(imgUrl,imgView,progressView,0,0);
    }

    /**
     * An empty URL does nothing and leaves the progress view as it is, and the view's tag is not
     * set. A memory or file hit hides the progress view at once; otherwise the download task
     * reports progress and hides it when the image arrives.
     */
    public void loadImageInProgress(final String imgUrl,final ImageView imgView,final CircleProgressView progressView,final int width, final int height) {
        if (!ValidatorUtils.isEmpty(imgUrl)) {
            String key = imageKey(imgUrl, width, height);
            Bitmap cacheBitmap = this.loadBitmapForCache(key);
            if (cacheBitmap != null) {
                imgView.setImageBitmap(cacheBitmap);
                progressView.setVisibility(View.GONE);
            }else {
                String filename = FileUtils.getFileName(key);
                String filePath = context.getFilesDir() + File.separator + filename;
                File file = new File(filePath);
                if (file.exists()) {
                    Bitmap bitmap = BitmapUtils.getBitmap(context, filename, width, height);
                    imgView.setImageBitmap(bitmap);
                    if (imgUrl != null && bitmap != null) {
                        cache.put(key, bitmap);
                    }
                    progressView.setVisibility(View.GONE);
                }else {
                    AsyncProgressLoadImageTask loadImgTask = new AsyncProgressLoadImageTask(imgView, progressView);
                    loadImgTask.execute(imgUrl, String.valueOf(width), String.valueOf(height));
                }
            }
        }
    }

    /**
     * Runs the same download, decode, save and cache steps as LoadImgAsyncTask, and also reports
     * progress into a CircleProgressView through a FileDownloadStateListener.
     */
    class AsyncProgressLoadImageTask extends AsyncTask<String, Integer, Bitmap> {

        ImageView mImg;
        CircleProgressView mProgressView;

        private NumberFormat mNumFormat;
        private ISimple.FileDownloadStateListener mFileDownloadStateListener;

        public AsyncProgressLoadImageTask(ImageView imageView, CircleProgressView progressView) {
            this.mImg = imageView;
            this.mProgressView = progressView;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the formatter and
            // listener exist when the worker passes the listener to thumbPic. publishProgress then
            // delivers each value to onProgressUpdate on the UI thread.
            mNumFormat = NumberFormat.getPercentInstance();
            mFileDownloadStateListener = new ISimple.FileDownloadStateListener() {
                @Override
                public void onProgress(int progress) {
                    publishProgress(progress);
                }
            };
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap result = null;

            if (!ValidatorUtils.isEmpty(params)) {

                String url = params[0];
                byte[] data = null;
                try {
                    data = ApiAction.thumbPic(url, mFileDownloadStateListener);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                if (data != null) {

                    int width = 0;
                    int height = 0;
                    if (params.length != 1) {
                        width = Integer.parseInt(params[1]);
                        height = Integer.parseInt(params[2]);
                    }

                    if (width > 0 && height > 0) {
                        // 同步下载图片
                        result = BitmapUtils.createBitmap(data, width, height);
                    }else {
                        result = BitmapUtils.createBitmap(data);
                    }
                    String key = imageKey(url, width, height);
                    try {
                        BitmapUtils.saveImage(mImg.getContext(), FileUtils.getFileName(key), result, 50);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // 添加到缓存对象中去
                    if (url != null && result != null) {
                        cache.put(key, result);
                    }

                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The value is taken as a percentage: 45 sets the ring to 45 and the text to the
            // percent format of 0.45, for example "45%" in an English locale.
            int value = values[0].intValue();
            Log.e("AsyncProgressLoadImageTask", String.valueOf(value));
            mProgressView.setValue(value);
            mProgressView.setText(mNumFormat.format(value / 100f));
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // 将缓存显示到页面上去
            if (mImg != null && result != null) {
                mImg.setImageBitmap(result);
                mProgressView.setVisibility(View.GONE);
            }

            // Cleared after the task ends so that the listener, which refers back to this task, is
            // not kept.
            mNumFormat = null;
            mFileDownloadStateListener = null;
        }

    }

    /**
     * The memory-cache key and file name of an image: one asked for at a size is kept apart from
     * the full-size one, e.g. "a/b.png" at 70x70 is "a/b.png_70x70".
     */
    private static String imageKey(String url, int width, int height) {
        return width > 0 && height > 0 ? url + "_" + width + "x" + height : url;
    }

    /**
     * Looks up by exact key. A miss runs create() on the calling thread, which may decode a file
     * there, and null means neither memory nor disk had the image.
     */
    public Bitmap loadBitmapForCache(String imgUrl) {
        return cache.get(imgUrl);
    }

}
