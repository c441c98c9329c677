/*
 * Fills the chat tab by putting a ChatListAdapter, built from the host activity alone, into the
 * list_chat ListView of the fragments layout, with no click handling.
 */
package com.renravik.ehuatuodoc.home.learn;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renravik.ehuatuodoc.adapter.learn.ChatListAdapter;
import com.dornetia.zgxh.R;

/**
 * 专家学院详情：闲聊
 */
public class ChatFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Unlike the sibling tabs this uses its own layout, so the list id is list_chat, not list.
		View view = inflater.inflate(R.layout.fragments, container, false);
		ListView listView = (ListView) view.findViewById(R.id.list_chat);
		listView.setAdapter(new ChatListAdapter(getActivity()));
		return view;
	}
}
