package com.drarono.lecargemproj.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the video plaza's tab fragments; each names its page.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Each tab returns its own page name; the base gives none.
	 */
	public abstract String getPageName();
}
