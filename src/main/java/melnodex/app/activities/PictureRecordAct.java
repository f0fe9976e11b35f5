/*
 * Shows a grid of picture thumbnails found through BitmapUtils, each decoded at 100 by 100.
 * Tapping one opens GalleryActivity at the tapped position with the whole id array. thumbIds and
 * bitmaps are filled in the same loop, so index i in both matches grid position i.
 */
package melnodex.app.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import melnodex.app.R;
import melnodex.app.adapter.GridImageAdapter;
import melnodex.app.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureRecordAct extends CustomerBaseAct {
	List<Bitmap> bitmaps;
	private GridView photoView;
	private GridImageAdapter imageAdapter;
	private Cursor cursor;
	private int[] thumbIds;

	/**
	 * Passes every thumbnail id together with the tapped position, so the gallery gets the full
	 * list along with where to start.
	 */
	private AdapterView.OnItemClickListener photoClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(PictureRecordAct.this, GalleryActivity.class);
			intent.putExtra("thumbIds", thumbIds);
			intent.putExtra("currentPos", position);
			startActivity(intent);
		}
	};

	@Override
	protected void initUi() {
		super.initUi();
		photoView = (GridView) findViewById(R.id.customer_view_photos);
		showThumbnails();
	}

	private void showThumbnails() {
		cursor = BitmapUtils.queryThumbnails(this);
		// With an empty result, no adapter or click listener is set, so the grid stays blank.
		if (cursor.moveToFirst()) {
			thumbIds = new int[cursor.getCount()];
			bitmaps = new ArrayList<Bitmap>();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String currPath = cursor.getString(cursor
						.getColumnIndexOrThrow("_data"));
				thumbIds[i] = cursor.getInt(cursor
						.getColumnIndexOrThrow("_id"));
				// Decodes a reduced copy for the grid cell rather than the full image, passing 100
				// and 100 as the size.
				Bitmap b = BitmapUtils.decodeBitmap(currPath, 100, 100);
				bitmaps.add(b);
			}
			imageAdapter = new GridImageAdapter(PictureRecordAct.this, bitmaps);
			photoView.setAdapter(imageAdapter);
			photoView.setOnItemClickListener(photoClickListener);

		}
	}

	@Override
	int getLayout() {
		return R.layout.customer_picture_record_layout;
	}

	@Override
	String[] getTitles() {
		return new String[] { "", getString(R.string.customer_picture_record),
				"" };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	void titleRightBtnClick() {
	}

}
