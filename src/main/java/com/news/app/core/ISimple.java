/*
 * Groups small callback interfaces: pager adapters delegate fragment creation and report lifecycle
 * steps, a list is told which row to select, a download reports progress, and a news item is
 * opened with a context.
 */
package com.news.app.core;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.news.app.entity.News;

public interface ISimple {

    /** FragmentPagerAdapter 委托返回Fragment 接口 */
    public interface FragmentPagerState<T> {
        public T getInstance(int position);
    }

    /* FragmentStatePagerAdapter 委托生命周期回调*/
    public interface FragmentPagerStateAdapterLifeCycleListener {
        void hasGetItem(int position, Fragment fragment);
        void finishUpdated(ViewGroup container);
    }

    /**
     * Its methods are empty, so a listener can extend it and override only the callback it needs.
     */
    public class SimpleFragmentPagerStateAdapterLifeCycleListener implements FragmentPagerStateAdapterLifeCycleListener {

        @Override
        public void hasGetItem(int position, Fragment fragment) {
        }

        @Override
        public void finishUpdated(ViewGroup container) {

        }

    }

    public interface ListViewSelectionState {
        public void setSelection(final int position);
    }

    /**
     * AsyncProgressLoadImageTask in CacheModule shows each value on its progress ring as a
     * percentage.
     */
    public interface FileDownloadStateListener {
        public void onProgress(final int value);
    }

    public interface NewsItemOnViewerListener {
        public void onViewer(Context context, News news);
    }

}
