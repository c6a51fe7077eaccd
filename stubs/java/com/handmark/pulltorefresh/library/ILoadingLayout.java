/*
 * Stand-in for handmark's pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * registry serves: the texts of a loading indicator (header or footer of the list).
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setPullLabel(CharSequence label);

	void setRefreshingLabel(CharSequence label);

	void setLastUpdatedLabel(CharSequence label);
}
