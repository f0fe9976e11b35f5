/*
 * Screen for creating or editing one customer's communication record (a follow-up note). initUi
 * binds the views and initData fills them, either from a new note seeded with the current
 * customer's status or from AppContext.note, whose comma-separated photo paths are decoded into
 * thumbnails by a background task. The status and type pickers, the gallery and the camera report
 * back through onActivityResult by request code. Each new image is prepended to both imgs and
 * bitmaps, so one index refers to the same picture for viewing and for deleting. Saving starts the
 * image upload, posts the fields to an add or edit endpoint, and closes the screen without waiting
 * for replies.
 */
package melnodex.app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.adapter.GridImageAdapter;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.CustomerNoteBean;
import melnodex.app.bean.CustomerNoteImageBean;
import melnodex.app.utils.BitmapUtils;
import melnodex.app.utils.DateHelper;
import melnodex.app.utils.DateTimePicker;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.NotesImageHelper;
import melnodex.app.utils.UserIconHelper;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.GalleryFlow;
import melnodex.app.widgets.ResizeLayout;
import melnodex.app.widgets.TimePickerWindow;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is also the listener for the title bar's save prompt (Oclick), for the row clicks
 * and for taps and long presses on gallery items.
 */
public class CustomerEditCommunicate extends CustomerBaseAct implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,ExtAlertDialog.IExtDlgClick {
	/**
	 * Request codes for the gallery pick and the camera. They must differ from 1 (status list) and
	 * 2 (type list), which onActivityResult also checks.
	 */
	private static final int GETPICTURE = 11;
	private static final int TAKEPICTURE = 10;
	private final String TAG = CustomerEditCommunicate.class.getSimpleName();
	private TextView dateTxt;
	private View dateBtn;
	private View statusBtn;
	private View nextBtn;
	private View typeBtn;
	private View selectBoughtPeriodBtn;
	private TextView statusTxt;
	private TextView nextTxt;
	private TextView typeTxt;
	private TextView boughtPeriodTxt;

	// 声明所有的EditView
	private EditText communicateEdt;
	private EditText boughtTypeEdt;
	private EditText boughtMoneyEdt;
	private ImageView camera;
	private GalleryFlow pictureGallery;
	/**
	 * Thumbnails shown by the gallery adapter, kept parallel to imgs: index i shows imgs.get(i),
	 * and both viewing and deleting rely on this.
	 */
	private List<Bitmap> bitmaps;
	GridImageAdapter adapter;

	private CustomerBean customer;
	/**
	 * Zero-based index into Consts.STATUS, taken from the stored 1-based status minus one; a
	 * negative value means no entry, and the screen then shows "新客户".
	 */
	private int status = 0;
	private String period = "";
	/**
	 * The note being edited: a fresh bean, or the same object as AppContext.note, so edits here
	 * change that shared note directly.
	 */
	CustomerNoteBean item = null;
	private String date;

	/**
	 * Image records holding relative paths like "customer_notes_image/<name>"; on save they are
	 * joined with commas into the "photos" parameter.
	 */
	private ArrayList<CustomerNoteImageBean> imgs = new ArrayList<CustomerNoteImageBean>();
	/**
	 * An AsyncTask can run only once, and initData starts it at most once, only when the note
	 * already has photos.
	 */
	ImageAsyn mAsyn = new ImageAsyn(this);
	/**
	 * True when the screen opened with no note in AppContext; the back button then asks whether to
	 * save.
	 */
	boolean isNewNote = false;

	// 隐藏图片
	private LinearLayout ll_root, ll_gallery;
	private ResizeLayout ll_rootview;

	@Override
	int getLayout() {
		return R.layout.customer_communicate_act;
	}

