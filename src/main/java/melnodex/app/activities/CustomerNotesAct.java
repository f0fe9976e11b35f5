/*
 * Shows the notes timeline of the customer held in AppContext.curCustomer, loaded from the app
 * server one page at a time. It lets the user add voice and picture notes, play voice notes, save
 * pictures, delete entries and open a mark dialog. Recordings and text arrive as messages from the
 * input view in UIHandler. Recordings and chosen pictures are first uploaded with OSSHelper, then
 * registered with NetworkInterfaceUtils.addRecord. After every change to the shared infos list,
 * NotesTimeTagUtil.setNotesTimeData runs before notifyDataSetChanged. One MediaPlayer serves all
 * rows, and audio_item_position, anim and audio_img track the row that is playing.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.adapter.CustomerNotesV3Adapter;
import melnodex.app.bean.CustomerNotesV3;
import melnodex.app.bean.NoteInfoV3;
import melnodex.app.utils.AudioFileFunc;
import melnodex.app.utils.Bimp;
import melnodex.app.utils.ErrorCode;
import melnodex.app.utils.FileUtils;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.NotesTimeTagUtil;
import melnodex.app.utils.OSSHelper;
import melnodex.app.utils.PopwindowUtil;
import melnodex.app.utils.VolumeUtil;
import melnodex.app.widgets.ConvenientlyInputView;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.ListViewExt;
import melnodex.app.widgets.MarkUpDialog;
import melnodex.app.widgets.ViewImgDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for three kinds of input: row taps open a note, long presses offer save
 * or delete, and taps on the back, personal and mark icons.
 */
