// Stand-in for the Wearable Support Library's FragmentGridPagerAdapter, on support-library
// fragments: each page is a fragment put into the pager by the given FragmentManager.
package android.support.wearable.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public abstract class FragmentGridPagerAdapter extends GridPagerAdapter {

	private final FragmentManager fragmentManager;

	public FragmentGridPagerAdapter(FragmentManager fm) {
		this.fragmentManager = fm;
	}

	public abstract Fragment getFragment(int row, int column);

	@Override
	void showPage(GridViewPager pager, int row, int column) {
		// Unlike the library, neighbouring pages are never kept.
		fragmentManager.beginTransaction().replace(pager.getId(), getFragment(row, column))
				.commitAllowingStateLoss();
	}
}
