/*
 * Shows a list of collections: the layout's ListView gets a CollectionAdapter, and then the
 * adapter is filled with three hard-coded CollectionData entries, of which only the second is
 * marked as playing.
 */
package com.drarono.lecargemproj;

import android.os.Bundle;
import android.widget.ListView;

import com.drarono.lecargemproj.adapter.CollectionAdapter;
import com.drarono.lecargemproj.datastructure.CollectionData;

import java.util.ArrayList;
import java.util.List;

public class FmCollectionActivity extends BaseActivity {

	private ListView mList;
	private CollectionAdapter mAdapter;
	private List<CollectionData> mCollect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fmcollection);
		findViews();
		// Must run after findViews, because initTestData hands its list to mAdapter, which is null
		// until findViews creates it.
		initTestData();
	}

	private void initTestData() {
		CollectionData one = new CollectionData();
		one.setCollectionName("日本流行音乐212期");
		one.setPlaying(false);

		CollectionData two = new CollectionData();
		two.setCollectionName("经典金曲235期");
		two.setPlaying(true);

		CollectionData three = new CollectionData();
		three.setCollectionName("最新搞笑集278期");
		three.setPlaying(false);

		mCollect = new ArrayList<CollectionData>();
		mCollect.add(one);
		mCollect.add(two);
		mCollect.add(three);
		mAdapter.setList(mCollect);
	}

	private void findViews() {
		mList = (ListView) findViewById(R.id.collection_list);
		// The adapter is built with the application context rather than the activity.
		mAdapter = new CollectionAdapter(getApplicationContext());
		mList.setAdapter(mAdapter);
	}

}
