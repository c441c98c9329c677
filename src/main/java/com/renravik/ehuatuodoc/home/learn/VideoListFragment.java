/*
 * Fills the video tab: it inflates the shared list layout, sets a VideoListAdapter built from the
 * host activity alone, and opens VideoDetailsActivity on a row tap. No position or extras are
 * passed, so every row opens the same detail screen.
 */
package com.renravik.ehuatuodoc.home.learn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renravik.ehuatuodoc.adapter.learn.VideoListAdapter;
import com.dornetia.zgxh.R;

/**
 * 专家学院详情：视频
 */
public class VideoListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view.
		View view = inflater.inflate(R.layout.listview, container, false);
		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(new VideoListAdapter(getActivity()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				startActivity(new Intent(getActivity(), VideoDetailsActivity.class));
			}
		});
		return view;
	}
}
