/*
 * Shows thumbnails for the ids passed in "thumbIds" in a Gallery, opening at "currentPos", which
 * defaults to 0. All bitmaps are loaded in one go by init and handed to a GridImageAdapter.
 */
package melnodex.app.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import melnodex.app.R;
import melnodex.app.adapter.GridImageAdapter;
import melnodex.app.utils.BitmapUtils;

import java.util.List;

public class GalleryActivity extends CustomerBaseAct {

	private Gallery gallery;
	private Bitmap currentBitmap;
	private List<Bitmap> bitmapCache;
	private int[] thumbIds;
	private int currentPos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The gallery is looked up after super.onCreate, and init then fills it.
		gallery=(Gallery) findViewById(R.id.customer_image_gallery);
		gallery.setOnItemClickListener(galleryItemClickListener);
		init();
	}
	
	private void init(){
		thumbIds=getIntent().getIntArrayExtra("thumbIds");
		currentPos=getIntent().getIntExtra("currentPos", 0);
		// Every thumbnail is loaded up front and held in bitmapCache for the adapter.
		bitmapCache=BitmapUtils.queryThumbnailListByIds(this, thumbIds);
		GridImageAdapter adapter=new GridImageAdapter(getApplication(),bitmapCache);
		gallery.setAdapter(adapter);
		gallery.setSelection(currentPos);
	}
	
	private AdapterView.OnItemClickListener galleryItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {

		}
	};
	
	
	@Override
	int getLayout() {
		return R.layout.showlargepicture_layout;
	}

	@Override
	String[] getTitles() {
		// Three title strings: empty left, "browse photos" in the middle, and empty right.
		return new String[]{"","浏览照片",""};
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	void titleRightBtnClick() {
		
	}

}
