package melnodex.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import melnodex.app.R;
import melnodex.app.activities.CommentDetailAct;
import melnodex.app.adapter.CommentDetailAdapter;
import melnodex.app.bean.CommentBean;

/**
 * Comment list of the dynamic shown by CommentDetailAct. Tapping a comment starts a reply to it.
 */
public class CommentFragment extends Fragment implements CommentDetailAct.OnDataChangedListener,
		AdapterView.OnItemClickListener {

	private CommentDetailAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.comment_fragment_layout, container, false);
		CommentDetailAct act = (CommentDetailAct) getActivity();
		ListView lv = (ListView) view.findViewById(R.id.comment_fragment_lv);
		adapter = new CommentDetailAdapter(act, act.info.getComments());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// The activity keeps one listener, so the tab shown last receives the changes.
		act.setOnDataChangedListener(this);
		return view;
	}

	@Override
	public void onDataChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((CommentDetailAct) getActivity()).onRecomment((CommentBean) parent.getItemAtPosition(position));
	}
}
