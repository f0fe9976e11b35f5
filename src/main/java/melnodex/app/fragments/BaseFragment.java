package melnodex.app.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: notifyChange() reloads what the fragment shows.
 */
public abstract class BaseFragment extends Fragment {

	public abstract void notifyChange();

	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}
}
