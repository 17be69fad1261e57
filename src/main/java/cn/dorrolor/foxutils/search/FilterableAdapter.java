/*
 * Adapter that shows either every entity or only those a ContentFilter has matched, turning list
 * positions into indexes of getFilterEntities(). The filter is built lazily on the first getCount,
 * getFilter, filter or getPosition call once a Searcher exists. getCount then refreshes both index
 * lists, so getView relies on the lists getCount last left.
 */
package cn.dorrolor.foxutils.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.log.FLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 具有搜索功能的基本Adapter
 * 
 *
 * @param <E> 现在只支持一种类型的实体类
 */
public abstract class FilterableAdapter<E> extends BaseAdapter implements
		Filterable {

	public static final String TAG = "FoxUtils-FilterableAdapter";

	/** 传给过滤器的同步锁 */
	private Object mLock;

	/** 所有可以搜索的实体类对应的位置索引 {@link #getFilterEntities()} */
	private List<Integer> mOriginalObjects;

	/** 当前所有需要显示的实体类对应的位置索引 */
	private List<Integer> mObjects = new ArrayList<Integer>();

	private ContentFilter<E> contentFilter;

	private Searcher<E> mSearcher;

	/**
	 * 空构造函数，不过滤任何结果
	 */
	public FilterableAdapter() {
	}

	/**
	 * 初始化Filter，创建不需要过滤的实体类索引
	 */
	public FilterableAdapter(Searcher<E> searcher) {
		mSearcher = searcher;
	}

	private void ensureFilterable() {
		if (contentFilter == null && mSearcher != null) {
			initFilterable(mSearcher);
		}
	}

	/**
	 * getFilterEntities() must return an ArrayList here because of the cast. The identity index
	 * list 0..n-1 is built only if none exists yet.
	 */
	protected void initFilterable(Searcher<E> searcher) {
		if (contentFilter == null) {
			List<E> filterableEntities = getFilterEntities();
			contentFilter = new ContentFilter<E>(this, mLock,
					(ArrayList<E>) filterableEntities, mObjects, -1);
			contentFilter.setSearcher(searcher);
			if (CollectionUtils.isEmpty(mOriginalObjects)) {
				mOriginalObjects = new ArrayList<Integer>();
				for (int i = 0; i < filterableEntities.size(); i++) {
					mOriginalObjects.add(i);
				}
			}
		}
	}

	/**
	 * 返回实体类对应的列表项
	 * 
	 * @param index
	 *            实体类的位置索引{@link #getFilterEntities()}
	 * @param position
	 *            实际列表项的位置
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public abstract View getFilterableView(int index, int position,
			View convertView, ViewGroup parent);
	
	public boolean isAlwaysSearching() {
		return false;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// An empty found list means no filtering is active, so the position maps through the
		// identity list. For example, found [2, 5] with position 1 gives entity index 5.
		int index;
		if (CollectionUtils.isEmpty(mObjects)) {
			index = mOriginalObjects.get(position);
		} else {
			index = mObjects.get(position);
		}
		return getFilterableView(index, position, convertView, parent);
	}

	@Override
	public final int getCount() {
		// Needs the filter already built, either from a Searcher passed to the constructor or from
		// a subclass call to initFilterable.
		ensureFilterable();
		// Only a change in size is detected: growing from 3 to 5 entities rebuilds the identity
		// list as 0..4.
		if (getFilterEntities().size() != mOriginalObjects.size()) {
			FLog.d(TAG, "数据集发生了变化");
			mOriginalObjects.clear();
			for (int i = 0; i < getFilterEntities().size(); i++) {
				mOriginalObjects.add(i);
			}
		}
		mObjects = contentFilter.getObjectsBeFound();
		// When isAlwaysSearching() is true, an empty match list gives a count of 0 instead of
		// every entity.
		int count = CollectionUtils.isEmpty(mObjects) && !isAlwaysSearching() ? mOriginalObjects.size()
				: mObjects.size();
		return count;
	}

	/**
	 * 返回需要将{@link #getFilterableView(int, int, View, ViewGroup)}显示在列表上的实体类对象
	 * 
	 * @return
	 */
	public abstract List<E> getFilterEntities();

	@Override
	public final Filter getFilter() {
		ensureFilterable();
		return this.contentFilter;
	}

	public final void filter(String keyWord) {
		ensureFilterable();
		contentFilter.filter(keyWord);
	}

	public final int getPosition(int position) {
		ensureFilterable();
		mObjects = contentFilter.getObjectsBeFound();
		int index = 0;
		if (CollectionUtils.isEmpty(mObjects) && !isAlwaysSearching()) {
			index = mOriginalObjects.get(position);
		} else {
			index = mObjects.get(position);
		}
		return index;
	}
}
