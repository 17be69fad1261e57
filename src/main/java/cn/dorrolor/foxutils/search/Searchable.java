/*
 * Callback a window implements to run its keyword search.
 */
package cn.dorrolor.foxutils.search;

/**
 * 该接口改变了原先关键字查找时对Activity的耦合
 * 窗口类实现该接口，在onSearching中进行过滤查找，查找条件由{@link Searcher#findResults}确定
 */
public interface Searchable {
	public void onSearching(String keyWord);
}
