/*
 * Describes one discovery entry with a title, image URL, page URL and ordering number, and parses
 * a server response into a list of them. parseJsonArray reads the top-level Status and, when it is
 * 1, builds one instance per Data element through the setters. The class relies on IData's
 * no-argument constructor.
 */
package com.drarono.lecargemproj.datastructure;

import com.drarono.lecargemproj.request.IData;
import com.drarono.lecargemproj.tools.Slog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundVideoInfo extends IData<FoundVideoInfo> {

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImgeUrl() {
		return imgeUrl;
	}
	public void setImgeUrl(String imgeUrl) {
		this.imgeUrl = imgeUrl;
	}
	public String getPageUrl() {
		return pageUrl;
	}
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	public int getOrdering() {
		return ordering;
	}
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	private static final String TAG = "FoundVideoInfo";
	private String title;
	private String imgeUrl;
	private String pageUrl;
	private int ordering;

	@Override
	public List<FoundVideoInfo> parseJsonArray(JSONObject json) {
		List<FoundVideoInfo> mVideos = new ArrayList<FoundVideoInfo>();
		try {
			// A Status other than 1 returns an empty list; a missing Status throws JSONException
			// and also returns it empty.
			int mFlag = json.getInt("Status"); // status returned
			if (mFlag == 1) {
				JSONArray mScrollVideo = json.getJSONArray("Data");
				Slog.d(TAG, "json size is " + mScrollVideo.length(), new Object[0]);
				for (int i = 0; i < mScrollVideo.length(); i++) {
					JSONObject temp = (JSONObject) mScrollVideo.get(i);
					String image = temp.getString("ImageUrl");
					String page = temp.getString("PageUrl");
					String title = temp.getString("Title");
					// Ordering is stored as given; the list keeps Data order and is not sorted by
					// it. A JSONException on any element ends the loop, and the items already
					// added are still returned.
					int order = temp.getInt("Ordering");
					FoundVideoInfo pa = new FoundVideoInfo();
					pa.setImgeUrl(image);
					pa.setOrdering(order);
					pa.setPageUrl(page);
					pa.setTitle(title);
					mVideos.add(pa);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mVideos;
	}
	@Override
	public boolean dataIsArray() {
		return false;
	}
}