	@Override
	protected void initUi() {
		customer = AppContext.curCustomer;
		super.initUi();
		ll_rootview = (ResizeLayout) findViewById(R.id.ll_rootview);
		dateBtn = findViewById(R.id.customer_communicate_date_layout);
		statusBtn = findViewById(R.id.customer_communicate_status_layout);
		nextBtn = findViewById(R.id.customer_communicate_next__layout);
		typeBtn = findViewById(R.id.customer_comminicate_type_layout);
		dateTxt = (TextView) findViewById(R.id.customer_communicate_date_txt);
		// Today's date is the default; initData overwrites it with the stored create time when an
		// existing note is edited.
		dateTxt.setText(DateHelper.getCurrentDate());
		statusTxt = (TextView) findViewById(R.id.customer_communicate_status_txt);
		nextTxt = (TextView) findViewById(R.id.customer_communicate_next_txt);
		typeTxt = (TextView) findViewById(R.id.customer_communicate_type_txt);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		communicateEdt = (EditText) findViewById(R.id.customer_communicate_edt);
		boughtTypeEdt = (EditText) findViewById(R.id.bought_type_edt);
		boughtMoneyEdt = (EditText) findViewById(R.id.bought_pc);
		boughtPeriodTxt = (TextView) findViewById(R.id.bought_period_txt);
		selectBoughtPeriodBtn = findViewById(R.id.bought_period_layout);
		camera = (ImageView) findViewById(R.id.customer_communicate_camera);
		// A LinkedList makes the add(0, ...) prepends cheap; this same list is handed to the
		// adapter below.
		bitmaps = new LinkedList<Bitmap>();
		// 设置图片不隐藏
		ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
		ll_gallery.setVisibility(View.VISIBLE);		
		pictureGallery = (GalleryFlow) findViewById(R.id.customer_communicate_gallery);
		adapter = new GridImageAdapter(this, bitmaps);
		pictureGallery.setAdapter(adapter);
		ll_root.requestFocus();
		// initData needs every view found above, and listen is called after it.
		initData();
		listen();
	}

