/*
 * Runs a three-step chain: the album fills Bimp.tempSelectBitmap and answers PICK, the crop screen
 * answers CLIP with the cropped file's path, and that file goes through OSSHelper.uploadPicV3 into
 * the image folder while its returned name goes to editUser. The progress dialog built in initUi
 * is shown at the upload and dismissed when the upload fails or editUser answers.
 * AppContext.userInfo must be set before this screen opens, since initUi and saveHeadUrl read it.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.Bimp;
import melnodex.app.utils.ImageLoaderV3;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.OSSHelper;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shows the user's head picture. A tap picks a new one from the album, EditUserIocnActivity crops
 * it, and the crop is uploaded and saved as head_url; the screen then closes with RESULT_OK.
 */
public class ShowHeadAct extends SecondBaseAct implements View.OnClickListener {

	/**
	 * Request codes that tell the album's reply from the crop screen's in onActivityResult.
	 */
	private static final int PICK = 1;
	private static final int CLIP = 2;
	private ImageView head;
	private Dialog dialog;

	@Override
	protected void initUi() {
		super.initUi();
		head = (ImageView) findViewById(R.id.show_head_iv);
		head.setOnClickListener(this);
		ImageLoaderV3.form(this).DisplayImage(AppContext.userInfo.getHead_url(), head, 300, 300, false, false);
		dialog = ExtAlertDialog.creatRequestDialog(this, "正在上传...");
	}

	@Override
	public void onClick(View v) {
		// The album works on the shared selection, so it starts empty and allows one picture.
		Bimp.tempSelectBitmap.clear();
		Intent intent = new Intent(this, AlbumActivity.class);
		intent.putExtra(AlbumActivity.REQUEST_STRING, 1);
		startActivityForResult(intent, PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or an empty selection ends the chain silently; the chosen path is copied out
		// first and the shared list then cleared, so it is left empty.
		if (requestCode == PICK && resultCode == RESULT_OK && Bimp.tempSelectBitmap.size() > 0) {
			String path = Bimp.tempSelectBitmap.get(0).imagePath;
			Bimp.tempSelectBitmap.clear();
			Intent intent = new Intent(this, EditUserIocnActivity.class);
			intent.putExtra("IMG_PATH", path);
			startActivityForResult(intent, CLIP);
		} else if (requestCode == CLIP && data != null) {
			// The crop screen answers with result code 0, so only the extra tells a saved crop.
			uploadHead(data.getStringExtra("IMAGE_PATH"));
		}
	}

	private void uploadHead(String path) {
		dialog.show();
		OSSHelper.uploadPicV3(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 1 carries the stored file name; any other value carries a message text,
				// shown as a toast.
				if (msg.what == 1) {
					saveHeadUrl((String) msg.obj);
				} else {
					dialog.dismiss();
					Toast.makeText(ShowHeadAct.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		}, path, OSSHelper.IMAGE_FLODER, false);
	}

	private void saveHeadUrl(String fileName) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", AppContext.userInfo.getId()));
		params.add(new BasicNameValuePair("head_url", fileName));
		NetworkInterfaceUtils.editUser(params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				String result = (String) msg.obj;
				// The updated user under data replaces the stored one only when it parses; the
				// screen closes with RESULT_OK either way.
				if (JsonHelper.getIntByName(result, "success") == 1) {
					UserInfoBean userInfo = JsonHelper.jsonToObj(JsonHelper.getJsonStrByName(result, "data"), UserInfoBean.class);
					if (userInfo != null) {
						UserInfoBean.updateUserInfo(userInfo);
					}
					setResult(RESULT_OK);
					finish();
				} else {
					// On failure the dialog is already dismissed and the screen stays open, so
					// another tap retries the whole chain.
					Toast.makeText(ShowHeadAct.this, JsonHelper.getJsonStrByName(result, "msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	int getLayout() {
		return R.layout.show_head_layout;
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.personal_head_pic };
	}

	@Override
	void titleLeftBtnClick() {
		finish();
	}
}