public class CustomerNotesAct extends BaseAct implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Pull-to-refresh list; a refresh asks for the next page, and load-more at the bottom is
     * switched off in initUi.
     */
    private ListViewExt lv;
    /**
     * Notes in display order; it is the same list object passed to the adapter, so it is changed
     * in place and never replaced.
     */
    private List<CustomerNotesV3> infos;
    private CustomerNotesV3Adapter adapter;
    private ImageButton back;
    private ConvenientlyInputView inputView;
    /**
     * record_lauyout is the whole recording overlay; recording_layout is its volume-meter part,
     * swapped with cancel_record when the finger slides into the cancel state.
     */
    private View record_lauyout, recording_layout;
    private ImageView cancel_record, volume;
    /**
     * Index into volume_pic taken from VolumeUtil messages; it must stay within 0..7 or the lookup
     * throws.
     */
    private int curVolume;
    private TextView record_tip, title;
    /**
     * Set on CMD_STARTRECORD and read on CMD_STOP to measure the recording length in milliseconds.
     */
    private long startRecordTime;
    /**
     * Read from the starting Intent; decides whether the personal icon opens CustomerInfoAct or
     * just closes this screen.
     */
    boolean fromExtend = false;

    private ImageView person_info, mark;
    /**
     * Frame animation on the speaker icon of the playing row; it is null until the first playback
     * starts.
     */
    private AnimationDrawable anim;
    /**
     * Speaker icon of the row now playing, kept so it can be reset to speech_nor when playback
     * stops.
     */
    private ImageView audio_img;
    private MediaPlayer mediaPlayer;
    /**
     * Position of the row last tapped for playback, or -1 when nothing is playing.
     */
    private int audio_item_position = -1;
    /**
     * Eight volume-meter frames, indexed by the volume level from 0 to 7.
     */
    private int[] volume_pic = new int[]{R.drawable.recording_signal001, R.drawable.recording_signal002, R.drawable.recording_signal003, R.drawable.recording_signal004, R.drawable.recording_signal005
            , R.drawable.recording_signal006, R.drawable.recording_signal007, R.drawable.recording_signal008};

    // 根据Message.what更新UI界面
    public static final int TEXT_INPUT_FINISHED = 100;

    /**
     * One-based number of the server page last requested; a refresh raises it and an empty or
     * failed reply lowers it again.
     */
    private int page = 1;
    /**
     * Length of the last kept recording in seconds, one decimal place, sent to the server with the
     * audio record.
     */
    private String recordTime;
    /**
     * Progress dialog shown during uploads and while saving records; it is created once in initUi.
     */
    private Dialog d;

    /**
     * Both start false, so the first scroll callback always runs one fade.
     */
    private boolean markFadedOut, markFadedIn;

    private final String TAG = "CustomerNotesAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cusotmer_notes_layout);
        // initUi needs the layout above, since it looks up every view by id.
        initUi();
    }


    /**
     * 初始化UI界面
     */
    private void initUi() {
        // Defaults to false when the caller passed no such extra.
        fromExtend = getIntent().getBooleanExtra("fromExtend", false);
        mark = (ImageView) findViewById(R.id.customer_notes_mark);
        mark.setOnClickListener(this);
        person_info = (ImageView) findViewById(R.id.customer_notes_personal);
        person_info.setOnClickListener(this);
        title = (TextView) findViewById(R.id.customer_notes_title);
        // AppContext.curCustomer must be set before this screen starts; every server call here
        // also reads its id.
        title.setText(AppContext.curCustomer.getName());
        // Created once here and reset before each clip; it is released in onDestroy.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback finished on its own, so the animation stops and the icon goes back to
                // the idle drawable. The row mark is cleared only when the animation was still
                // running.
                if (anim != null && anim.isRunning()) {
                    anim.stop();
                    audio_img.setBackgroundResource(R.drawable.speech_nor);
                    audio_item_position = -1;
                }
            }
        });
        inputView = (ConvenientlyInputView) findViewById(R.id.customer_notes_view);
        // The handler is built on the main thread, so its messages are handled on the UI thread,
        // where views may be changed.
        inputView.setInputOperate(new UIHandler(), true);
        lv = (ListViewExt) findViewById(R.id.customer_notes_lv);
        infos = new ArrayList<CustomerNotesV3>();
        adapter = new CustomerNotesV3Adapter(this, infos);
        lv.setAdapter(adapter);
        // Pull-to-refresh raises page and loads it, and initData inserts it above the rows already
        // shown.
        lv.setOnRefreshListener(onRefreshListener);
        lv.setLoadEnable(false);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the playing row's index equals the first visible index, or the index just
                // after the last visible row, the play animation is started again while the player
                // is still running.
                if (firstVisibleItem == audio_item_position || firstVisibleItem + visibleItemCount == audio_item_position) {
                    if (mediaPlayer.isPlaying() && anim != null) {
                        anim.start();
                    }
                }
                // markFadedOut and markFadedIn make each fade run once per transition. Scrolling away from the
                // bottom fades the mark out once; reaching the last rows fades it in once. Each
                // fade sets its own flag and clears the other. For example, with 30 items, first
                // visible 10 and 8 visible: 18 < 29, so the mark fades out.
                if (firstVisibleItem + visibleItemCount < totalItemCount - 1) {
                    if (!markFadedOut) {
                        setMarkInvisiable();
                        markFadedIn = false;
                    }
                } else {
                    if (!markFadedIn) {
                        setMarkVisiable();
                        markFadedOut = false;
                    }
                }
            }
        });
        // Taps on a row's speaker icon come through this listener rather than onItemClick.
        adapter.setOnItemClickListener(onAudioItemClickListener);
        back = (ImageButton) findViewById(R.id.customer_notes_back);
        back.setOnClickListener(this);
        record_lauyout = findViewById(R.id.customer_notes_record_lauyout);
        recording_layout = findViewById(R.id.customer_notes_recording_layout);
        volume = (ImageView) findViewById(R.id.customer_notes_volume);
        cancel_record = (ImageView) findViewById(R.id.customer_notes_cancel_record);
        record_tip = (TextView) findViewById(R.id.customer_notes_record_tip);
        // Created once and reused, so every show and dismiss in this class works on the same
        // dialog.
        d = ExtAlertDialog.creatRequestDialog(this, "正在上传...");
    }

    // 处理输入控件发来的文字记录和录音消息
    class UIHandler extends Handler {
        public UIHandler() {
        }

        /**
         * Handles two kinds of message. what TEXT_INPUT_FINISHED carries a new note as JSON in
         * obj. Any other what carries a Bundle with "cmd" for the recording step, "msg" for its
         * value and, for stop and cancel, "isCanceling".
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TEXT_INPUT_FINISHED) {
                String data = (String) msg.obj;
                // The JSON is parsed into a note and appended at the end of the list, then time
                // tags are recomputed over the whole list before the view refreshes.
                CustomerNotesV3 info = JsonHelper.jsonToObj(data, CustomerNotesV3.class);
                infos.add(info);
                NotesTimeTagUtil.setNotesTimeData(infos);
                adapter.notifyDataSetChanged();
                lv.setSelection(lv.getBottom());
            } else {
                Bundle b = msg.getData();
                int vCmd = b.getInt("cmd");
                switch (vCmd) {
                    case VolumeUtil.VOLUME:
                        // Here "msg" is the volume level, used directly as the index of the meter
                        // frame.
                        curVolume = b.getInt("msg");
                        Log.i(TAG, curVolume + "");
                        volume.setImageResource(volume_pic[curVolume]);
                        break;
                    case ConvenientlyInputView.CMD_RECORDFAIL:
                        // Here "msg" is an error code, which ErrorCode turns into text for the
                        // toast. The overlay is hidden, sampling stops and the input view is told
                        // the recording is over.
                        int vErrorCode = b.getInt("msg");
                        String vMsg = ErrorCode.getErrorInfo(CustomerNotesAct.this, vErrorCode);
                        record_lauyout.setVisibility(View.GONE);
                        VolumeUtil.getInstance().endSampling();
                        Toast.makeText(CustomerNotesAct.this, "录音失败：" + vMsg, Toast.LENGTH_SHORT).show();
                        ConvenientlyInputView.setRecordingFinish();
                        curVolume = 0;
                        break;
                    case ConvenientlyInputView.CMD_STARTRECORD:
                        // Shows the overlay in its recording state and starts the timer that
                        // CMD_STOP reads.
                        record_lauyout.setVisibility(View.VISIBLE);
                        cancel_record.setVisibility(View.GONE);
                        recording_layout.setVisibility(View.VISIBLE);
                        startRecordTime = System.currentTimeMillis();
                        break;
                    case ConvenientlyInputView.CMD_STOP:
                        long stopTime = System.currentTimeMillis();
                        Log.e("CustomerNotesAct", "TIME:" + (stopTime - startRecordTime));
                        // Recordings under one second are dropped: 850 ms gives a toast, hides the
                        // overlay and uploads nothing.
                        if (stopTime - startRecordTime < 1000) {
                            // 取消录音
                            Toast.makeText(CustomerNotesAct.this, "录音时间太短", Toast.LENGTH_SHORT).show();
                            ConvenientlyInputView.setRecordingFinish();
                            if (record_lauyout != null && record_lauyout.isShown()) {
                                record_lauyout.setVisibility(View.GONE);
                            }
                            break;
                        }
                        // Milliseconds to seconds: 2340 ms gives 2.34, which the format below
                        // keeps as "2.3".
                        double temp = (double) (stopTime - startRecordTime) / 1000;
                        // Here "msg" holds the type of the recorded file.
                        int vFileType = b.getInt("msg");
                        // Only FLAG_AMR files are handled; any other type leaves the overlay as it is.
                        switch (vFileType) {
                            case ConvenientlyInputView.FLAG_AMR:
                                // isCanceling is true when the finger was released in the cancel
                                // state; the recording is then discarded and only the dialog and
                                // overlay are hidden.
                                boolean isCanceling = b.getBoolean("isCanceling");
                                if (isCanceling) {
                                    // 取消录音
                                    if (d != null && d.isShowing()) {
                                        d.dismiss();
                                    }
                                    if (record_lauyout != null && record_lauyout.isShown()) {
                                        record_lauyout.setVisibility(View.GONE);
                                    }
                                } else {
                                    record_lauyout.setVisibility(View.GONE);
                                    Log.i(TAG, temp + "");
                                    recordTime = String.format("%.1f", temp);
                                    // The dialog stays up until the upload fails or, on success,
                                    // until the server save finishes.
                                    d.show();
                                    String path = AudioFileFunc.curAudio;
                                    OSSHelper.uploadFileV3(new Handler() {

                                        @Override
                                        public void handleMessage(Message msg) {
                                            // what 1 means the upload succeeded and obj is the
                                            // stored file name, which goes on to be registered
                                            // with the app server. what 0 is a network failure and
                                            // -1 a storage-side failure; both hide the dialog and
                                            // release the input view.
                                            if (msg.what == 1) {
                                                String uploadFileName = (String) msg.obj;
                                                saveAudioInfoToAppServer(uploadFileName);
                                            } else if (msg.what == 0) {
                                                Toast.makeText(getApplicationContext(), "网络异常，上传失败", Toast.LENGTH_SHORT).show();
                                                if (d != null && d.isShowing()) {
                                                    d.dismiss();
                                                }
                                                ConvenientlyInputView.setRecordingFinish();
                                            } else if (msg.what == -1) {
                                                Toast.makeText(getApplicationContext(), "OSS服务器异常，上传失败", Toast.LENGTH_SHORT).show();
                                                if (d != null && d.isShowing()) {
                                                    d.dismiss();
                                                }
                                                ConvenientlyInputView.setRecordingFinish();
                                            }
                                        }
                                    }, path, OSSHelper.AUDIO_FLODER, false);
                                }
                                break;
                        }
                        break;
                    case ConvenientlyInputView.CMD_CANCEL:
                        // Only while the overlay is visible: the finger moving into or out of the
                        // cancel zone swaps the overlay between the cancel icon and the volume
                        // meter, and changes the hint text.
                        if (record_lauyout != null && record_lauyout.isShown()) {
                            boolean isCanceling1 = b.getBoolean("isCanceling");
                            if (isCanceling1) {
                                recording_layout.setVisibility(View.GONE);
                                cancel_record.setVisibility(View.VISIBLE);
                                record_tip.setText("松开取消录音");
                                record_tip.setBackgroundResource(R.drawable.conveniently_recordbutton_shap_down);
                            } else {
                                recording_layout.setVisibility(View.VISIBLE);
                                cancel_record.setVisibility(View.GONE);
                                record_tip.setText("向上滑动取消");
                                record_tip.setBackground(null);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * 初始化客户笔记数据
     */
    private void initData() {
        // Requests page number `page` of the current customer's notes and merges the reply into
        // infos on the main thread.
        String id = AppContext.curCustomer.getId();
        // The page number is captured now because a later refresh can change page before this
        // reply arrives; it decides whether to scroll to the end.
        final int reqPage = page;
        NetworkInterfaceUtils.getRecords(id, page, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String result = (String) msg.obj;
                Log.d(TAG, result);
                String list = JsonHelper.getJsonStrByName(result, "list");
                // A missing or empty "list" counts as a failure: page drops back by one and the
                // server's "msg" is shown.
                if (!TextUtils.isEmpty(list)) {
                    List<CustomerNotesV3> temp = JsonHelper.jsonToList(list, CustomerNotesV3.class);
                    if (temp != null && temp.size() > 0) {
                        // Each newly loaded page is inserted at index 0, so it appears above the
                        // rows already in the list.
                        infos.addAll(0, temp);
                        NotesTimeTagUtil.setNotesTimeData(infos);
                    } else {
                        // An empty page also lowers page, so the next pull asks for the same
                        // number again: page 3 returning nothing goes back to 2, and the next pull
                        // asks for 3.
                        page -= 1;
                    }
                    adapter.notifyDataSetChanged();
                    // Only the first page scrolls to the end; later pages keep the position the
                    // user pulled from.
                    if (reqPage == 1) {
                        lv.setSelection(lv.getBottom());
                    }
                } else {
                    page -= 1;
                    String str = JsonHelper.getJsonStrByName(result, "msg");
                    Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                }
                // Runs on every path, so the refresh indicator always stops.
                lv.onRefreshComplete();
            }
        });
    }


    /**
     * Sets its flag first, then runs a one-second fade to transparent; fillAfter keeps the mark
     * transparent when the fade ends.
     */
    private void setMarkInvisiable() {
        markFadedOut = true;
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        mark.setAnimation(animation);
        mark.startAnimation(animation);
    }

    /**
     * Mirror of setMarkInvisiable: a one-second fade back to opaque that stays applied.
     */
    private void setMarkVisiable() {
        markFadedIn = true;
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        mark.setAnimation(animation);
        mark.startAnimation(animation);
    }

    private ListViewExt.OnRefreshListener onRefreshListener = new ListViewExt.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Raises the page number before loading, so each pull asks for the next page; initData
            // lowers it again when that page is empty.
            page += 1;
            initData();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen drops the loaded rows and starts again from page 1. Android
        // calls onActivityResult before onResume, so a result is handled before this reload.
        page = 1;
        infos.clear();
        adapter.notifyDataSetChanged();
        initData();

    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // For GET_ONE_PIC the first picked image is uploaded, its size is read, and the record is
        // saved on the server.
        switch (arg0) {
            case ConvenientlyInputView.GET_ONE_PIC:
                String imagePath = null;
                if (Bimp.tempSelectBitmap.size() > 0) {
                    imagePath = Bimp.tempSelectBitmap.get(0).imagePath;
                }
                // The shared selection is cleared whether or not a path was found, so the next
                // pick starts empty.
                Bimp.tempSelectBitmap.clear(); // 清除选择记录
                if (!TextUtils.isEmpty(imagePath)) {
                    d.show();
                    final String path = imagePath;
                    OSSHelper.uploadPicV3(CustomerNotesAct.this, new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            if (null != d && d.isShowing()) {
                                d.dismiss();
                            }
                            if (msg.what == 1) {
                                String uploadFileName = (String) msg.obj;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // inJustDecodeBounds reads only the image size and loads no
                                // pixels; a 1080 by 1920 file gives pic_size "1080,1920".
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(path, options);
                                int width = options.outWidth;
                                int height = options.outHeight;
                                String pic_size = width + "," + height;
                                savePicInfoToAppServer(uploadFileName, pic_size);
                            } else if (msg.what == 0) {

                                Toast.makeText(getApplicationContext(), "网络异常，上传失败", Toast.LENGTH_SHORT).show();
                            } else if (msg.what == -1) {

                                Toast.makeText(getApplicationContext(), "OSS服务器异常，上传失败", Toast.LENGTH_SHORT).show();
                            }
                        }


                    }, imagePath, OSSHelper.IMAGE_FLODER, false);
                } else {
                    // With no picked image, the method returns here, before the result-code check
                    // and the super call below.
                    return;
                }

                break;
        }
        // Request code 2 is CustomerInfoAct started from the personal icon; result -1 is
        // RESULT_OK, and this screen then closes too.
        if (2 == arg0 && -1 == arg1) {
            finish();
        }
        super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    protected void onDestroy() {
        // The player is released and set to null, so later code must check for null before using
        // it.
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Stops any playing clip when the screen is no longer visible and puts the row icon back
        // to idle.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                anim.stop();
                audio_img.setBackgroundResource(R.drawable.speech_nor);
                audio_item_position = -1;
            }
        }
        super.onStop();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        // The clicked item is looked up in infos, and that index travels in arg1 of the message to
        // mHandler.
        final int pos = infos.indexOf(parent.getItemAtPosition(position));
        // Type 5 rows have no long-press action, but the press is still consumed.
        if (infos.get(pos).getData_type() == 5) {
            return true;
        }
        if (infos.get(pos).getData_type() == 2) {
            List<String> items = new ArrayList<String>();
            items.add("保存至相册");
            items.add("删除记录");
            // Picture rows get a popup; the picked item's position becomes msg.what, which
            // mHandler reads as 1 for save and 2 for delete.
            PopwindowUtil.showSuspensionPop(this, view, view, items, new PopwindowUtil.setOnPopItemClickListener() {

                @Override
                public void onClick(int position) {
                    Message m = Message.obtain();
                    m.what = position;
                    m.arg1 = pos;
                    mHandler.sendMessage(m);
                }
            });
        } else {
            Message m = Message.obtain();
            // All types other than 2 and 5 go straight to the delete confirmation.
            m.what = 2;// 删除记录
            m.arg1 = pos;
            mHandler.sendMessage(m);
        }
        return true;
    }


    /**
     * Runs long-press actions: what selects the action, and arg1 is the row's index in infos.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int pos = msg.arg1;
            switch (msg.what) {
                case 1:// 保存至相册
                    // The photo value is cut to the part after the first "/", so "img/abc.jpg"
                    // becomes "abc.jpg"; a value without "/" is used as is.
                    String s = infos.get(pos).getPhotos().contains("/") ? infos.get(pos).getPhotos().split("/")[1] : infos.get(pos).getPhotos();
                    FileUtils.savePicToDCIM(CustomerNotesAct.this, s, true);
                    break;
                case 2:// 删除记录
                    ExtAlertDialog.showSureDlg(CustomerNotesAct.this, "提示", "是否删除当前记录？", "", new ExtAlertDialog.IExtDlgClick() {

                        @Override
                        public void Oclick(int result) {
                            // result 1 is the confirm button; any other result leaves the note in
                            // place.
                            if (result == 1) {
                                // The note is captured now so that the delete callbacks remove
                                // this object even if rows shift before they reply.
                                final CustomerNotesV3 item = infos.get(pos);
                                int type = infos.get(pos).getData_type();
                                switch (type) {
                                    case 1:// 图文
                                        // Type 1 keeps a comma-separated photo list. One storage
                                        // delete is sent per photo without waiting for replies,
                                        // and flag reaches pics.length on the last pass, so the
                                        // server record is deleted once. "a.jpg,b.jpg" sends two
                                        // file deletes and then one record delete.
                                        String[] pics = infos.get(pos).getPhotos().split(",");
                                        if (pics.length == 0) {
                                            delServerData(pos);
                                        } else {
                                            int flag = 0;
                                            for (int i = 0; i < pics.length; i++) {
                                                OSSHelper.delFileV3(pics[i], new Handler() {
                                                    @Override
                                                    public void handleMessage(Message msg) {
                                                    }
                                                });
                                                flag++;
                                                if (flag == pics.length) {
                                                    delServerData(pos);
                                                }
                                            }
                                        }
                                        break;
                                    case 2:// 图片
                                        if (TextUtils.isEmpty(infos.get(pos).getPhotos())) {
                                            delServerData(pos);
                                        } else {
                                            // Only after storage reports what 1 for the picture is
                                            // the server record deleted; a failed file delete
                                            // keeps the note.
                                            OSSHelper.delFileV3(infos.get(pos).getPhotos(), new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    if (msg.what == 1) {
                                                        delServerData(item);
                                                    }
                                                }
                                            });
                                        }
                                        break;
                                    case 3:// 文字
                                        delServerData(pos);
                                        break;
                                    case 4:// 音频
                                        // Audio notes follow the picture rule: an empty audio_url
                                        // deletes only the record; otherwise the file is deleted
                                        // first.
                                        if (TextUtils.isEmpty(infos.get(pos).getAudio_url())) {
                                            delServerData(pos);
                                        } else {
                                            OSSHelper.delFileV3(infos.get(pos).getAudio_url(),
                                                    new Handler() {
                                                        @Override
                                                        public void handleMessage(Message msg) {
                                                            if (msg.what == 1) {
                                                                delServerData(item);
                                                            }
                                                        }
                                                    });
                                        }
                                        break;
                                }
                            }
                        }
                    });
                    break;
            }
        }
    };


    /**
     * Turns the index into its note now, before the request goes out.
     */
    private void delServerData(final int pos) {
        delServerData(infos.get(pos));
    }

    private void delServerData(final CustomerNotesV3 item) {
        // The note is removed by object rather than by index only after the server replies success
        // 1, so rows added or removed meanwhile do not shift the target. Otherwise the server's
        // "msg" is shown.
        NetworkInterfaceUtils.delRecord(item.getId(), new Handler() {
            public void handleMessage(Message msg) {
                String result = (String) msg.obj;
                Log.e(TAG, result);
                if (JsonHelper.getIntByName(result, "success") == 1) {
                    infos.remove(item);
                    NotesTimeTagUtil.setNotesTimeData(infos);
                    adapter.notifyDataSetChanged();
                } else {
                    String str = JsonHelper.getJsonStrByName(result, "msg");
                    Toast.makeText(CustomerNotesAct.this, str, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 把数据存到appserver
    private void saveAudioInfoToAppServer(final String uploadFileName) {
        // Registers an uploaded recording as a type 4 record with its file name and recordTime; on
        // success the returned "data" note is appended at the end.
        d.show();
        NetworkInterfaceUtils.addRecord(AppContext.curCustomer.getId(), 4, null, null, uploadFileName, recordTime, null, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (null != d && d.isShowing()) {
                    d.dismiss();
                }
                String result = (String) msg.obj;
                Log.d(TAG, result);
                if (JsonHelper.getIntByName(result, "success") == 1) {
                    String data = JsonHelper.getJsonStrByName(result, "data");
                    CustomerNotesV3 info = JsonHelper.jsonToObj(data, CustomerNotesV3.class);
                    infos.add(info);
                    NotesTimeTagUtil.setNotesTimeData(infos);
                    adapter.notifyDataSetChanged();
                    lv.setSelection(lv.getBottom());
                } else {
                    Toast.makeText(getApplicationContext(), "APP服务器异常，请稍后再试。", Toast.LENGTH_SHORT).show();
                    // When the server rejects the record, the uploaded file is deleted from
                    // storage, and only a failure of that delete is shown.
                    OSSHelper.delFileV3(uploadFileName, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what != 1) {
                                String str = (String) msg.obj;
                                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                // Runs on both outcomes and ends the recording flow that began with CMD_STOP.
                ConvenientlyInputView.setRecordingFinish();
            }
        });
    }

    /**
     * Registers an uploaded picture as a type 2 record with its file name and "width,height" size.
     * It follows saveAudioInfoToAppServer, but ends no recording, since none is in progress.
     */
    private void savePicInfoToAppServer(final String uploadFileName, String pic_size) {
        d.show();
        NetworkInterfaceUtils.addRecord(AppContext.curCustomer.getId(), 2, uploadFileName, pic_size, null, null, null, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (null != d && d.isShowing()) {
                    d.dismiss();
                }
                String result = (String) msg.obj;
                Log.d(TAG, result);
                if (JsonHelper.getIntByName(result, "success") == 1) {
                    String data = JsonHelper.getJsonStrByName(result, "data");
                    CustomerNotesV3 info = JsonHelper.jsonToObj(data, CustomerNotesV3.class);
                    infos.add(info);
                    NotesTimeTagUtil.setNotesTimeData(infos);
                    adapter.notifyDataSetChanged();
                    lv.setSelection(lv.getBottom());
                } else {
                    Toast.makeText(getApplicationContext(), "APP服务器异常，请稍后再试。", Toast.LENGTH_SHORT).show();
                    OSSHelper.delFileV3(uploadFileName, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what != 1) {
                                String str = (String) msg.obj;
                                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Back always closes the screen. Personal opens CustomerInfoAct with request code 2 only
        // when fromExtend is true, and otherwise closes this screen.
        switch (v.getId()) {
            case R.id.customer_notes_back:
                finish();
                break;
            case R.id.customer_notes_personal:
                if (fromExtend) {
                    Intent intent = new Intent(this, CustomerInfoAct.class);
                    intent.putExtra("fromExtend", fromExtend);
                    startActivityForResult(intent, 2);
                } else {
                    finish();
                }
                break;
            case R.id.customer_notes_mark:
                String name = AppContext.curCustomer.getName();
                // The customer's id and status must be numeric strings; parseInt throws
                // NumberFormatException otherwise.
                int customerid = Integer.parseInt(AppContext.curCustomer.getId());
                int status = Integer.parseInt(AppContext.curCustomer.getStatus());
                final MarkUpDialog markDlg = new MarkUpDialog(this);
                markDlg.show();
                markDlg.setData(name, customerid, status);
                // After a successful mark, completeListener reloads the list from page 1.
                markDlg.setOnMarkCompleteListener(completeListener);
                break;
        }
    }

    /**
     * position is an index into infos. A tap while idle plays that row's clip; any tap while a
     * clip is playing only stops it, so tapping row 5 during row 2's clip stops row 2 and does not
     * start row 5.
     */
    private CustomerNotesV3Adapter.OnAudioItemClickListener onAudioItemClickListener = new CustomerNotesV3Adapter.OnAudioItemClickListener() {

        @Override
        public void onItemClick(int position, ImageView audio_img) {
            CustomerNotesV3 info = infos.get(position);
            // Set before the type check, so a tap on a row that is not audio still updates the
            // tracked position.
            audio_item_position = position;
            if (info.getData_type() == 4) {// 播放音频
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        try {
                            mediaPlayer.reset();
                            // The local file path is built from the part of audio_url after its
                            // first "/".
                            mediaPlayer.setDataSource(AudioFileFunc
                                    .getFilePathV3(infos.get(position).getAudio_url().split("/")[1], true));
                            // prepare is synchronous, so start can follow at once.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            CustomerNotesAct.this.audio_img = audio_img;
                            audio_img.setBackgroundResource(R.anim.audio_play_anim);
                            // The background set just above must be an animation-list for this
                            // cast to succeed.
                            anim = (AnimationDrawable) audio_img.getBackground();
                            anim.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            audio_item_position = -1;
                            Toast.makeText(CustomerNotesAct.this, "播放失败", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            audio_item_position = -1;
                            Toast.makeText(CustomerNotesAct.this, "播放失败", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        mediaPlayer.stop();
                        anim.stop();
                        CustomerNotesAct.this.audio_img.setBackgroundResource(R.drawable.speech_nor);
                        audio_item_position = -1;
                    }
                }
            }
        }

    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Type 1 notes are copied into a NoteInfoV3 parcel and opened in PicAndTextInputAct with
        // checked false and archiving 0. Type 2 opens the single picture in a viewer; other types
        // do nothing on tap.
        CustomerNotesV3 i = (CustomerNotesV3) parent.getItemAtPosition(position);
        switch (i.getData_type()) {
            case 1:
                NoteInfoV3 info = new NoteInfoV3();
                info.setAudio_length(i.getAudio_length());
                info.setAudio_url(i.getAudio_url());
                info.setChecked(false);
                info.setCreate_time(i.getCreate_time());
                info.setData_type(i.getData_type());
                info.setId(i.getId());
                info.setIs_archiving(0);
                info.setPicture_size(i.getPicture_size());
                info.setPicture_url(i.getPhotos());
                info.setTextual(i.getNotes());
                info.setUser_id(i.getUserid());
                Intent intent =new Intent(this, PicAndTextInputAct.class);
                Bundle bundle =new Bundle();
                bundle.putParcelable("info", info);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 2:
                ViewImgDialog viewImage = new ViewImgDialog(this, false);
                viewImage.showImg(new String[]{((CustomerNotesV3) parent.getItemAtPosition(position)).getPhotos()}, 0);
                break;
        }

    }

    /**
     * A successful mark clears the rows and reloads from page 1, as onResume does.
     */
    private MarkUpDialog.OnMarkCompleteListener completeListener = new MarkUpDialog.OnMarkCompleteListener() {

        @Override
        public void onMarkComplete(boolean success) {
            // 更新标签后重新加载数据
            if (success) {
                page = 1;
                infos.clear();
                initData();
            }
        }
    };

}
