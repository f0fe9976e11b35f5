package melnodex.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import melnodex.app.R;
import melnodex.app.activities.CommentDetailAct;
import melnodex.app.adapter.PraiseDetailAdapter;

/**
 * Like list of the dynamic shown by CommentDetailAct.
 */
public class PraiseFragment extends Fragment implements CommentDetailAct.OnDataChangedListener {

	private PraiseDetailAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.praise_fragment_layout, container, false);
		CommentDetailAct act = (CommentDetailAct) getActivity();
		adapter = new PraiseDetailAdapter(act, act.info.getLikes());
		((ListView) view.findViewById(R.id.praise_fragment_lv)).setAdapter(adapter);
		// The activity keeps one listener, so the tab shown last receives the changes.
		act.setOnDataChangedListener(this);
		return view;
	}

	@Override
	public void onDataChanged() {
		adapter.notifyDataSetChanged();
	}
}
