package com.obrinix.obriNix.adapter;

import android.widget.AbsListView;

/**
 * Asks for the next page when the last items come into view. Each page is asked for once: the
 * next one only after the list has grown, so an empty answer ends the loading.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	// how many items may still be below the visible ones when the next page is asked for
	private int visibleThreshold = 2;
	private int page = 0;
	// item count when the last page was asked for
	private int askedAtCount = 0;
	private boolean moreToLoad = true;

	/**
	 * Loads the given page; returns true while it is loading, false if there is no more to load.
	 */
	public abstract boolean onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (moreToLoad && totalItemCount > askedAtCount
				&& firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			page++;
			askedAtCount = totalItemCount;
			moreToLoad = onLoadMore(page, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
