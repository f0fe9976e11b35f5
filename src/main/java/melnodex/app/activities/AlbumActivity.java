/*
 * Photo picker that lists every image AlbumHelper finds in a grid and lets the user pick up to a
 * limit or take a new photo. Picks go into the local result list, which starts as a copy of the
 * shared Bimp.tempSelectBitmap. Finish copies result back into that shared list and returns
 * RESULT_OK, while the back button clears it. The adapter reports each toggle to the listener set
 * in initListener, where a negative position stands for the camera tile; a capture ends in
 * onActivityResult.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import melnodex.app.R;
import melnodex.app.adapter.AlbumGridViewAdapter;
import melnodex.app.bean.ImageItem;
import melnodex.app.utils.AlbumHelper;
import melnodex.app.utils.Bimp;
import melnodex.app.utils.ImageBucket;
import melnodex.app.utils.OSSHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends Activity {
	// 显示手机里的所有图片的列表控件
	private GridView gridView;
	private Intent intent;
	// 当手机里没有图片时，提示用户没有图片的控件
	private TextView tv;
	// 返回按钮
	private ImageButton back;

	// 完成按钮
	private Button okButton;
	private ArrayList<ImageItem> dataList;
	private AlbumGridViewAdapter gridImageAdapter;
	// 辅助类，用来获取手机里的所有图片
	private AlbumHelper helper;
	public static Bitmap bitmap;
	public static List<ImageBucket> contentList;

	/**
	 * Selection limit. It defaults to 9 and is replaced in onCreate only by a positive
	 * REQUEST_PIC_NUM extra, so a missing extra or 0 keeps 9.
	 */
	private int REQUEST_PIC_NUM = 9;
	/**
	 * Absolute path of the file handed to the camera; onActivityResult reads it to find the
	 * captured photo.
	 */
	private String takePhotoPath;

	/**
	 * Working copy of the selection; the shared list changes only when Finish is tapped.
	 */
	public ArrayList<ImageItem> result;
	public static final String REQUEST_STRING = "REQUEST_PIC_NUM";

	private ToggleButton curToggle;
	private Button curChoose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_album);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.plugin_camera_no_pictures);

		int temp = getIntent().getIntExtra(REQUEST_STRING, 0);
		if (temp > 0) {
			REQUEST_PIC_NUM = getIntent().getIntExtra(REQUEST_STRING, 0);
		}

		init();
		initListener();

	}

	// 初始化，给一些对象赋值
	private void init() {

		result = new ArrayList<ImageItem>();
		result.addAll(Bimp.tempSelectBitmap);

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		contentList = helper.getImagesBucketList(true);
		dataList = new ArrayList<ImageItem>();
		// Flattens every bucket's images into one list, so grid positions index dataList directly.
		for (int i = 0; i < contentList.size(); i++) {

			dataList.addAll(contentList.get(i).imageList);
		}

		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new BackListener());
		intent = getIntent();
		intent.getExtras();

		gridView = (GridView) findViewById(R.id.myGrid);
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				Bimp.tempSelectBitmap, result);
		gridView.setAdapter(gridImageAdapter);
		tv = (TextView) findViewById(R.id.myText);
		gridView.setEmptyView(tv);

		okButton = (Button) findViewById(R.id.finish);

	}

	private class BackListener implements View.OnClickListener {// 返回按钮监听器

		public void onClick(View v) {
			Bimp.tempSelectBitmap.clear();
			finish();
		}

	}

	private class AlbumSendListener implements View.OnClickListener {// 完成按钮的监听
		public void onClick(View v) {
			Bimp.tempSelectBitmap.clear();
			Bimp.tempSelectBitmap.addAll(result);
			setResult(RESULT_OK);
			finish();
		}

	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	private void initListener() {

		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

					public void onItemClick(final ToggleButton toggleButton,
							int position, boolean isChecked, Button chooseBt) {
						if (position < 0) {
							// 负的位置表示拍照入口
							toggleButton.setChecked(false);
							// The camera entry checks the shared list rather than result, so with
							// a limit of 9 and nine images already in Bimp.tempSelectBitmap the
							// camera is refused.
							if (Bimp.tempSelectBitmap.size() == REQUEST_PIC_NUM) {
								Toast.makeText(AlbumActivity.this,
										"最多选择" + REQUEST_PIC_NUM + "张图片",
										Toast.LENGTH_SHORT).show();

							} else {
								Intent camera = new
								Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								File f = new
								File(OSSHelper.getV3StoreDir());
								if(!f.exists()){
								f.mkdir();
								}
								// A fresh empty file with a random name replaces any file of that
								// name, and its Uri goes in as EXTRA_OUTPUT so the camera writes
								// into it. If the file cannot be created, the tap does nothing.
								File file = new
								File(OSSHelper.getV3StoreDir()+OSSHelper.getRandomPicName());
								if(file.exists()){
								file.delete();
								}
								try {
								file.createNewFile();
								} catch (IOException e) {
								return;
								}
								takePhotoPath=file.getAbsolutePath();
								camera.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file));
								startActivityForResult(camera, 1);
							}
						} else {

							if (isChecked) {

								if (dataList.get(position).getImagePath() == null) {
									Toast.makeText(getApplicationContext(),
											"无法选择该图片", Toast.LENGTH_SHORT)
											.show();

								} else {

									// Single-pick mode swaps instead of refusing. With a limit of
									// 1 and result holding A, tapping B unchecks A's remembered
									// toggle and hides its button, then drops A before B is
									// inserted. With a larger limit, a full result resets the
									// tapped toggle and shows a toast.
									if (result.size() >= REQUEST_PIC_NUM
											&& REQUEST_PIC_NUM == 1) {
										if (curToggle != null) {
											curToggle.setChecked(false);
										}
										if (curChoose != null) {
											curChoose.setVisibility(View.GONE);
										}
										result.remove(result.size() - 1);
									} else if (result.size() >= REQUEST_PIC_NUM) {
										toggleButton.setChecked(false);
										chooseBt.setVisibility(View.GONE);
										Toast.makeText(AlbumActivity.this,
												"最多选择" + REQUEST_PIC_NUM + "张图片",
												Toast.LENGTH_SHORT).show();
										return;
									}
									// New picks go to the front, and the tapped toggle and button
									// are remembered for the next single-pick swap.
									result.add(0, dataList.get(position));
									chooseBt.setVisibility(View.VISIBLE);
									curToggle = toggleButton;
									curChoose = chooseBt;
								}
							} else {

								// Removes the first entry in result that equals this grid item.
								result.remove(dataList.get(position));
								chooseBt.setVisibility(View.GONE);
							}
							gridImageAdapter.notifyDataSetChanged();

						}
					}
				});
		okButton.setOnClickListener(new AlbumSendListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing to do unless the camera was launched from this screen.
		if (TextUtils.isEmpty(takePhotoPath)) {
			return;
		}
		File file = new File(takePhotoPath);
		if (file.exists()) {
			// On success the photo goes to the front of the shared list and the picker closes with
			// RESULT_OK. On cancel the empty file is deleted and the picker closes with no result.
			// If the file is gone, the screen stays open.
			if (resultCode == RESULT_OK) {
				ImageItem item = new ImageItem();
				item.setImagePath(takePhotoPath);
				Bimp.tempSelectBitmap.add(0, item);
				setResult(RESULT_OK);
				finish();
			} else {
				file.delete();
				finish();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes without clearing the shared list, and returning false leaves the event
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

}
