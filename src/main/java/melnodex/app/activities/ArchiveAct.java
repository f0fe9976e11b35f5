/*
 * Lets the user pick quick-record notes from the local database and archive them to a customer.
 * The checked notes go into the static selectedNotes, and ArchiveSelectCustomerAct returns a
 * customerId. uploadFile then uploads each note's picture or audio one at a time, and each upload
 * result reaches mHandler. mHandler advances index and either starts the next upload or sends the
 * collected archiveData as JSON. A 200 reply deletes the archived notes' local files and database
 * rows and reloads the list.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import melnodex.app.R;
import melnodex.app.adapter.ArchiveAdapter;
import melnodex.app.bean.NoteInfoV3;
import melnodex.app.utils.DatabaseInstance;
import melnodex.app.utils.FileUtils;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.NotesTimeTagUtil;
import melnodex.app.utils.OSSHelper;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.ListViewExt;

import java.util.ArrayList;
import java.util.List;

public class ArchiveAct extends BaseAct implements
		android.view.View.OnClickListener {

	private final String TAG = "ArchiveAct";

	private Button select_all, back, archive_to;
	/**
	 * Rows shown in the list and shared with the adapter; each row's checked flag is its selection
	 * state.
	 */
	private List<NoteInfoV3> infos;
	/**
	 * Notes to be sent in the archive request. A note is added when its upload starts and removed
	 * if the upload fails, so only uploaded or file-less notes are sent.
	 */
	private List<NoteInfoV3> archiveData;
	boolean isCheckedAll = false;// 作为全选标志
	/**
	 * Static, so it outlives this activity. The back button, the back key and a successful archive
	 * clear it.
	 */
	public static List<NoteInfoV3> selectedNotes = new ArrayList<NoteInfoV3>();// 存储选中的未归档内容
	private ListViewExt lv;
	private ArchiveAdapter adapter;
	private Dialog dialog;
	/**
	 * Position in selectedNotes of the note whose upload is running; it is reset to 0 when the
	 * chain ends.
	 */
	private int index;
	private String customerId;
	/**
	 * Paths of the note currently uploading, read by mHandler on success; this holds only because
	 * uploads run one after another.
	 */
	private String localPicPath, localAudioPath;
	/**
	 * Local files of uploaded notes, deleted only after the server accepts the archive.
	 */
	private List<String> localFiles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archive_layout);

		initUi();

		initData();

		initCustomListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	private void initCustomListener() {

		adapter.setOnItemClickListener(new ArchiveAdapter.OnItemClickListener() {
			public void onItemClick(final ToggleButton toggleButton,
					int position, boolean isChecked, Button chooseBt) {

				// Flips the stored flag on each callback rather than copying isChecked; the choose
				// button follows isChecked.
				infos.get(position).setChecked(
						!infos.get(position).isChecked());
				chooseBt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void initUi() {

		back = (Button) findViewById(R.id.archive_back);
		back.setOnClickListener(this);
		select_all = (Button) findViewById(R.id.archive_select_all);
		select_all.setOnClickListener(this);
		archive_to = (Button) findViewById(R.id.archive_to_contact);
		archive_to.setOnClickListener(this);
		lv = (ListViewExt) findViewById(R.id.archive_lv);
		infos = new ArrayList<NoteInfoV3>();
		adapter = new ArchiveAdapter(this, infos);
		lv.setAdapter(adapter);
		lv.setRefreshEnable(false);
		lv.setLoadEnable(false);

		dialog = ExtAlertDialog.creatRequestDialog(this, "正在上传文件...");

	}

	private void initData() {
		infos.clear();
		List<NoteInfoV3> temp = DatabaseInstance.getInstance().getFastRecord();
		if (temp != null && temp.size() > 0) {
			infos.addAll(0, temp);
			NotesTimeTagUtil.setConvenientlyTimeData(infos);
		}

		adapter.notifyDataSetChanged();
		// Scrolls to the last row.
		lv.setSelection(adapter.getCount());

		archiveData = new ArrayList<NoteInfoV3>();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.archive_back:
			selectedNotes.clear();
			finish();
			break;
		case R.id.archive_select_all:
			// One flag drives both directions: the first tap checks every row and relabels the
			// button, the next tap unchecks them all.
			isCheckedAll = !isCheckedAll;
			if (isCheckedAll) {
				for (NoteInfoV3 info : infos) {
					info.setChecked(true);
				}
				select_all.setText("取消全选");
			} else {

				for (NoteInfoV3 info : infos) {
					info.setChecked(false);
				}
				select_all.setText("全选");
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.archive_to_contact:
			selectedNotes.clear();
			// 跳转到客户列表，然后根据用户选择的客户进行归档
			for (int i = 0; i < infos.size(); i++) {
				if (infos.get(i).isChecked()) {
					selectedNotes.add(infos.get(i));
				}
			}
			// An empty selection stops here with a toast instead of opening the customer picker.
			if (selectedNotes == null || selectedNotes.size() == 0) {
				Toast.makeText(getApplicationContext(), "您还未选择任何记录！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, ArchiveSelectCustomerAct.class);

			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.activity_open,
					R.anim.activity_fake);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result is ignored when nothing is selected; only RESULT_OK starts uploading from the
		// current index.
		if (selectedNotes == null || selectedNotes.size() == 0) {
			return;
		}
		if (resultCode == RESULT_OK) {
			customerId = data.getStringExtra("customerId");
			uploadFile(index);

		}
	}

	private void uploadFile(final int i) {

		dialog.show();
		final NoteInfoV3 n = selectedNotes.get(i);
		archiveData.add(n);
		int type = n.getData_type();

		final String picPath = n.getPicture_url();
		String audioPath = n.getAudio_url();
		localPicPath = picPath;
		localAudioPath = audioPath;
		// Types 1 and 2 both upload the picture to the image folder. Type 2 also reads the image
		// bounds without decoding pixels and stores them as "width,height", for example
		// "1080,1920".
		if (type == 2) {
			OSSHelper.uploadPicV3(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						String uploadFileName = (String)msg.obj;
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(picPath, options);
						int width = options.outWidth;
						int height = options.outHeight;
						String pic_size = width + "," + height;
						archiveData.get(archiveData.indexOf(n))
								.setPicture_url(uploadFileName);
						archiveData.get(archiveData.indexOf(n))
								.setPicture_size(pic_size);
					} else if (msg.what == 0) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						archiveData.remove(n);
						Toast.makeText(getApplicationContext(), "网络异常，上传失败",
								Toast.LENGTH_SHORT).show();
					} else if (msg.what == -1) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						archiveData.remove(n);
						Toast.makeText(getApplicationContext(),
								"OSS服务器异常，上传失败", Toast.LENGTH_SHORT).show();
					}
					// Every outcome, failures included, is forwarded so the chain in mHandler
					// continues.
					mHandler.sendEmptyMessage(msg.what);
				}
			}, picPath, OSSHelper.IMAGE_FLODER,true);
			
		} else if (type == 1) {
			OSSHelper.uploadPicV3(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						String uploadFileName = (String)msg.obj;
						archiveData.get(archiveData.indexOf(n))
								.setPicture_url(uploadFileName);
					} else if (msg.what == 0) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						archiveData.remove(n);
						Toast.makeText(getApplicationContext(), "网络异常，上传失败",
								Toast.LENGTH_SHORT).show();
					} else if (msg.what == -1) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						archiveData.remove(n);
						Toast.makeText(getApplicationContext(),
								"OSS服务器异常，上传失败", Toast.LENGTH_SHORT).show();
					}
					mHandler.sendEmptyMessage(msg.what);
				}
			}, picPath, OSSHelper.IMAGE_FLODER,true);
			
		} else if (type == 4) {
			// Type 4 uploads the audio file to the audio folder.
			OSSHelper.uploadFileV3(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						String uploadFileName = (String)msg.obj;
						archiveData.get(archiveData.indexOf(n))
								.setAudio_url(uploadFileName);
					} else if (msg.what == 0) {
						archiveData.remove(n);
						Toast.makeText(getApplicationContext(), "网络异常，上传失败",
								Toast.LENGTH_SHORT).show();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} else if (msg.what == -1) {
						archiveData.remove(n);
						Toast.makeText(getApplicationContext(),
								"OSS服务器异常，上传失败", Toast.LENGTH_SHORT).show();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
					mHandler.sendEmptyMessage(msg.what);
				}
			}, audioPath, OSSHelper.AUDIO_FLODER,true);
			
			
		} else {
			// Other types have no file, so they count as an immediate success.
			mHandler.sendEmptyMessage(1);
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 只处理上传结果：1 成功，0 网络异常，-1 OSS异常
			if (msg.what == 1 || msg.what == 0 || msg.what == -1) {
				if (msg.what == 1) {
					// On success the note's local file and database record are removed once the
					// archive request succeeds. A failure keeps both, but the chain still moves on.
					int t = selectedNotes.get(index).getData_type();
					// index still points at the finished note, so its data type picks which saved
					// local path goes into localFiles.
					if (t == 2 || t == 1) {
						localFiles.add(localPicPath);
					} else if (t == 4) {
						localFiles.add(localAudioPath);
					}
				}
				index++;

				// Example: with three selected notes, the results for index 0 and 1 start the next
				// upload, and the result for index 2 ends the chain.
				if (index < selectedNotes.size()) {
					uploadFile(index);
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					index = 0;
					// Without a customerId nothing is sent, and the selection and archiveData stay
					// as they are.
					if (!TextUtils.isEmpty(customerId)) {
						String json = JsonHelper.listToJson(archiveData);
						NetworkInterfaceUtils.archiveNotesToCustomer(
								customerId, json, new Handler() {
									public void handleMessage(Message msg) {
										// 200 is the only success code checked. Any other value
										// clears archiveData and localFiles so the next attempt
										// starts fresh, while the selection remains.
										if (msg.what == 200) {
											Toast.makeText(ArchiveAct.this,
													"归档成功", Toast.LENGTH_SHORT)
													.show();
											for (String path : localFiles) {
												FileUtils.delFastRecordFile(path);
											}
											for (NoteInfoV3 note : archiveData) {
												DatabaseInstance.getInstance().delFastRecord(
														note.getId());
											}
											localFiles.clear();
											infos.clear();
											selectedNotes.clear();
											// initData reloads from the database, so the archived
											// rows, now deleted, drop out of the list.
											ArchiveAct.this.initData();
											select_all.setText("全选");
											isCheckedAll = false;
										} else {
											archiveData.clear();
											localFiles.clear();
											Toast.makeText(ArchiveAct.this,
													"归档失败", Toast.LENGTH_SHORT)
													.show();
										}
									}
								});
					}
				}
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The static selection is cleared before the key is passed on to the default handling.
			selectedNotes.clear();
		}

		return super.onKeyDown(keyCode, event);
	}

}
