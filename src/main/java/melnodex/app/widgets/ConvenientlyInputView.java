/*
 * A compound input bar for entering notes, either by typing or by press-and-hold voice recording,
 * with two extra buttons that open a picture-and-text screen and an album picker. Text submitted
 * with the keyboard's done action goes to NetworkInterfaceUtils.addRecord when isRecord is set, or
 * to DatabaseInstance otherwise. On success in either path the field is cleared and a what=100
 * message goes to uiHandler. Touch events on the record button drive record() and stop(), which
 * report CMD_* bundles carrying "cmd", "msg" and "isCanceling" to uiHandler. Recording state is
 * kept in the instance field mState and the static isRecording flag shared by all instances.
 */
package melnodex.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.activities.AlbumActivity;
import melnodex.app.activities.PicAndTextInputAct;
import melnodex.app.utils.AudioFileFunc;
import melnodex.app.utils.DatabaseInstance;
import melnodex.app.utils.ErrorCode;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.MediaRecordFunc;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.VolumeUtil;

import java.io.File;

public class ConvenientlyInputView extends LinearLayout {
	private Context context;

	/**
	 * It holds the flag passed to record() (FLAG_AMR) while a take runs, so stop() can switch on
	 * it to choose which recorder to stop.
	 */
	private int mState = -1; // -1:表示没再录音；1：表示正在录音
	/**
	 * The Y of the touch when a take starts. Later ACTION_MOVE positions are compared against it
	 * to detect an upward slide into cancel mode, and it is reset to 0 on release.
	 */
	private int ySpan;
	private long startTime;
	/**
	 * Set by setInputOperate. It chooses network or local storage for typed text and is passed on
	 * to startRecordAndFile.
	 */
	private boolean isRecord;
	public static final int CMD_RECORDFAIL = 2001;
	public static final int CMD_STOP = 2002;
	public static final int CMD_STARTRECORD = 2003;
	public static final int CMD_CANCEL = 2004;

	/**
	 * It is null until setInputOperate is called, and the text, touch and recording paths all send
	 * messages to it.
	 */
	private Handler uiHandler;

	/**
	 * True while the finger is slid far enough up, or when the gesture is aborted. stop() reads it
	 * to decide whether to delete the file.
	 */
	private boolean isCanceling;

	private Button inputtype;
	private ImageButton pic$text;
	private ImageButton camera;
	private EditText et;
	private Button btn;
	/**
	 * Static, so one running take blocks a new press in any instance. It is cleared on release or
	 * through setRecordingFinish.
	 */
	private static boolean isRecording = false; // 判断是否录音的标志

	public static final int FLAG_AMR = 1;
	
	/**
	 * The request code for the album picker. The hosting Activity receives the result in its own
	 * onActivityResult.
	 */
	public static final int GET_ONE_PIC = 1000;

