/*
 * Keeps two kinds of cache for the app: serialized objects stored as private files with an age
 * check, and images fetched by URL. An image is looked up first in a process-wide map of soft
 * bitmap references, then in a file named from the URL, and otherwise downloaded on an AsyncTask
 * that may scale it, saves it and adds it to the map. Both image paths show a fallback image or a
 * progress view first, then set the final bitmap on the ImageView on the UI thread. The optional
 * load listener is called on memory and network hits but not on file hits. It also reports and
 * clears the total contents of the files, cache and external cache directories.
 */
package com.solsarix.base.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.news.app.core.ISimple;
import com.solsarix.base.utils.BitmapUtils;
import com.solsarix.base.utils.FileUtils;
import com.solsarix.base.utils.HttpClientUtils;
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
import java.lang.ref.SoftReference;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * cache 管理类
 *
 */
public class CacheModule {

    /**
     * Shared by every instance and both load tasks, so it is synchronized: the tasks put from
     * their worker threads while the UI thread reads. Soft references let the collector reclaim
     * bitmaps under memory pressure, so a key can still be present after its bitmap is gone.
     */
    private static Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    /**
     * Default age limit for isCacheDataFailure: 24*60*60*1000 = 86,400,000 ms, which fits in int
     * arithmetic before widening to long.
     */
    private static final long CACHE_TIME = 24 * 60 * 60 * 1000;// 缓存失效时间

    /**
     * Optional callback for this instance, null until setImageLoadListener is called; running
     * tasks read it when they finish, not when they start.
     */
    private OnImageLoadListener imageLoadListener;

    /**
     * Used to resolve private file paths, resources and directories, and to open the object files.
     */
    private Context context;

    @Inject
    public CacheModule(Context context) {
        this.context = context;
    }

    /**
     * 判断缓存数据是否可读
     *
     * @param cachefile
     * @return
     */
    public boolean isReadDataCache(String cachefile) {
        // True only when the file exists and deserializes; as a side effect, readObject deletes a
        // file whose stored class no longer matches (InvalidClassException), so a later call
        // returns false quickly.
        return readObject(cachefile) != null;
    }

    /**
     * 判断缓存是否存在
     *
     * @param cachefile
     * @return
     */
    private boolean isExistDataCache(String cachefile) {
        boolean exist = false;
        // getFileStreamPath resolves the name inside the app's private files directory, the same
        // place openFileOutput and openFileInput use.
        File data = context.getFileStreamPath(cachefile);
        if (data.exists()) {
            exist = true;
        }
        return exist;
    }

    /**
     * 判断缓存是否失效<br>
     * 默认失效时间,24小时
     *
     * @param cachefile
     * @return
     */
    public boolean isCacheDataFailure(String cachefile) {
        // Delegates with the 24-hour default.
        return isCacheDataFailure(cachefile, CACHE_TIME);
    }

    /**
     * 判断缓存是否失效
     *
     * @param cachefile
     * @param storeCacheTime
     * @return
     */
    public boolean isCacheDataFailure(String cachefile, long storeCacheTime) {
        boolean failure = false;
        File data = context.getFileStreamPath(cachefile);
        // A missing file also counts as stale, so true means the caller should refetch; with the
        // default, an age of 90,000,000 ms (25 hours) gives true, while exactly 86,400,000 ms
        // gives false because the test is strict.
        if (data.exists() && (System.currentTimeMillis() - data.lastModified()) > storeCacheTime) {
            failure = true;
        } else if (!data.exists()) {
            failure = true;
        }
        return failure;
    }

    /**
     * 清除app缓存
     */
    public boolean clearAppCache() {
        boolean cleared = false;
        try {
            // Each WebView database is removed together with its SQLite -shm and -wal side files;
            // deleteDatabase returns false for an absent name.
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webview.db-shm");
            context.deleteDatabase("webview.db-wal");
            context.deleteDatabase("webviewCache.db");
            context.deleteDatabase("webviewCache.db-shm");
            context.deleteDatabase("webviewCache.db-wal");
            // 清除数据缓存
            clearCacheFolder(context.getFilesDir(), System.currentTimeMillis());
            // Each folder is passed the time at its own call, so every file modified before that
            // moment is removed.
            clearCacheFolder(context.getCacheDir(), System.currentTimeMillis());
            // getExternalCacheDir can return null when external storage is unavailable;
            // clearCacheFolder skips a null dir.
            clearCacheFolder(context.getExternalCacheDir(), System.currentTimeMillis());
            // Reached only if nothing above threw; the counts of deleted files are discarded, so
            // true does not mean every file was removed.
            cleared = true;
        } catch (Exception e) {
        }
        return cleared;
    }