	private void listen() {
		ll_rootview.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// 高度改变
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});

		dateBtn.setOnClickListener(this);
		statusBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		typeBtn.setOnClickListener(this);
		selectBoughtPeriodBtn.setOnClickListener(this);
		camera.setOnClickListener(this);
		pictureGallery.setOnItemClickListener(this);
		pictureGallery.setOnItemLongClickListener(this);
		// 显示键盘 隐藏图片
		communicateEdt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the note field hides the gallery and opens the keyboard before the
				// cursor is placed.
				ll_gallery.setVisibility(View.GONE);
				showKeyboard(communicateEdt);

				if (v.getId() == R.id.customer_communicate_edt) {

					EditText view = (EditText) v;
					Layout layout = view.getLayout();
					float x = event.getX() + v.getScrollX(); // 得到相对于EditBox的坐标的位置
					float y = event.getY() + v.getScrollY();

					int lines = communicateEdt.getLineCount();
					int paddingTop = communicateEdt.getPaddingTop();
					float txtHeight = communicateEdt.getTextSize();
					int onclicked = 0;
					for (int i = 0; i < lines; i++) {
						if (y >= paddingTop + i * txtHeight
								&& y <= paddingTop + (i + 1) * txtHeight) {
							onclicked = i;
							continue;
						}
					}
					// Character offset nearest to x on that line. An offset of 0 leaves the
					// selection where showKeyboard put it, at 0.
					int hoffset = layout.getOffsetForHorizontal(onclicked, x);
					if (hoffset > 0) {
						float spaceNum = layout.getLineMax(onclicked); // 得到最后一个位置横坐标
						// A tap past the line's widest point puts the cursor at hoffset; otherwise
						// the cursor goes one character earlier.
						if (x > spaceNum) {
							// 如果点击的位置的横坐标是在最后一个 字符的后面的
							((EditText) v).setSelection(hoffset);
						} else
							((EditText) v).setSelection(hoffset - 1); // -1保证光标不会一直显示在最后的。
					}
					// Returning true consumes the touch, so the EditText's own cursor placement
					// does not run after this one.
					return true; // 强制目标对象的程序不再执行。

				} else {
					return true;
				}
			}
		});
	}

	private void initData() {
		if (AppContext.note == null) {
			// 新建一个edit
			isNewNote = true;
			item = new CustomerNoteBean();
			// 设置初始状态
			status = Integer.valueOf(customer.getStatus())-1;
			if (status >= 0) {
				statusTxt.setText(Consts.STATUS[status]);
			} else {
				statusTxt.setText("新客户");
			}
			item.setStatus(customer.getStatus());
			// New notes default to type "1", the first entry of COMMUNICATE_TYPE.
			item.setType("1");
			int type = Integer.valueOf(item.getType());
			if (type - 1 >= 0) {
				typeTxt.setText(Consts.COMMUNICATE_TYPE[type - 1]);
			}
		} else {
			// 编辑一个item
			item = AppContext.note;

			// 加载图片
			imgs = new ArrayList<CustomerNoteImageBean>();
			// photos is a comma-separated list of relative paths, and each one becomes an image
			// record; a null or empty string gives no images and no background load.
			String photoStr = item.getPhotos();
			if (!TextUtils.isEmpty(photoStr)) {
				String[] photos = photoStr.split(",");
				for (String string : photos) {
					CustomerNoteImageBean bean = new CustomerNoteImageBean();
					bean.setImage(string);
					imgs.add(bean);
				}
			}
			if (!imgs.isEmpty()) {
				// image转换为bitmap
				mAsyn.execute(new ArrayList<CustomerNoteImageBean>(imgs));
			}

			dateTxt.setText(item.getCreate_time());
			// This local shadows the field, so on the edit path the field keeps its initial 0.
			int status = Integer
					.valueOf(item.getStatus())-1;
			if (status >= 0) {
				statusTxt.setText(Consts.STATUS[status]);
			} else {
				statusTxt.setText("新客户");
			}
			nextTxt.setText(item.getNext_time());
			int noteType = Integer
					.valueOf(item.getType()) - 1;
			if (noteType >= 0) {
				typeTxt.setText(Consts.COMMUNICATE_TYPE[noteType]);
			}
			communicateEdt.setText(item.getNotes());
			if (status == 6) {
				Integer.valueOf(item
						.getBought_id());
			}
		}
	}

	/**
	 * Only logs: what 1 reports an upload result (arg1 == 1 for success), and what 101 reports
	 * that parsing finished.
	 */
	private static class CustomerEditCommunicateHandler extends Handler {
		private WeakReference<CustomerEditCommunicate> weakActivity;

		public CustomerEditCommunicateHandler(CustomerEditCommunicate activity) {
			weakActivity = new WeakReference<CustomerEditCommunicate>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (msg.arg1 == 1) {
					Log.v("11", "--图片上传成功--");
				} else {
					Log.v("11", "--图片上传失败--");
				}
				break;
			case 101:
				Log.i("11", "图片解析完成");
				break;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * True only when the focused view is an EditText and the touch lies outside its window
	 * rectangle; the comparisons are strict, so a touch exactly on an edge counts as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			return !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		}
		return false;
	}

	@Override
	String[] getTitles() {
		Resources res = getResources();
		return new String[] { res.getString(R.string.back),
				res.getString(R.string.communicate_record),
				res.getString(R.string.save) };
	}

	@Override
	void titleLeftBtnClick() {
		// Only new notes prompt; this activity receives the answer in Oclick.
		if (isNewNote) {
			ExtAlertDialog.showSureDlg(this, R.string.tip,
					R.string.save_or_not, this);
		} else {
			finish();
		}
	}
	
	@Override
	public void Oclick(int result){
		if(result == 1){
			titleRightBtnClick();
		}
		if(result == 0){
			finish();
		}
	}

	@Override
	void titleRightBtnClick() {
		// 需要保存
		/**
		 * 添加图片上传
		 * */
		// 先上传图片
		NotesImageHelper.upLoadAndSaveNoteImages(imgs, this, new Handler() {
			public void handleMessage(Message msg) {
				Log.d(TAG, "uploadImg:" + msg.what + "---" + msg.arg1);
			};
		});
		// 再保存跟进信息
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("status",item.getStatus()));
		String nextTimeStr = nextTxt
				.getText().toString().trim();
		if (!TextUtils.isEmpty(nextTimeStr)) {
			params.add(new BasicNameValuePair("next_time", nextTimeStr));
		}
		params.add(new BasicNameValuePair("create_time",dateTxt.getText()
				.toString().trim()));
		// The type code is recovered from the displayed label, not from item; getTyep returns null
		// when the text matches no label.
		params.add(new BasicNameValuePair("type", getTyep(typeTxt.getText()
				.toString().trim())));
		params.add(new BasicNameValuePair("notes", communicateEdt.getText()
				.toString().trim()));
		StringBuilder builder = new StringBuilder();
		// Example: images a and b join to "a,b"; with no images an empty "photos" value is still
		// sent.
		for (int i=0;i<imgs.size();i++) {
			if (i == imgs.size() - 1) {
				builder.append(imgs.get(i).getImage());
			} else {
				builder.append(imgs.get(i).getImage() + ",");
			}
		}
		params.add(new BasicNameValuePair("photos", builder
				.toString()));

		// An existing note adds its id as recordid and calls editRecord; otherwise addRecord is
		// called with the current customer id and user id.
		if (AppContext.note != null) {
			// 编辑
			String recordid = AppContext.note.getId();
			Log.d("editRecord","status:"+item.getStatus()+"next_time:"+nextTxt.getText()
					.toString()+"create_time:"+dateTxt.getText()
					.toString()+"type"+typeTxt.getText().toString()+"notes"+communicateEdt.getText()
					.toString()+"recordid"+recordid);
			params.add(new BasicNameValuePair("recordid",recordid));
			// 发送请求
			NetworkInterfaceUtils.sendRequest("Record/editRecord",
					params, new Handler() {
						public void handleMessage(Message msg) {
							String result = (String) msg.obj;
							Log.d("CustomerEditCommunicate", result);
						};
					});
		} else {
			// 新建
			params.add(new BasicNameValuePair("customerid", AppContext.curCustomer.getId()));
			params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
			// 发送请求
			NetworkInterfaceUtils.sendRequest("Record/addRecord",
					params, new Handler() {
						public void handleMessage(Message msg) {
							String result = (String) msg.obj;
							Log.d("CustomerEditCommunicate", result);
						};
					});
		}
		finish();
	}

	/**
	 * Maps a label back to its 1-based code, for example the label at index 2 gives "3".
	 */
	private String getTyep(String trim) {
		for (int i = 0; i < Consts.COMMUNICATE_TYPE.length; i++) {
			if (Consts.COMMUNICATE_TYPE[i].equals(trim)) {
				return (i + 1) + "";
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// Built up front but used only by the status and type cases, which open
		// CustomerSrcSelLstAct with a title, the entries and an optional preselected index.
		Intent intent = new Intent(this, CustomerSrcSelLstAct.class);
		switch (v.getId()) {
		case R.id.customer_communicate_date_layout:
			// A stored create time is reformatted by getNoteTime for the picker; otherwise the
			// picker starts at today.
			if (item.getCreate_time() != null) {
				date = DateHelper.getNoteTime(item.getCreate_time());
			} else {
				date = DateHelper.getCurrentDate();
			}
			DateTimePicker.setDate(this, date, false,
					new DateTimePicker.CusDateCallback() {
						@Override
						public void getTime(String time) {
						}

						@Override
						public void getDate(String date) {
							// The field shows slashes, while item keeps the picker's string
							// unchanged.
							dateTxt.setText(date.replace("-", "/"));
							item.setCreate_time(date);
						}
					});
			break;
		case R.id.customer_communicate_status_layout:
			intent.putExtra("SELECT_TITLE", R.string.communicate_status);
			intent.putExtra("LIST_SRC", Consts.STATUS);
			// Preselects only a real status; for status "0" the list opens with no index.
			int tmp = Integer.valueOf(item.getStatus()) - 1;
			if (tmp >= 0) {
				intent.putExtra("SELECT_INDEX", tmp);
			}
			startActivityForResult(intent, 1);

			break;
		case R.id.customer_communicate_next__layout:
			DateTimePicker.setDate(this, "", true,
					new DateTimePicker.CusDateCallback() {
						@Override
						public void getTime(String time) {
						}

						@Override
						public void getDate(String date) {
							item.setNext_time(date);
							// The next time is shown with "-", the reverse of the date field; this
							// text is what save later sends as next_time.
							nextTxt.setText(date.replace("/", "-"));
						}
					});
			break;
		case R.id.customer_comminicate_type_layout:
			intent.putExtra("SELECT_TITLE", R.string.communicate_type);
			intent.putExtra("LIST_SRC", Consts.COMMUNICATE_TYPE);
			intent.putExtra("SELECT_INDEX",
					Integer.valueOf(item.getType()) - 1);
			startActivityForResult(intent, 2);
			break;
		case R.id.bought_period_layout:
			TimePickerWindow p = new TimePickerWindow(this,
					new TimePickerWindow.DissmissListen() {
						@Override
						public void dissMiss(int value) {
							// The chosen month count is kept as text and shown with a "个月" suffix.
							period = String.valueOf(value);
							boughtPeriodTxt.setText(period + "个月");
						}
					});
			p.showPop(boughtPeriodTxt);
			break;
		case R.id.customer_communicate_camera:
			showPhotoDialog();
			BitmapUtils.deleFristFileImage(getApplicationContext());
			break;
		default:
			break;
		}
	}

	// 弹出对话框：图库和相机选择图片
	private void showPhotoDialog() {
		// 调用系统API
		new AlertDialog.Builder(this)
				.setTitle("选择图片")
				.setItems(
						new String[] { "拍照",
								"相册" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which matches the item order: 0 is the camera, 1 is the gallery.
								switch (which) {
								// 相机
								case 0:
									getpicFromCapture();
									break;
								// 图库
								case 1:
									getPicFromContent();
									break;
								}
							}
						})
				// 取消按钮
				.setNegativeButton(
						"取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 关闭对话框
								dialog.dismiss();
							}
						}).show();
	}

	/*
	 * 打开相册并选择照片
	 */
	protected void getPicFromContent() {
		try {
			// Before launching, reserves a new name: mPhotoPath is the relative path stored in
			// img, and mPhotoFile is the absolute target under the external cache dir. img is
			// added to imgs only when a result arrives, so cancelling leaves the list unchanged.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			String imgName = NotesImageHelper.generatePicName();
			mPhotoPath = "customer_notes_image/" + imgName;
			Log.v("11", "-----mphotopath-----" + mPhotoPath);
			mPhotoFile = new File(getExternalCacheDir()+"/customer_notes_image");
			if (!mPhotoFile.exists()) {
				mPhotoFile.mkdirs();
			}
			// A failed mkdirs is only logged, and the launch still goes ahead.
			if (!mPhotoFile.exists()) {
				Log.v("11", "mPhotoFile文件创建失败:");
			}
			mPhotoFile = new File(mPhotoFile, imgName);
			img = new CustomerNoteImageBean();
			img.setImage(mPhotoPath);
			img.setCustomer_notes_id(item.getId());
			// 采用ForResult打开
			startActivityForResult(intent, GETPICTURE);

		} catch (Exception e) {
			Log.i("11", "getImageByPhotograph-error" + e.getMessage());
		}
	}

	/*
	 * 打开相机
	 */
	protected void getpicFromCapture() {
		try {
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			String imgName = NotesImageHelper.generatePicName();
			mPhotoPath = "customer_notes_image/" + imgName;
			Log.v("11", "-----mphotopath-----" + mPhotoPath);
			mPhotoFile = new File(getExternalCacheDir()+"/customer_notes_image");
			if (!mPhotoFile.exists()) {
				mPhotoFile.mkdirs();
			}
			if (!mPhotoFile.exists()) {
				Log.v("11", "mPhotoFile文件创建失败:");
			}
			mPhotoFile = new File(mPhotoFile, imgName);
			// The camera writes the full image to mPhotoFile. With this extra, camera apps often
			// return null data, which is why onActivityResult handles TAKEPICTURE in both
			// branches.
			intent2.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mPhotoFile));
			img = new CustomerNoteImageBean();
			img.setImage(mPhotoPath);
			img.setCustomer_notes_id(item.getId());
			startActivityForResult(intent2, TAKEPICTURE);
		} catch (Exception e) {
			Log.i("11", "getImageByPhotograph-error" + e.getMessage());
		}
	}

	/**
	 * Sets the selection to 0 before showing the keyboard; the touch listener may then move the
	 * cursor to the tapped spot.
	 */
	private void showKeyboard(EditText edit) {
		edit.requestFocus();
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.setSelection(0);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		edit.getText();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SELECT_RESULT is the zero-based index from the list screen, and stored codes are that
		// index plus one. Example: picking the sixth status (index 5) stores "6" and opens the
		// insurance prompt. A null Intent defaults nothing, so cancelled list pickers change
		// nothing.
		int temp = 0;
		if (data != null) {
			temp = data.getIntExtra("SELECT_RESULT", 0);
			if (requestCode == 2) {
				item.setType(String.valueOf(temp + 1));
				int tmp = Integer.valueOf(item.getType()) - 1;
				if (tmp >= 0) {
					typeTxt.setText(Consts.COMMUNICATE_TYPE[tmp]);
				}
			} else if (requestCode == 1) {
				// 设置index +1
				temp = temp + 1;
				item.setStatus(String.valueOf(temp));
				int tmp = Integer.valueOf(item.getStatus()) - 1;
				if (tmp >= 0) {
					statusTxt.setText(Consts.STATUS[tmp]);
				}
				if (temp == 6) {
					// 如果选择成交
					showInputBoughtDialog();
				}
			}else if (requestCode == GETPICTURE) {
				// 选择了图片之后  显示图片
				 displayPic(data);
			} else if (requestCode == TAKEPICTURE) {
				 // Even with non-null data, the camera image is read from mPhotoFile.
				 displayPic();
			}
		}else{
			// 用户 拍照
			if (requestCode == TAKEPICTURE) {
				 // With null data only the camera is handled; displayPic checks that the file
				 // exists, so a cancelled capture adds nothing.
				 displayPic();
			}
		}
	}

	/**
	 * Only answer 1 opens BoughtAddAct; any other answer just dismisses.
	 */
	private void showInputBoughtDialog() {
		// 提示
		ExtAlertDialog.showSureDlg(
				this,
				"",
				"你是否需要为该客户添加一条投保记录？", "", new ExtAlertDialog.IExtDlgClick() {
					
					@Override
					public void Oclick(int result) {
						switch (result) {
							// 填详细资料
							case 1:
								startActivity(BoughtAddAct.class);
								break;
						} 
					}
				});
	}

	
	/**
	 * Set by the most recent gallery or camera launch and read by displayPic, so each result
	 * applies to the latest launch.
	 */
	String mPhotoPath;
	File mPhotoFile;
	private CustomerNoteImageBean img;
	
 
	/**
	 * Decodes a small copy of the captured file (size arguments 100, 100) and prepends the record
	 * and the bitmap at index 0, keeping both lists aligned with the newest first.
	 */
	private void displayPic() {
		if (mPhotoFile.exists()) {
			// 添加图片
			BitmapUtils.getRightPic(mPhotoFile);
			Bitmap bitmap = null;
			bitmap = BitmapUtils
					.decodeBitmap(
							BitmapUtils
									.getSmallImagePath(
											getApplicationContext(),mPhotoPath),
							100, 100);
			imgs.add(0, img);
			bitmaps.add(0, bitmap);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 拿到一张图片之后，显示
	 * */
	private void displayPic(Intent data) {
		// The thumbnail is decoded from the picked file's own absolute path, while mPhotoFile is
		// passed to getRightPic; unlike the camera path, there is no existence check here.
		Uri photoUri = data.getData();
		getContentResolver();
		BitmapUtils.getRightPic(photoUri, mPhotoFile, this);
		String absolutePath = UserIconHelper.getAbsolutePath(
				photoUri,this);
		Log.i("path", "file" + absolutePath);
		Bitmap bitmap = null;
		bitmap = BitmapUtils.decodeBitmap(absolutePath, 100, 100);
		imgs.add(0, img);
		bitmaps.add(0, bitmap);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The paths follow imgs order, so position points to the tapped picture because bitmaps
		// and imgs share indices.
		String[] urls = new String[imgs.size()];
		// 转换为字符串数组
		for(int i = 0;i<imgs.size();i++){
			urls[i] = imgs.get(i).getImage();
		}
		imageBrower(position, urls);
	}

	private void imageBrower(int position, String[] urls) {
		// ImagePagerActivity receives every path plus the start index.
		Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * 将图片转换为位图
	 */
	public class ImageAsyn extends
			AsyncTask<ArrayList<CustomerNoteImageBean>, Void, Void> {
		private WeakReference<CustomerEditCommunicate> weakActivity;
		private final List<Bitmap> loaded = new ArrayList<Bitmap>();

		public ImageAsyn(CustomerEditCommunicate activity) {
			weakActivity = new WeakReference<CustomerEditCommunicate>(activity);
		}

		@Override
		protected Void doInBackground(ArrayList<CustomerNoteImageBean>... params) {
			for (CustomerNoteImageBean c : params[0]) {
				NotesImageHelper.downLoadPic(c.getImage(), weakActivity.get());
				Bitmap bitmap = BitmapUtils
						.decodeBitmap(
								BitmapUtils
										.getSmallImagePath(
												getApplicationContext(),
												c.getImage()), 100, 100);
				// Bitmaps are appended in the order of imgs, so positions line up with imgs once
				// loading completes. This runs on the background thread, and bitmaps and the
				// adapter are only touched in onPostExecute.
				loaded.add(bitmap);
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground; if the task was cancelled, onCancelled runs
		 * instead and nothing is appended.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			bitmaps.addAll(loaded);
			adapter.notifyDataSetChanged();
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the background thread and stops onPostExecute from touching a
		// destroyed screen.
		if (mAsyn != null && mAsyn.getStatus() != AsyncTask.Status.FINISHED) {
			mAsyn.cancel(true);
		}
	}

	/**
	 * arg1 values for MSG_RESIZE messages sent from the resize listener.
	 */
	private static final int SMALLER = 2;
	private static final int BIGGER = 1;
	private static final int MSG_RESIZE = 1;
	/**
	 * Created while the activity is constructed on the main thread, so its handleMessage runs on
	 * the UI thread.
	 */
	private InputHandler mHandler = new InputHandler();

	class InputHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == BIGGER) {
					ll_gallery.setVisibility(View.VISIBLE);
				} else {
					ll_gallery.setVisibility(View.GONE);
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	public void updateIcon() {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

			ExtAlertDialog.showSureDlg(this, R.string.delete, R.string.is_delete_image, new ExtAlertDialog.IExtDlgClick() {
					
					@Override
					public void Oclick(int result) {
						if (result == 1) {
							// 1. 删除图片数据项
							final String image = imgs.get(position).getImage();
							if (!TextUtils.isEmpty(image)) {
								// 网络删除一张图片
								NotesImageHelper.deleteIcon(image, new Handler(){
									public void handleMessage(android.os.Message msg) {
										Log.d("CustomerEditCommunicate", "deleteICON:"+msg.what+"---"+msg.arg1);
										// 本地删除一张图片
										File file = new File(getExternalCacheDir(),image);
										if (file.exists()) {
											file.delete();
										}
									};
								});							
								imgs.remove(position);
							}
							// 2. 删除展示的图片
							bitmaps.remove(position);
							adapter.notifyDataSetChanged();
						}
					}
					
				});
			
		return false;
	}
}
