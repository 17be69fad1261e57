package cn.dorrolor.foxutils.search;

import android.widget.BaseAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the positions of the entities that the {@link Searcher} accepts for a keyword and
 * refreshes the adapter with them.
 *
 * @param <E> the entity type
 */
public class ContentFilter<E> extends Filter {

	private BaseAdapter adapter;
	private ArrayList<E> entities;
	private List<Integer> objectsBeFound;
	/** At most this many positions are kept; -1 keeps all. */
	private int maxCount;
	private Searcher<E> searcher;

	public ContentFilter(BaseAdapter adapter, Object lock, ArrayList<E> entities,
			List<Integer> objectsBeFound, int maxCount) {
		this.adapter = adapter;
		this.entities = entities;
		this.objectsBeFound = objectsBeFound;
		this.maxCount = maxCount;
	}

	public void setSearcher(Searcher<E> searcher) {
		this.searcher = searcher;
	}

	public List<Integer> getObjectsBeFound() {
		return objectsBeFound;
	}

	/**
	 * Runs on the Filter's worker thread. The found positions index into entities as it stands
	 * while this runs.
	 */
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		String keyWord = constraint == null ? "" : constraint.toString();
		List<Integer> found = new ArrayList<Integer>();
		// Stops early once maxCount positions are found, so a maxCount of 0 finds none.
		for (int i = 0; i < entities.size() && (maxCount < 0 || found.size() < maxCount); i++) {
			// searcher must be set before the first filter call.
			if (searcher.findResults(entities.get(i), keyWord)) {
				found.add(i);
			}
		}
		FilterResults results = new FilterResults();
		results.values = found;
		results.count = found.size();
		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// This replaces the list rather than filling it, so callers must re-read getObjectsBeFound
		// after each refresh instead of keeping the old reference.
		objectsBeFound = (List<Integer>) results.values;
		adapter.notifyDataSetChanged();
	}
}
