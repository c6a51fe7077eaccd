/*
 * Adds page size, page index and a found type to FindRequestBaseData as package-private ints with
 * accessors; each is 0 until set and no range is checked.
 */
package com.drarono.lecargemproj.datastructure;

public class FindVideoData extends FindRequestBaseData {
	int pageSize;
	int foundType;
	int pageIndex;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getFoundType() {
		return foundType;
	}

	public void setFoundType(int foundType) {
		this.foundType = foundType;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

}
