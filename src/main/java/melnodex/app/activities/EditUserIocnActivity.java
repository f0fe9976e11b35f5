/*
 * Crops a user avatar. The image at the "IMG_PATH" extra is decoded, downsampled to the screen
 * size, and placed in a ClipImageLayout. The right title button clips it, saves it through
 * UserIconHelper, and returns the saved path under "IMAGE_PATH".
 */
package melnodex.app.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import melnodex.app.R;
import melnodex.app.utils.UserIconHelper;
import melnodex.app.widgets.ClipImageLayout;

public class EditUserIocnActivity extends CustomerBaseAct {

	private ClipImageLayout clipImageLayout;

	@Override
	protected void initUi() {
		super.initUi();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		clipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		// The padding is derived from the screen width minus 200 pixels; a 1080-pixel-wide screen
		// passes 880.
		clipImageLayout.setHorizontalPadding(metrics.widthPixels - 200);
		String path = getIntent().getStringExtra("IMG_PATH");
		Bitmap bitmap = UserIconHelper.decodeSampledBitmapFromFile(path, metrics.widthPixels, metrics.heightPixels);
		clipImageLayout.setImage(bitmap);
	}

	@Override
	int getLayout() {
		return R.layout.clip_image_layout;
	}

	@Override
	String[] getTitles() {
		Resources res = getResources();
		// Three title strings: an empty left title, "edit photo" in the middle, and "save" on the
		// right.
		return new String[] { "", res.getString(R.string.edit_photo), res.getString(R.string.save) };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	void titleRightBtnClick() {
		Bitmap bitmap = clipImageLayout.clip();
		// The caller reads the saved file's path from the "IMAGE_PATH" extra.
		String path = UserIconHelper.savePic(bitmap, this);
		Intent intent = new Intent();
		intent.putExtra("IMAGE_PATH", path);
		setResult(0, intent);
		finish();
	}

};
