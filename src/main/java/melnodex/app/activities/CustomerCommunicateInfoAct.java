/*
 * Detail screen for AppContext.curCustomer: it shows profile fields derived from the stored data,
 * lists the customer's communication notes fetched from "Record/getRecords", and offers calling,
 * messaging, note editing and deletion. It also replaces the customer's picture: the user picks
 * camera or gallery, the image lands in a file under the external cache dir, NotesImageHelper
 * uploads it, and MyHandler then saves the new head_url through editCustomer. mPhotoFile and
 * fileName must be set before the camera or gallery launch and are saved across recreation so the
 * result can find them. isPicUpload and dlg link onActivityResult, onResume and MyHandler so a
 * progress dialog is shown while the upload runs.
 */
package melnodex.app.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;
import melnodex.app.adapter.CustomerNotesAdapter;
import melnodex.app.bean.CustomerBean;
import melnodex.app.bean.CustomerNoteBean;
import melnodex.app.utils.AstrologyUtils;
import melnodex.app.utils.BitmapUtils;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.NotesImageHelper;
import melnodex.app.utils.ShareUtils;
import melnodex.app.utils.SystemHelper;
import melnodex.app.widgets.ExtAlertDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerCommunicateInfoAct extends SecondBaseAct implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private TextView nameTxt;
	private TextView positionTxt;
	private TextView ageTxt;
	private ImageView showPic;
	private TextView zodiacTxt;
	private View infoBtn;
	private ListView listView;
	private TextView constellationTxt;
	private TextView sexStatus;
	private CustomerNotesAdapter adapter;
	private List<CustomerNoteBean> notes;
	private ImageView cusPic;
	private View addNote;
	/**
	 * curStatus equals INIT while a fresh load is pending; the first response then clears the old
	 * notes before adding.
	 */
	private final int INIT = 1;
	/**
	 * Advanced by the note responses and never reset or sent with the request.
	 */
	private int curPage = 0;
	private int curStatus = INIT;
	private View phoneBnt;
	private View msgBtn;
	private final String TAG = "CustomerCommunicateInfoAct";
	private boolean isPicUpload=false;
	private Dialog dlg=null;
	
	@Override
	int getLayout() {
		return R.layout.customer_detail_layout;
	}

	@Override
	protected void initUi() {
		// Starts downloading the customer's picture in the background before the views are looked
		// up; the task holds the activity weakly.
		new ImageAsyn(this).execute(AppContext.curCustomer);
		super.initUi();
		nameTxt = (TextView) findViewById(R.id.customer_name);
		positionTxt = (TextView) findViewById(R.id.customer_position);
		ageTxt = (TextView) findViewById(R.id.customer_age);
		zodiacTxt = (TextView) findViewById(R.id.customer_shuxiang);
		constellationTxt = (TextView) findViewById(R.id.customer_xinzuo);
		sexStatus = (TextView) findViewById(R.id.customer_sex);
		cusPic = (ImageView) findViewById(R.id.customer_business_card);
		showPic = (ImageView) findViewById(R.id.customer_show_picture);
		infoBtn = findViewById(R.id.customer_info);
		listView = (ListView) findViewById(R.id.customer_list);
		notes = new ArrayList<CustomerNoteBean>();
		adapter = new CustomerNotesAdapter(this, notes);
		listView.setAdapter(adapter);
		addNote = findViewById(R.id.add_note);
		phoneBnt = findViewById(R.id.contact_phone);
		msgBtn = findViewById(R.id.contact_msg);
		// initData needs the views found above, so it must follow the findViewById calls.
		initData();
		listen();
	}

	private void listen() {
		cusPic.setOnClickListener(this);
		showPic.setOnClickListener(this);
		infoBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		addNote.setOnClickListener(this);
		phoneBnt.setOnClickListener(this);
		msgBtn.setOnClickListener(this);
	}

	private void initData() {
		// All spaces are stripped, e.g. "Li Ming" shows as "LiMing".
		String name = AppContext.curCustomer.getName().replace(" ", "");
		nameTxt.setText(name);
		String position = AppContext.curCustomer.getPosition();
		if (TextUtils.isEmpty(position)) {
			position = "职位";
		}
		positionTxt.setText(position);
		// Age, zodiac and star sign are all derived from the same birthday value.
		ageTxt.setText(AstrologyUtils.getAge(AppContext.curCustomer
				.getBirthday())
				+ " |");
		zodiacTxt.setText(AstrologyUtils.getzodiac(AppContext.curCustomer
				.getBirthday()));// 生肖
		constellationTxt.setText(AstrologyUtils
				.date2Astrology(AppContext.curCustomer.getBirthday()) + "   |");
		// getSex() must be a numeric string. A null or non-numeric value throws
		// NumberFormatException. Values other than 1 and 2 show both sexes.
		if (Integer.valueOf(AppContext.curCustomer.getSex()) == 1) {
			sexStatus.setText(Consts.SEX[0]);
		} else if (Integer.valueOf(AppContext.curCustomer.getSex()) == 2) {
			sexStatus.setText(Consts.SEX[1]);
		} else {
			sexStatus.setText("男/女");
		}
		// The picture viewer is only clickable when a head_url exists, so the click handler below
		// always has a url to show.
		if (!TextUtils.isEmpty(AppContext.curCustomer.getHead_url())) {
			showPic.setEnabled(true);
		} else {
			showPic.setEnabled(false);
		}
	}
	
	@Override
	protected void onResume() {//每次返回都要去执行
		super.onResume();
		// onActivityResult runs before onResume, so a just-started upload is seen here; the null
		// check keeps a second dialog from stacking on a resume during the upload.
		if (isPicUpload && dlg == null) {
			dlg = ExtAlertDialog.creatRequestDialog(CustomerCommunicateInfoAct.this, "正在上传图片,请等待...");
			dlg.show();
		}
		// Refreshing on every resume shows edits made on the note, comment or detail screens.
		initData();
		loadData();
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.customer_text };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.contact_phone:
			String telsStr = AppContext.curCustomer.getTels();
			if (TextUtils.isEmpty(telsStr)) {
				ExtAlertDialog.showDialog(this, R.string.tip, R.string.no_tels);
			} else {
				// Each comma-separated entry loses its first three characters, e.g. "xyz123"
				// becomes "123"; an entry shorter than three characters throws
				// StringIndexOutOfBoundsException.
				String[] tels = telsStr.split(",");
				for (int i = 0; i < tels.length; i++) {
					tels[i] = tels[i].substring(3);
				}
				// A value made only of commas, such as ",,", splits into an empty array and lands
				// in the else branch.
				if (tels.length > 0) {
					SystemHelper.callPhone(this, tels);
				} else {
					ExtAlertDialog.showDialog(this, R.string.tip,
							R.string.no_tels);
				}
			}
			break;
		case R.id.contact_msg:
			String msgsStr = AppContext.curCustomer.getTels();
			if (TextUtils.isEmpty(msgsStr)) {
				ExtAlertDialog.showDialog(this, R.string.tip, R.string.no_tels);
			} else {
				String[] msgs = msgsStr.split(",");
				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = msgs[i].substring(3);
				}
				if (msgs.length > 0) {
					SystemHelper.sendMsg(this, msgs);
				} else {
					ExtAlertDialog.showDialog(this, R.string.tip,
							R.string.no_tels);
				}
			}
			break;
		case R.id.contact_wecht:
			ShareUtils.share(this);
			break;
		case R.id.customer_business_card:
			showPhotoDialog();
			// show() does not block, so this runs right after the chooser appears, before the user
			// picks a source.
			BitmapUtils.deleFristFileImage(getApplicationContext());
			break;
		case R.id.add_note:
			startActivity(CustomerEditCommunicate.class);
			// A null note tells the edit screen to create a new note; the launch is queued, so
			// this is set before that screen starts.
			AppContext.note = null;
			break;
		case R.id.customer_info:
			startActivity(CustomerDetailInfoAct.class);
			break;
		case R.id.customer_show_picture:
			String url = AppContext.curCustomer.getHead_url();
			Log.i("url", "头像url:"+url);
			if (!TextUtils.isEmpty(url)) {
				imageBrower(0, new String[] { url });
			}
			break;
		default:
			break;
		}
	}
	
	private void showPhotoDialog() {
		new AlertDialog.Builder(CustomerCommunicateInfoAct.this)
				.setTitle("选择图片")
				.setItems(new String[] { "拍照", "相册" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Choice indices follow the item order: 0 is the camera, 1 is the
								// gallery.
								switch (which) {
								case 0:
									getpicFromCapture();
									break;
								case 1:
									getPicFromContent();
									break;
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}
	
	private String imgName;
	private File mPhotoFile;
	private String fileName;

	protected void getPicFromContent() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			imgName = NotesImageHelper.generatePicName();
			// fileName is the relative path later sent to the server as head_url; mPhotoFile is
			// the local file the picked image will be written to.
			fileName = "customer_notes_image/" + imgName;
			Log.v("11", "-----mphotopath-----" + fileName);
			mPhotoFile = new File(getExternalCacheDir()
					+ "/customer_notes_image");
			if (!mPhotoFile.exists()) {
				mPhotoFile.mkdirs();
			}
			mPhotoFile = new File(mPhotoFile, imgName);
			// Request code 102 marks a gallery result in onActivityResult; if anything above
			// throws, the error is only logged and no picker opens.
			startActivityForResult(intent, 102);
		} catch (Exception e) {
			Log.i("11", "getImageByPhotograph-error" + e.getMessage());
		}
	}

	protected void getpicFromCapture() {
		try {
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			imgName = NotesImageHelper.generatePicName();
			fileName = "customer_notes_image/" + imgName;
			mPhotoFile = new File(getExternalCacheDir()
					+ "/customer_notes_image");
			if (!mPhotoFile.exists()) {
				mPhotoFile.mkdirs();
			}
			mPhotoFile = new File(mPhotoFile, imgName);
			// The camera app writes the full image straight into mPhotoFile; request code 103
			// marks this result.
			intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
			startActivityForResult(intent2, 103);
		} catch (Exception e) {
			Log.i("11", "getImageByPhotograph-error" + e.getMessage());
		}
	}

	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// The viewer reads the url list and the starting index from these extras.
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	private void loadData() {
		// Marks the load as fresh so the response replaces the list instead of appending.
		curStatus = INIT;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("customerid",
				AppContext.curCustomer.getId()));
		NetworkInterfaceUtils.sendRequest("Record/getRecords", params,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Only a 200 reply is handled; any other code leaves the list as it was.
						if (msg.what == 200) {
							String result = (String) msg.obj;
							Log.d(TAG, "noteInfo:" + result);
							String arrayStr = JsonHelper.getJsonStrByName(result, "list");
							List<CustomerNoteBean> array = JsonHelper.jsonToList(arrayStr, CustomerNoteBean.class);
							if (curStatus == INIT) {
								notes.clear();
								// For a fresh load of 20 items curPage goes 0 to 1 here and to 2
								// on the next line; with 5 items it goes 0 to 0 and then to 1.
								curPage = array.size() >= 20 ? curPage + 1
										: curPage;
							}
							curPage = array.size() > 0 ? curPage + 1 : curPage;
							curStatus = 0;
							notes.addAll(array);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// The camera result is accepted when the file it was told to write exists.
		if (arg0 == 103 && mPhotoFile.exists()) {
			isPicUpload = true;
			BitmapUtils.getCard(mPhotoFile);
			NotesImageHelper.upLoadIcon(new MyHandler(), mPhotoFile.getAbsolutePath());
			Log.v("22", "shangchuan地址："
							+ BitmapUtils.getSmallImagePath(getApplicationContext(), fileName));
		}
		// A gallery pick carries its image Uri in the intent; without data there is nothing to
		// copy into mPhotoFile.
		if (arg0 == 102 && arg2 != null) {
			isPicUpload = true;
			// The picked image is copied into mPhotoFile first, so the upload below sends that
			// local file.
			displayPic(arg2);
			Log.v("22", "shangchuan地址："
					+ BitmapUtils.getSmallImagePath(getApplicationContext(),
							fileName));
			NotesImageHelper.upLoadIcon(new MyHandler(), mPhotoFile.getAbsolutePath());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera or gallery app can cause this activity to be recreated; saving the target
		// path lets onActivityResult still find the file.
		if (mPhotoFile != null) {
			outState.putString("photo_path", mPhotoFile.getAbsolutePath());
		}
		outState.putString("file_name", fileName);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String path = savedInstanceState.getString("photo_path");
		if (path != null) {
			mPhotoFile = new File(path);
		}
		fileName = savedInstanceState.getString("file_name");
	}

	private void displayPic(Intent data) {
		Uri photoUri = data.getData();
		BitmapUtils.getRightPic(photoUri, mPhotoFile, this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
			long arg3) {
		// Passing the clicked note through AppContext and create_new 0 opens the edit screen on
		// that existing note.
		AppContext.note = notes.get(position);
		Intent intent = new Intent(this, CustomerEditCommunicate.class);
		intent.putExtra("create_new", 0);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
		ExtAlertDialog.showSureDlg(this, R.string.delete,
				R.string.is_delete_note, new ExtAlertDialog.IExtDlgClick() {
					@SuppressLint("HandlerLeak")
					@Override
					public void Oclick(int result) {
						// A result of 1 means the user confirmed the deletion.
						if (result == 1) {
							final CustomerNoteBean noteBean = notes.get(position);
							String photoStr = noteBean.getPhotos();
							if (!TextUtils.isEmpty(photoStr)) {
								String[] photoNames = photoStr.split(",");
								for (String s : photoNames) {
									// Each comma-separated photo name is deleted remotely with no
									// callback, before the record itself is deleted.
									NotesImageHelper.deleteIcon(s, null);
								}
							}
							NetworkInterfaceUtils.delRecord(noteBean.getId(), new Handler(){
								@Override
								public void handleMessage(Message msg) {
									String result = (String) msg.obj;
									int success = JsonHelper.getIntByName(result, "success");
									String message = JsonHelper.getJsonStrByName(result, "msg");
									if (success == 1) {
										// Removes the note locally, then reloads the list from the
										// server.
										notes.remove(noteBean);
										loadData();
									}
									// The server's message is shown whether or not the deletion
									// succeeded.
									Toast.makeText(CustomerCommunicateInfoAct.this, message, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}
	
	public class ImageAsyn extends AsyncTask<CustomerBean, Void, Void> {
		
		/**
		 * A weak reference lets the activity be destroyed while the download runs; get() may then
		 * return null.
		 */
		private WeakReference<CustomerCommunicateInfoAct> weakActivity;
		
		public ImageAsyn(CustomerCommunicateInfoAct activity) {
			weakActivity = new WeakReference<CustomerCommunicateInfoAct>(activity);
		}

		@Override
		protected Void doInBackground(CustomerBean... params) {
			NotesImageHelper.downLoadPic(params[0].getHead_url(), weakActivity.get());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
	
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// what 1 reports the end of an upload; arg1 1 means it succeeded.
			case 1:
				//隐藏对话框
				if (dlg != null) {
					// Clearing dlg and isPicUpload lets the next upload show a fresh dialog from
					// onResume.
					dlg.dismiss();
					dlg=null;
					isPicUpload=false;
				}
				if (msg.arg1==1) {//上传成功
					Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("customerid", AppContext.curCustomer.getId()));
					params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
					// Sends the relative fileName chosen before the picker opened as the
					// customer's new head_url.
					params.add(new BasicNameValuePair("head_url", fileName));
					NetworkInterfaceUtils.editCustomer(params, new Handler(){
						@Override
						public void handleMessage(Message msg) {
							String result = (String) msg.obj;
							Log.d(TAG, result);
							int success = JsonHelper.getIntByName(result, "success");
							if (success == 1) {
								String data = JsonHelper.getJsonStrByName(result, "customer");
								// The server's returned customer replaces the shared object, so
								// the new head_url is used from then on, and the picture viewer is
								// enabled.
								AppContext.curCustomer = JsonHelper.jsonToObj(data, CustomerBean.class);
								showPic.setEnabled(true);
							}
						}
					});
					Log.v("22", "--图片上传成功--");
				}else {
					Log.v("22", "--图片上传失败--");
					Toast.makeText(getApplicationContext(), "上传失败,请检查设置", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	}
	
}
