package melnodex.app.adapter;

import android.content.Context;

/**
 * The picture grid of ReleaseDynamicAct: PicAdapter for team pictures (not fast notes).
 */
public class ReleaseDynamicPicAdapter extends PicAdapter {

	public ReleaseDynamicPicAdapter(Context context) {
		super(context, false);
	}
}
