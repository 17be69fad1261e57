package cn.dorrolor.foxutils.search;

/**
 * Match predicate used by the filter for each entity against the keyword.
 */
public interface Searcher<E> {
	
	/**
	 * 关键词查找时调用，可以在该方法中确认查找的条件。
	 * @see cn.dorrolor.foxutils.search.FilterableAdapter
	 * @see cn.dorrolor.foxutils.search.ContentFilter
	 * @see cn.dorrolor.foxutils.search.Searchable
	 * @param entity
	 * @param keyWord
	 * @return
	 */
	public boolean findResults(E entity, String keyWord);
}
