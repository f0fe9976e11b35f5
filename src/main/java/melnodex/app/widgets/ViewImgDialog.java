/*
 * Full-screen dialog that pages through images in a ViewPager, taken either from local ImageItem
 * paths or from an array of image sources. Both showImg variants call show() first, so onCreate
 * has run and init has bound the adapter to viewContainter. They then stretch the window, rebuild
 * the pages and jump to the requested page. The adapter reads its pages from viewContainter, so
 * every change to that list is followed by notifyDataSetChanged. Tapping a loaded image closes the
 * dialog.
 */
package melnodex.app.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import melnodex.app.R;
import melnodex.app.activities.ReleaseDynamicAct.ShowImgDialog;
import melnodex.app.adapter.DiscoverPagerAdapter;
import melnodex.app.bean.ImageItem;
import melnodex.app.utils.ImageLoaderV3;

import java.util.ArrayList;
import java.util.List;

public class ViewImgDialog extends Dialog implements ShowImgDialog {

	private ExtendedViewPager viewPager;
	private DiscoverPagerAdapter adapter;
	private ArrayList<View> viewContainter;
	private List<ImageItem> items;
	private Context context;
	/**
	 * Passed through to DisplayLargeImage for every array-based page.
	 */
	private boolean isFastRecord;

	public ViewImgDialog(Context context, boolean isFastRecord) {
		super(context);
		this.context = context;
		this.isFastRecord = isFastRecord;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_img_dialog);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		init();
	}

	private void init() {
		viewPager = (ExtendedViewPager) findViewById(R.id.view_img_dlg_viewpager);
		viewContainter = new ArrayList<View>();
		adapter = new DiscoverPagerAdapter(viewContainter);
		viewPager.setAdapter(adapter);
	}

	/**
	 * 产生图片视图
	 */
	private void generateView(List<ImageItem> imgItems) {
		// Null or empty input returns early without clearing, leaving whatever pages were shown
		// before.
		if (imgItems == null || imgItems.size() == 0) {
			return;
		}
		items = imgItems;
		// 先保证size和viewpager中的一致，防止加载不出来
		viewContainter.clear();
		// Each placeholder page shows the default loading icon; an item whose imagePath is null
		// keeps this page.
		for (@SuppressWarnings("unused")
		ImageItem item : imgItems) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.discover_img_tab, null);
			TouchImageView img = (TouchImageView) view
					.findViewById(R.id.discover_img_tab_iv);
			img.setImageResource(R.drawable.default_icon_load);
			viewContainter.add(view);
		}
		adapter.notifyDataSetChanged();
		// The second pass builds a fresh page per item and swaps it in at the same index with set,
		// so positions stay aligned. For three items where the second has no path, pages 0 and 2
		// are replaced and page 1 stays the placeholder.
		for (int i = 0; i < imgItems.size(); i++) {

			View view = LayoutInflater.from(context).inflate(
					R.layout.discover_img_tab, null);
			TouchImageView img = (TouchImageView) view
					.findViewById(R.id.discover_img_tab_iv);
			img.setTag(i);// 防止图片错乱
			if (imgItems.get(i).imagePath != null) {
				ImageLoaderV3.form(context).DisplayLocalImg(
						imgItems.get(i).imagePath, img, 480, 800);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				viewContainter.set(i, view);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void generateView(String[] imgItems) {
		if (imgItems == null || imgItems.length == 0) {
			return;
		}
		// There is no placeholder pass here: pages are appended in array order, and the adapter is
		// notified after each one.
		viewContainter.clear();
		for (String img : imgItems) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.discover_img_tab, null);
			TouchImageView imgView = (TouchImageView) view
					.findViewById(R.id.discover_img_tab_iv);
			ImageLoaderV3.form(context).DisplayLargeImage(img, imgView,isFastRecord);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			viewContainter.add(view);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void showImg(String[] imgs, int index) {
		// show() comes first because the first showing runs onCreate, which creates viewPager and
		// the adapter that generateView and setCurrentItem use.
		show();
		Window window = getWindow();
		// Removing the decor padding and setting both dimensions to FILL_PARENT makes the dialog
		// cover the screen.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(lp);
		generateView(imgs);
		// The pages must exist before the current item is set, so the index is applied after
		// generateView.
		viewPager.setCurrentItem(index);
	}

	@Override
	public void showImg(List<ImageItem> imgItems, int index) {
		// Uses the same order as the array variant: show, resize, build pages, then select the
		// index.
		show();
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(lp);
		generateView(imgItems);
		viewPager.setCurrentItem(index);
	}

}
