package melnodex.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import melnodex.app.R;

/**
 * Base of the customer detail tabs: a list with a header that holds the policy bar. The bar is
 * shown only by tabs that override showBoughtLayout. Subclasses set isViewCreated once their
 * views are ready, so notifyChange can reload them.
 */
public abstract class CusInfoBaseFragment extends BaseFragment {
	protected ListView listView;
	protected View bought_list_headview;
	protected boolean isViewCreated;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.customer_detial_info_list, container, false);
		listView = (ListView) view.findViewById(R.id.customer_list);
		View header = inflater.inflate(R.layout.customer_detial_list_header, listView, false);
		bought_list_headview = header.findViewById(R.id.bought_list_headview);
		listView.addHeaderView(header);
		showBoughtLayout(header.findViewById(R.id.layout_bought));
		return view;
	}

	/** Called with the header's policy bar, hidden until a tab shows it. */
	public void showBoughtLayout(View layout_bought) {
	}
}