    /**
     * 清除缓存目录
     *
     * @param dir     目录
     * @param curTime 当前系统时间
     * @return
     */
    private int clearCacheFolder(File dir, long curTime) {
        int deletedFiles = 0;
        // listFiles returns null on an I/O error, so it is checked before iterating.
        if (dir != null && dir.isDirectory() && dir.listFiles() != null) {
            for (File child : dir.listFiles()) {
                // Recursing first empties a directory so its own delete below can succeed;
                // File.delete fails on a non-empty directory, so one that keeps any child
                // survives.
                if (child.isDirectory()) {
                    deletedFiles += clearCacheFolder(child, curTime);
                }
                // Only entries modified strictly before curTime are deleted, and each successful
                // delete, file or directory, adds one to the count.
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
     * 获取缓存大小
     *
     * @return
     */
    public String getCacheSize() {
        long fileSize = 0;
        File filesDir = context.getFilesDir();
        File cacheDir = context.getCacheDir();
        File externalDir = context.getExternalCacheDir();

        // Sums the same three directories that clearAppCache empties, then formats the byte total
        // as text via FileUtils.
        fileSize += FileUtils.getDirSize(filesDir);
        fileSize += FileUtils.getDirSize(cacheDir);
        fileSize += FileUtils.getDirSize(externalDir);
        return FileUtils.formatFileSize(fileSize);
    }


    /**
     * 保存对象
     *
     * @param ser
     * @param file
     */
    public boolean saveObject(Serializable ser, String file) {
        boolean saved = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing file of the same name in the private files
            // directory, where readObject and isCacheDataFailure look for it.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            // Set only after the write and flush succeed; errors while closing are ignored and do
            // not change the result.
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // oos is null when its header could not be written; fos is closed either way.
                if (oos != null) oos.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
            }
        }
        return saved;
    }

    /**
     * 读取对象
     *
     * @param file
     * @return
     */
    public Serializable readObject(String file) {
        Serializable ser = null;
        // Checking existence first makes an absent file return null without opening a stream.
        if (isExistDataCache(file)) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = context.openFileInput(file);
                ois = new ObjectInputStream(fis);
                // Any failure returns null; a truncated or corrupt stream keeps the file, while
                // InvalidClassException, raised when the stored class no longer matches, deletes
                // it below.
                ser = (Serializable) ois.readObject();
            } catch (FileNotFoundException e) {
            } catch (Exception e) {
                e.printStackTrace();
                // 反序列化失败 - 删除缓存文件
                if (e instanceof InvalidClassException) {
                    File data = context.getFileStreamPath(file);
                    data.delete();
                }
            } finally {
                try {
                    // ois is null when the file is empty or cut short; fis is closed either way.
                    if (ois != null) ois.close();
                    if (fis != null) fis.close();
                } catch (Exception e) {
                }
            }
        }
        return ser;
    }

    /**
     * 数据缓存
     *
     * @param file
     * @return
     */
    public boolean deleteObject(String file) {
        // Starts true so an absent file counts as deleted; false only means an existing file could
        // not be removed.
        boolean flag = true;
        if (isExistDataCache(file)) {
            File data = context.getFileStreamPath(file);
            flag = data.delete();
        }
        return flag;
    }

    /**
     * 读取网络图片,但有默认图片
     *
     * @param url
     * @param imgView
     * @param resId
     */
    public void loadBitmap(String url, ImageView imgView, int resId) {
        // The resource is decoded on the calling thread at every call; sizes of 0 make the
        // download keep the image's own size.
        loadBitmap(url, imgView, BitmapFactory.decodeResource(context.getResources(), resId), 0, 0);
    }

    /**
     * 读取网络图片,但有默认图片
     *
     * @param url
     * @param imgView
     * @param defBitmap
     */
    public void loadBitmap(String url, ImageView imgView, Bitmap defBitmap) {
        loadBitmap(url, imgView, defBitmap, 0, 0);
    }

    /**
     * 读取网络图片
     *
     * @param imgUrl     网络图片地址
     * @param imgView    图片显示于的控件
     * @param defBitmap  默认图片
     * @param dpWidth    图片显示所占的dp宽度
     * @param dpHeight   图片显示所占的dp高度
     */
    public void loadBitmap(String imgUrl, ImageView imgView, Bitmap defBitmap, int dpWidth, int dpHeight) {
        // 判断是否有图片地址
        if (ValidatorUtils.isEmpty(imgUrl)) {
            // With an empty URL only the default is shown; nothing is looked up, fetched or
            // cached.
            imgView.setImageBitmap(defBitmap);
        } else {
            // 检查缓存是否有图片
            Bitmap bitmap = loadBitmapForCache(imgUrl);
            if (bitmap != null) {
                // 缓存中有图片
                if (imageLoadListener != null) {
                    imageLoadListener.onLoaded(bitmap);
                }
                // On a memory hit the listener receives the bitmap before it is set on the view.
                imgView.setImageBitmap(bitmap);
            } else {
                // 设置默认图片
                imgView.setImageBitmap(defBitmap);
                // 起个别名
                String fileName = FileUtils.getFileName(imgUrl);

                // [应用缓存目录/图片名]文件是否存在
                String filePath = context.getFilesDir() + File.separator + fileName;

                // The file is looked up in the files directory under the name
                // FileUtils.getFileName derives from the URL, the same name the load tasks pass to
                // BitmapUtils.saveImage.
                File file = new File(filePath);
                if (file.exists()) {
                    // 缓存文件存在
                    Bitmap fileBitmap = BitmapUtils.getBitmap(context, fileName);
                    // A file hit is decoded on the calling thread without the requested size, is
                    // not added to the memory map and does not call the listener.
                    imgView.setImageBitmap(fileBitmap);
                } else {
                    // 缓存文件不存在,新建线程从网络获取图片
                    LoadImgAsyncTask task = new LoadImgAsyncTask(imgView);
                    // The size travels as strings in the varargs and is parsed back in
                    // doInBackground, for example 80 and 60 become {url, "80", "60"}; the default
                    // image stays until onPostExecute replaces it on success.
                    task.execute(new String[]{imgUrl, String.valueOf(dpWidth), String.valueOf(dpHeight)});
                }
            }
        }
    }

    /**
     * @param imgUrl          网络图片地址
     * @param imgView         图片显示于的控件
     * @param progressView    要显示的图片加载进度条
     */
    public void loadImageInProgress(String imgUrl, ImageView imgView, CircleProgressView progressView) {
        // Sizes of 0 make the downloaded image keep its own size.
        loadImageInProgress(imgUrl, imgView, progressView, 0, 0);
    }

    /**
     * 加载图片
     *
     * @param imgUrl
     * @param imgView
     * @param progressView
     * @param dpWidth
     * @param dpHeight
     */
    public void loadImageInProgress(String imgUrl, ImageView imgView, CircleProgressView progressView, int dpWidth, int dpHeight) {
        // 判断是否有图片地址
        if (!ValidatorUtils.isEmpty(imgUrl)) {
            // 检查缓存是否有图片
            Bitmap bitmap = loadBitmapForCache(imgUrl);
            // Reached only for a non-empty URL; with an empty one the method changes nothing, so
            // the progress view stays as the caller left it.
            if (bitmap != null) {
                // 缓存中有图片
                if (imageLoadListener != null) {
                    imageLoadListener.onLoaded(bitmap);
                }
                imgView.setImageBitmap(bitmap);
                progressView.setVisibility(View.GONE);
            } else {
                // 起个别名
                String fileName = FileUtils.getFileName(imgUrl);

                // [应用缓存目录/图片名]文件是否存在
                String filePath = context.getFilesDir() + File.separator + fileName;

                File file = new File(filePath);
                if (file.exists()) {
                    // 缓存文件存在
                    Bitmap fileBitmap = BitmapUtils.getBitmap(context, fileName);
                    imgView.setImageBitmap(fileBitmap);
                    progressView.setVisibility(View.GONE);
                } else {
                    // 缓存文件不存在,新建线程从网络获取图片
                    AsyncProgressLoadImageTask task = new AsyncProgressLoadImageTask(imgView, progressView);
                    // The progress view stays visible while the task reports progress and is
                    // hidden only when a bitmap arrives; after a failed download it remains shown.
                    task.execute(new String[]{imgUrl, String.valueOf(dpWidth), String.valueOf(dpHeight)});
                }
            }
        }
    }

    /**
     * 从缓存中获取bitmap
     *
     * @param imgUrl
     * @return
     */
    public Bitmap loadBitmapForCache(String imgUrl) {
        Bitmap bitmap = null;
        // Two separate calls on the synchronized map; a key whose soft reference was cleared by
        // the collector yields null here, so the caller falls back to the file or the network.
        if (cache.containsKey(imgUrl)) {
            bitmap = cache.get(imgUrl).get();
        }
        return bitmap;
    }

    /**
     * 异步加载图片(显示进度)
     */
    class AsyncProgressLoadImageTask extends AsyncTask<String, Integer, Bitmap> {
        ImageView mImg; // 显示图片的view
        CircleProgressView mProgressView; // 显示加载进度的进度条
        /**
         * Both fields are created in onPreExecute on the UI thread and cleared in onPostExecute,
         * so they exist only while the task runs.
         */
        private NumberFormat mNumFormat;
        private ISimple.FileDownloadStateListener mFileDownloadStateListener;

        public AsyncProgressLoadImageTask(ImageView img, CircleProgressView progressView) {
            mImg = img;
            mProgressView = progressView;
        }

        @Override
        protected void onPreExecute() {
            // Percent format multiplies by 100, so the progress value is divided by 100 before
            // formatting: 42 becomes 0.42 and shows as 42%.
            mNumFormat = NumberFormat.getPercentInstance();
            // The download helper calls this from the worker thread; publishProgress hands each
            // value to onProgressUpdate on the UI thread.
            mFileDownloadStateListener = new ISimple.FileDownloadStateListener() {
                @Override
                public void onProgress(int progress) {
                    publishProgress(progress);
                }
            };
        }

        @Override
        protected Bitmap doInBackground(String... param) {
            Bitmap bitmap = null;
            if (!ValidatorUtils.isEmpty(param)) {
                String imgUrl = param[0];
                byte[] bytes = null;
                try {
                    // A failed download leaves bytes null, so the task returns null and nothing is
                    // saved or cached.
                    bytes = HttpClientUtils.image(imgUrl, mFileDownloadStateListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bytes != null) {
                    // With a single parameter the image is decoded without being saved or cached;
                    // both callers pass three.
                    if (param.length == 1) {
                        bitmap = BitmapUtils.createBitmap(bytes);
                    } else {
                        // 转换bitmap比例
                        int width = Integer.parseInt(param[1]);
                        int height = Integer.parseInt(param[2]);
                        // A non-positive width or height decodes at the image's own size; for
                        // example 0 and 0 take the else branch.
                        if (width > 0 && height > 0) {
                            bitmap = BitmapUtils.createBitmap(bytes, width, height);
                        } else {
                            bitmap = BitmapUtils.createBitmap(bytes);
                        }

                        // 保存文件到应用缓存目录
                        try {
                            // A failed save is only logged; the bitmap is still cached and
                            // returned.
                            BitmapUtils.saveImage(mImg.getContext(), FileUtils.getFileName(imgUrl), bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Keyed by the full URL, as loadBitmapForCache looks it up; this put runs
                        // on the worker thread.
                        cache.put(imgUrl, new SoftReference<Bitmap>(bitmap));
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Treated as a percentage: the value goes to the circle as is and to the text divided
            // by 100, so 75 shows as 75%.
            int progress = values[0];
            Log.e("AsyncProgressLoadImageTask", String.valueOf(progress));
            mProgressView.setValue(progress);
            mProgressView.setText(mNumFormat.format(progress / 100f));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // On a null bitmap the image and the progress view are left as they are.
            if (mImg != null && bitmap != null) {
                if (imageLoadListener != null) {
                    imageLoadListener.onLoaded(bitmap);
                }
                mImg.setImageBitmap(bitmap);
                mProgressView.setVisibility(View.GONE);
            }
            mNumFormat = null;
            mFileDownloadStateListener = null;
        }
    }

    /**
     * 异步加载图片
     */
    class LoadImgAsyncTask extends AsyncTask<String, Integer, Bitmap> {
        ImageView mImg; // 显示图片的view

        public LoadImgAsyncTask(ImageView img) {
            mImg = img;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            if (!ValidatorUtils.isEmpty(params)) {
                String imgUrl = params[0];
                byte[] bytes = null;
                try {
                    // No progress listener is passed, so this task never publishes progress.
                    bytes = HttpClientUtils.image(imgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bytes != null) {
                    // Same decode, save and cache rules as the progress task, keyed by the full
                    // URL.
                    if (params.length == 1) {
                        bitmap = BitmapUtils.createBitmap(bytes);
                    } else {
                        // 转换bitmap比例
                        int width = Integer.parseInt(params[1]);
                        int height = Integer.parseInt(params[2]);
                        if (width > 0 && height > 0) {
                            bitmap = BitmapUtils.createBitmap(bytes, width, height);
                        } else {
                            bitmap = BitmapUtils.createBitmap(bytes);
                        }

                        // 保存文件到应用缓存目录
                        try {
                            BitmapUtils.saveImage(mImg.getContext(), FileUtils.getFileName(imgUrl), bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        cache.put(imgUrl, new SoftReference<Bitmap>(bitmap));
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Integer... value) {
            super.onProgressUpdate(value);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // On failure the default image set by loadBitmap stays in place.
            if (mImg != null && bitmap != null) {
                if (imageLoadListener != null) {
                    imageLoadListener.onLoaded(bitmap);
                }
                mImg.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Called on the UI thread with the bitmap that is about to be shown.
     */
    public interface OnImageLoadListener {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * Replaces any earlier listener, including for tasks already running, since they read this
     * field when they finish.
     */
    public void setImageLoadListener(OnImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }
}
