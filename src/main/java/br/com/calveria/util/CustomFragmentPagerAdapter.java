package br.com.calveria.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter whose pages are fragments kept in the FragmentManager. A page fragment that
 * already exists (for example one restored by the FragmentManager) is reused and passed to
 * intializeFragmentData so the subclass can give it its data again.
 */
public abstract class CustomFragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager fragmentManager;
	private FragmentTransaction transacao = null;

	public CustomFragmentPagerAdapter(FragmentManager fm) {
		this.fragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	public void intializeFragmentData(Fragment f, int listPosition) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (transacao == null) {
			transacao = fragmentManager.beginTransaction();
		}
		String tag = "pagina:" + container.getId() + ":" + position;
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			transacao.attach(fragment);
			intializeFragmentData(fragment, position);
		} else {
			fragment = getItem(position);
			transacao.add(container.getId(), fragment, tag);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transacao == null) {
			transacao = fragmentManager.beginTransaction();
		}
		transacao.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transacao != null) {
			transacao.commitNowAllowingStateLoss();
			transacao = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