	public ConvenientlyInputView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout and wires the listeners. The camera button casts
	 * context to Activity, so the view must live in an Activity context.
	 */
	public ConvenientlyInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(
				R.layout.conveniently_input_view, this);
		inputtype = (Button) findViewById(R.id.conveniently_inputview_inputtype);
		et = (EditText) findViewById(R.id.conveniently_inputview_et);
		btn = (Button) findViewById(R.id.conveniently_inputview_btn);
		pic$text = (ImageButton) findViewById(R.id.conveniently_inputview_pic$text);
		camera = (ImageButton) findViewById(R.id.conveniently_inputview_camera);
		inputtype.setOnClickListener(inputtypeClick);
		listen();
	}

	public ConvenientlyInputView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private void listen() {
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handle = false;
				// The text is trimmed, so whitespace-only input counts as empty. The listener then
				// returns false and the IME's default action runs.
				String str = et.getText().toString().trim();
				if (actionId == EditorInfo.IME_ACTION_DONE
						&& !TextUtils.isEmpty(str)) {
					handle = true;
					if (isRecord) {
						// This reply arrives asynchronously in TextHandler, which clears the field
						// only if the server reports success.
						NetworkInterfaceUtils.addRecord(AppContext.curCustomer
								.getId(), 3, null, null, null,
								null, str, new TextHandler());
					} else {
						long l = DatabaseInstance.getInstance()
								.insertFastRecord("t_snotes", null,
										3, "", "", "0", str, "0");
						// A non-negative result counts as saved. Exactly -1 shows the failure
						// toast, and any other negative value is ignored without feedback.
						if (l >= 0) {
							et.setText("");
							Message message = Message.obtain();
							message.what = 100;
							uiHandler.sendMessage(message);
						} else if (l == -1) {
							Toast.makeText(context, "记录失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}

				return handle;
			}
		});

		btn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_MOVE returns true. For the other actions, false also lets the
				// Button's own touch handling run.
				boolean flag = false;
				Message msg = Message.obtain();
				Bundle b = new Bundle();
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					btn.setText(getResources().getString(
							R.string.relese_and_save));
					startTime = System.currentTimeMillis();
					// The static flag stops a second press from starting another take while one
					// runs. ySpan is captured only when a take actually starts.
					if (!isRecording) {
						record(FLAG_AMR, isRecord);
						isRecording = true;
						ySpan = (int) event.getY();
					}

					break;
				case MotionEvent.ACTION_MOVE:
					int temp = (int) event.getY();
					// Example: a press at y=300 followed by a move to y=180 gives 120 > 100, which
					// enters cancel mode; moving back to y=250 gives 50 and restores save mode.
					// Every move reports CMD_CANCEL with the current flag so the UI can follow.
					if (ySpan - temp > 100) {
						btn.setText(getResources().getString(
								R.string.relese_and_cancel));
						isCanceling = true;
						b.putInt("cmd", CMD_CANCEL);
						b.putInt("msg", mState);
						b.putBoolean("isCanceling", isCanceling);
						msg.setData(b);
						uiHandler.sendMessage(msg);
					} else {
						btn.setText(getResources().getString(
								R.string.relese_and_save));
						isCanceling = false; // 复原状态
						b.putInt("cmd", CMD_CANCEL);
						b.putInt("msg", mState);
						b.putBoolean("isCanceling", isCanceling);
						msg.setData(b);
						uiHandler.sendMessage(msg);
					}
					flag = true;
					break;
				case MotionEvent.ACTION_CANCEL:
					// An aborted gesture ends the take like a release in cancel mode: nothing is kept.
					isCanceling = true;
				case MotionEvent.ACTION_UP:
					btn.setText(getResources().getString(R.string.press_and_say));
					// stop() must run before the resets below, because it reads mState and
					// isCanceling to stop the recorder and delete a cancelled file.
					stop();
					ySpan = 0;
					b.putInt("cmd", CMD_STOP);
					b.putInt("msg", mState);
					b.putBoolean("isCanceling", isCanceling);
					msg.setData(b);
					uiHandler.sendMessage(msg);
					isCanceling = false; // 复原状态
					isRecording = false;
					mState = -1;
					break;
				default:
					break;
				}
				return flag;
			}

		});

		pic$text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PicAndTextInputAct.class);
				context.startActivity(intent);
			}
		});

		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AlbumActivity.class);
				intent.putExtra("REQUEST_PIC_NUM", 1);
				((Activity) context).startActivityForResult(intent, GET_ONE_PIC);

			}
		});
	}


	private OnClickListener inputtypeClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The selected state acts as the mode flag: selected shows the EditText with the
			// keyboard, and unselected shows the voice button and hides the keyboard.
			v.setSelected(!v.isSelected());
			if (v.isSelected()) {
				et.setVisibility(View.VISIBLE);
				btn.setVisibility(View.GONE);
				et.setFocusable(true);
				et.setFocusableInTouchMode(true);
				et.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) et
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et, 0);
			} else {
				et.setVisibility(View.GONE);
				btn.setVisibility(View.VISIBLE);
				et.clearFocus();
				InputMethodManager inputManager = (InputMethodManager) et
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
		}
	};

	private void record(int mFlag, boolean isRecord) {
		// A non-negative mState means a recorder is already running, so ErrorCode.E_STATE_RECODING is reported
		// instead of starting another one.
		if (mState != -1) {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("cmd", CMD_RECORDFAIL);
			b.putInt("msg", ErrorCode.E_STATE_RECODING);
			msg.setData(b);
			uiHandler.sendMessage(msg);
		} else {
			MediaRecordFunc mRecord = MediaRecordFunc.getInstance();
			int mResult = mRecord.startRecordAndFile(isRecording, isRecord);
			// Only ErrorCode.SUCCESS counts as started. Any other code is forwarded in
			// CMD_RECORDFAIL.
			if (mResult == ErrorCode.SUCCESS) {
				// 启动采样
				VolumeUtil mVolume = VolumeUtil.getInstance();
				// Sampling starts only after a successful start and uses the live recorder. mState
				// is set afterwards so stop() knows a recorder is running.
				mVolume.startSampling(mRecord.getMediaRecorder(), uiHandler);
				mState = mFlag;
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("cmd", CMD_STARTRECORD);
				msg.setData(b);
				uiHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("cmd", CMD_RECORDFAIL);
				b.putInt("msg", mResult);
				msg.setData(b);
				uiHandler.sendMessage(msg);
			}
		}
	}

	private void stop() {
		VolumeUtil mVolume = VolumeUtil.getInstance();
		// Sampling is ended even when no take started, but the recorder is stopped only if mState
		// shows one is running.
		mVolume.endSampling();
		if (mState != -1) {
			switch (mState) {
			case FLAG_AMR:

				MediaRecordFunc mRecord = MediaRecordFunc.getInstance();
				mRecord.stopRecordAndFile();
				break;
			}

			// When cancelling, the file just written at AudioFileFunc.curAudio is removed after
			// the recorder stops.
			if (isCanceling) { // 取消录音
				File file = new File(AudioFileFunc.curAudio);
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * 此方法用于在建立此组件的时候，传进来的UIHANDLER将在此组件运行的过程中承接界面的一些操作返回
	 */
	public void setInputOperate(Handler uiHandler, boolean isRecord) {
		// This must be called before the user types or touches the record button, since those
		// paths send to uiHandler without a null check.
		this.uiHandler = uiHandler;
		this.isRecord = isRecord;
	}

	public static void setRecordingFinish() {
		// This clears the shared flag for every instance, so the next press can start a new take.
		isRecording = false;
	}

	/**
	 * It handles the addRecord reply, with msg.obj read as a JSON string. Its "msg" field is
	 * always toasted; only when "success" is 1 is the field cleared and the "data" field forwarded
	 * with what=100.
	 */
	class TextHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			Log.d("123456", result);
			String str = JsonHelper.getJsonStrByName(result, "msg");
			Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
			int success = JsonHelper.getIntByName(result, "success");
			if (success == 1) {
				et.setText("");
				Message message = Message.obtain();
				message.what = 100;
				message.obj = JsonHelper.getJsonStrByName(result, "data");
				uiHandler.sendMessage(message);
			}
		}
	}
}
