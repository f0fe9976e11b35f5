/*
 * Builds one page view per URL up front, each loading its picture at 480 by 800 through
 * ImageLoaderV3 and closing the screen on tap, and hands the finished list to
 * DiscoverPagerAdapter. The indicator label is refreshed from onPageSelected and once more
 * directly after setCurrentItem, so it shows the start page even when no selection event fires.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.adapter.DiscoverPagerAdapter;
import melnodex.app.utils.ImageLoaderV3;

import java.util.ArrayList;

/**
 * Full-screen pager over the pictures named in "image_urls", opened at "image_index". A tap on a
 * picture closes it.
 */
public class ImagePagerActivity extends Activity {

	private TextView indicator;
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		String[] urls = getIntent().getStringArrayExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);
		// The "image_urls" extra is required, since its length is read without a null check; count
		// is kept as the indicator's total.
		count = urls.length;

		ArrayList<View> pages = new ArrayList<View>();
		for (String url : urls) {
			View page = getLayoutInflater().inflate(R.layout.image_detail_fragment, null);
			ImageView image = (ImageView) page.findViewById(R.id.image);
			ImageLoaderV3.form(this).DisplayImage(url, image, 480, 800, false, false);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			pages.add(page);
		}

		indicator = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new DiscoverPagerAdapter(pages));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		pager.setCurrentItem(index);
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// Positions are 0-based, so the label shows position + 1: the first of 5 pictures reads as
		// 1 of 5 through the viewpager_indicator format.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, count));
	}
}
