/*
 * Quick-entry notes screen listing records from the local t_snotes table: text-and-picture notes,
 * pictures and voice recordings. The bottom input view drives recording and text entry by sending
 * messages to UIHandler; a finished recording of at least one second is inserted into the table,
 * and a finished text entry simply reloads the list. Pictures picked from the gallery return
 * through onActivityResult, where they are copied and inserted along with their pixel size. Taps
 * open an editor or image viewer, long presses go through mHandler to save or delete a record, and
 * audio icons play through one shared MediaPlayer. initData rebuilds the list from the database on
 * resume and after every change.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.ContentValues;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.adapter.ConvenientlyInputAdapter;
import melnodex.app.bean.NoteInfoV3;
import melnodex.app.utils.AudioFileFunc;
import melnodex.app.utils.Bimp;
import melnodex.app.utils.DatabaseInstance;
import melnodex.app.utils.DateHelper;
import melnodex.app.utils.ErrorCode;
import melnodex.app.utils.FileUtils;
import melnodex.app.utils.NotesTimeTagUtil;
import melnodex.app.utils.OSSHelper;
import melnodex.app.utils.PopwindowUtil;
import melnodex.app.utils.VolumeUtil;
import melnodex.app.widgets.ConvenientlyInputView;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.ListViewExt;
import melnodex.app.widgets.ViewImgDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConvenientlyInputAct extends BaseAct implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener, View.OnClickListener {
    
    private ConvenientlyInputView inputView;// 底部的功能键
    private ListViewExt lv;// 中间自定义的listview
    private ConvenientlyInputAdapter adapter;// 自定义的listview适配器
    private List<NoteInfoV3> infos;// 便捷录入信息集合
    private MediaPlayer mediaPlayer;// 播放音频
    private ImageView audio_img;// 当前点击播放的音频图标
    /**
     * -1 means nothing is playing; set on an audio tap and reset on completion, stop, onStop or
     * playback failure.
     */
    private int audio_item_position = -1;// 找出当前点击语音图标的item position
    private AnimationDrawable anim;// 声音播放动画
    private ImageButton back;// 返回键
    private View record_lauyout;// 录音布局
    private View recording_layout;// 录音中布局
    private TextView archive;//入档
    /**
     * Upload progress dialog created once in initUi; the recording-cancel path is the only place
     * here that dismisses it.
     */
    private Dialog d;
    
    /**
     * Message.what value that UIHandler treats as finished text input; every other what value is
     * read through the "cmd" bundle key.
     */
    public static final int TEXT_INPUT_FINISHED = 100;
    
    private ImageView volume, cancel_record;// 音量图片、取消录音
    private TextView record_tip, mark;// 录音提示、标注内容
    /**
     * Used directly as an index into volume_pic; reset to 0 after a recording failure.
     */
    private int curVolume;// 当前音量大小
    /**
     * Set on CMD_STARTRECORD and compared with the stop time on CMD_STOP to enforce the one-second
     * minimum.
     */
    private long startRecordTime;// 录音开始录制时间
    /**
     * Duration in seconds with one decimal, stored as the audio length of the inserted record.
     */
    private String recordTime;// 录音录制的时间
    /**
     * Eight frames, so a volume value in case VOLUME must be 0 to 7 to index this array.
     */
    private int volume_pic[] = { R.drawable.recording_signal001, R.drawable.recording_signal002,
            R.drawable.recording_signal003, R.drawable.recording_signal004, R.drawable.recording_signal005,
            R.drawable.recording_signal006, R.drawable.recording_signal007, R.drawable.recording_signal008 };
    
    private final String TAG = "ConvenientlyInputAct";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conveniently_input_layout);
        initUi();
    }
    
    private void initUi() {
        // A single player serves every audio row; each new clip goes through reset first, and the
        // player is released in onDestroy.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On natural completion the icon goes back to the static speaker and the position
                // is cleared, so the next tap starts playback instead of stopping it.
                if (anim != null & anim.isRunning()) {
                    anim.stop();
                    audio_img.setBackgroundResource(R.drawable.speech_nor);
                    audio_item_position = -1;
                }
            }
        });
        
        inputView = (ConvenientlyInputView) findViewById(R.id.conveniently_input_view);
        inputView.setInputOperate(new UIHandler(), false);
        
        lv = (ListViewExt) findViewById(R.id.conveniently_input_lv);
        // initData clears and refills this same list object and then notifies the adapter, rather
        // than replacing the list.
        infos = new ArrayList<NoteInfoV3>();
        adapter = new ConvenientlyInputAdapter(ConvenientlyInputAct.this, infos);
        lv.setAdapter(adapter);
        // Pull-to-refresh and load-more are switched off; the list is filled only by initData.
        lv.setRefreshEnable(false);
        lv.setLoadEnable(false);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Restarts the play animation when the playing row is at the first visible index
                // or at first+count. For example, with first 3 and count 5, only positions 3 and 8
                // are checked.
                if (firstVisibleItem == audio_item_position
                        || firstVisibleItem + visibleItemCount == audio_item_position) {
                    if (mediaPlayer.isPlaying() && anim != null) {
                        anim.start();
                    }
                }
            }
            
        });
        // Audio icon taps arrive through this adapter listener, separately from whole-row clicks.
        adapter.setOnItemClickListener(onAudioItemClickListener);
        
        back = (ImageButton) findViewById(R.id.conveniently_input_back);
        back.setOnClickListener(this);
        
        // 录音
        record_lauyout = findViewById(R.id.conveniently_input_record_lauyout);
        recording_layout = findViewById(R.id.conveniently_input_recording_layout);
        volume = (ImageView) findViewById(R.id.conveniently_input_volume);
        cancel_record = (ImageView) findViewById(R.id.conveniently_input_cancel_record);
        record_tip = (TextView) findViewById(R.id.conveniently_input_record_tip);
        
        archive = (TextView) findViewById(R.id.conveniently_input_archive);
        archive.setOnClickListener(this);
        mark = (TextView) findViewById(R.id.conveniently_input_mark);
        
        mark.setVisibility(View.GONE);
        // 上传提示框
        d = ExtAlertDialog.creatRequestDialog(this, "正在上传...");
        
    }
    
    /**
     * what 100 reloads the list. Otherwise "cmd" selects: VOLUME, CMD_RECORDFAIL, CMD_STOP (finger
     * released), CMD_STARTRECORD and CMD_CANCEL (cancel toggle).
     */
    class UIHandler extends Handler {
        
        public UIHandler() {
        }
        
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TEXT_INPUT_FINISHED) {
                
                // 发送按钮的事件
                initData();
                
            } else {
                Bundle b = msg.getData();
                int vCmd = b.getInt("cmd");
                
                switch (vCmd) {
                
                // The sampled value picks a frame directly; for example, 3 shows
                // recording_signal004.
                case VolumeUtil.VOLUME:// 更新音量
                    curVolume = b.getInt("msg");
                    Log.i(TAG, curVolume + "");
                    volume.setImageResource(volume_pic[curVolume]);
                    break;
                
                case ConvenientlyInputView.CMD_RECORDFAIL:// 录音失败
                    int vErrorCode = b.getInt("msg");
                    String vMsg = ErrorCode.getErrorInfo(ConvenientlyInputAct.this, vErrorCode);
                    
                    record_lauyout.setVisibility(View.GONE);
                    // Stops volume sampling and returns the input view to its not-recording state,
                    // so a new press can start over.
                    VolumeUtil.getInstance().endSampling();
                    
                    Toast.makeText(ConvenientlyInputAct.this, "录音失败：" + vMsg, Toast.LENGTH_SHORT).show();
                    ConvenientlyInputView.setRecordingFinish();
                    curVolume = 0;
                    break;
                
                case ConvenientlyInputView.CMD_STOP:
                    
                    // 释放手指后的事件
                    
                    long stopTime = System.currentTimeMillis();
                    Log.e(TAG, "TIME:" + (stopTime - startRecordTime));
                    // Recordings shorter than 1000 ms, for example 800 ms, are dropped: nothing is
                    // inserted, the input view is reset and the overlay hidden.
                    if (stopTime - startRecordTime < 1000) {
                        Toast.makeText(ConvenientlyInputAct.this, "录音时间太短", Toast.LENGTH_SHORT).show();
                        ConvenientlyInputView.setRecordingFinish();
                        
                        if (record_lauyout != null && record_lauyout.isShown()) {
                            record_lauyout.setVisibility(View.GONE);
                        }
                        
                        return;
                    }
                    
                    // Elapsed milliseconds as seconds; for example, 2345 ms gives 2.345, which
                    // becomes "2.3" when formatted below.
                    double temp = (stopTime - startRecordTime) / 1000.0;
                    
                    // "msg" carries the file type; only FLAG_AMR is handled, so any other type
                    // saves nothing.
                    int vFileType = b.getInt("msg");
                    
                    String path;
                    boolean isCanceling;
                    
                    switch (vFileType) {
                    
                    case ConvenientlyInputView.FLAG_AMR:// 音频
                        isCanceling = b.getBoolean("isCanceling");
                        
                        // Releasing while in the slide-up cancel state discards the recording
                        // without inserting a row.
                        if (isCanceling) {
                            if (d != null && d.isShowing())
                                d.dismiss();
                            if (record_lauyout != null && record_lauyout.isShown())
                                record_lauyout.setVisibility(View.GONE);
                            return;
                        }
                        
                        record_lauyout.setVisibility(View.GONE);
                        
                        Log.i(TAG, temp + "");
                        recordTime = String.format("%.1f", temp);
                        // The recorded file path is read from AudioFileFunc.curAudio.
                        path = AudioFileFunc.curAudio;
                        // 插入数据库
                        // 不需要上传服务器
                        DatabaseInstance.getInstance().insertFastRecord("t_snotes", null, 4,
                                "", path, recordTime, "", "0");
                        // 更新界面
                        initData();
                        // Type 4 is the audio type that the delete handler and the playback
                        // listener look for.
                        break;
                    
                    default:
                        break;
                    }
                    
                    break;
                
                case ConvenientlyInputView.CMD_STARTRECORD:// 开始录音
                    // Shows the overlay with the recording view and no cancel icon, and starts the
                    // duration timer.
                    record_lauyout.setVisibility(View.VISIBLE);
                    cancel_record.setVisibility(View.GONE);
                    recording_layout.setVisibility(View.VISIBLE);
                    startRecordTime = System.currentTimeMillis();
                    break;
                
                case ConvenientlyInputView.CMD_CANCEL:// 上滑取消状态变化
                    // Cancel toggling only matters while the overlay is visible; it swaps between
                    // the cancel icon and the recording view and updates the hint text.
                    if (record_lauyout != null && record_lauyout.isShown()) {
                        isCanceling = b.getBoolean("isCanceling");
                        if (isCanceling) {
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
                
                default:
                    break;
                }
            }
            
        }
    }
    
    private void initData() {
        // A full reload each time: when the query returns null or nothing, the list stays empty
        // but the adapter is still notified.
        infos.clear();
        List<NoteInfoV3> temp = DatabaseInstance.getInstance().getFastRecord();
        if (temp != null && temp.size() > 0) {
            infos.addAll(temp);
            // 设置时间显示
            NotesTimeTagUtil.setConvenientlyTimeData(infos);
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the end of the list after each reload.
        lv.setSelection(adapter.getCount());
    }
    
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        switch (arg0) {
        // Request GET_ONE_PIC takes only the first selected image. The shared Bimp.tempSelectBitmap is
        // cleared either way. With no image the method returns without calling super; after an
        // insert it breaks and super runs.
        case ConvenientlyInputView.GET_ONE_PIC:
            String imagePath = null;
            // Only the first selected image is used, even if several were chosen.
            if (Bimp.tempSelectBitmap.size() > 0) {
                imagePath = Bimp.tempSelectBitmap.get(0).imagePath;
            }
            Bimp.tempSelectBitmap.clear();
            
            if (!TextUtils.isEmpty(imagePath)) {
                // 拷贝图片
                String savePath = FileUtils.saveFastRecord(this, imagePath);
                
                ContentValues values = new ContentValues();
                values.put("user_id", AppContext.userInfo.getId());
                // Type 2 is the picture-only type, which long press offers to save to the album
                // and a tap opens in the viewer.
                values.put("data_type", 2);
                values.put("picture_url", savePath);
                values.put("audio_url", "");
                values.put("audio_length", 0);
                values.put("textual", "");
                values.put("create_time", DateHelper.getCurrentDate());
                
                // 获取图片尺寸，存入数据库
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the bounds, so no bitmap is allocated; the size is stored as
                // "width,height", for example "1080,1920".
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(savePath, options);
                int width = options.outWidth;
                int height = options.outHeight;
                String pic_size = width + "," + height;
                values.put("picture_size", pic_size);
                
                DatabaseInstance.getInstance().insert("t_snotes", null, values);
                
                initData();
                break;
            }
            return;
        }
        super.onActivityResult(arg0, arg1, arg2);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }
    
    @Override
    protected void onDestroy() {
        // The player is nulled after release, so the audio tap listener returns early if called
        // later.
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }
    
    @Override
    protected void onStop() {
        // Leaving the screen stops playback and resets the icon and the position, so playback does
        // not carry on in the background.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            anim.stop();
            audio_img.setBackgroundResource(R.drawable.speech_nor);
            audio_item_position = -1;
        }
        super.onStop();
    }
    
    /**
     * what 1 saves the picture to the album and what 2 asks to delete the record; arg1 is the
     * record's index in infos.
     */
    private Handler mHandler = new Handler() {
        
        public void handleMessage(android.os.Message msg) {
            final int pos = msg.arg1;
            switch (msg.what) {
            case 1:
                // 保存图片至相册
                File f = new File(infos.get(pos).getPicture_url());
                if (!f.exists()) {
                    Toast.makeText(ConvenientlyInputAct.this, "文件不存在", Toast.LENGTH_SHORT).show();
                } else {
                    String fileName = f.getName();
                    // Only the file name is passed on, not the full path.
                    FileUtils.savePicToDCIM(ConvenientlyInputAct.this, fileName, false);
                }
                
                break;
            
            case 2:
                // 删除图片或语音时，弹出确定对话框，是否删除
                ExtAlertDialog.showSureDlg(ConvenientlyInputAct.this, "提示", "是否删除当前记录？", "", new ExtAlertDialog.IExtDlgClick() {
                    
                    @Override
                    public void Oclick(int result) {
                        if (result == 1) {
                            int type = infos.get(pos).getData_type();
                            int id = infos.get(pos).getId();
                            // Types 1 and 2 own a picture file and type 4 an audio file; any other
                            // type has only its row deleted.
                            if (type == 1 || type == 2) {
                                FileUtils.delFastRecordFile(infos.get(pos).getPicture_url());
                            } else if (type == 4) {
                                FileUtils.delFastRecordFile(infos.get(pos).getAudio_url());
                            }
                            
                            // Deletes by row id, then reloads so the indexes in infos match the
                            // table again.
                            int affectedRows = DatabaseInstance.getInstance().delFastRecord(id);
                            Log.w("123", affectedRows + " rows has bean affected");
                            
                            initData();
                        }
                    }
                });
                break;
            
            default:
                break;
            }
        }
    };
    
    /**
     * 条目长按事件：图片弹出保存/删除选项，其他记录直接询问是否删除
     **/
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        // Maps the adapter item back to its index in infos with indexOf; that index travels as
        // arg1 to mHandler.
        final int pos = infos.indexOf(parent.getItemAtPosition(position));
        // Type 5 rows ignore long press but still consume it by returning true.
        if (infos.get(pos).getData_type() != 5) {
            
            if (infos.get(pos).getData_type() == 2) {
                
                List<String> list = new ArrayList<String>();
                list.add("保存至相册");
                list.add("删除记录");
                // For pictures, the chosen popup entry's position becomes the message's what
                // value.
                PopwindowUtil.showSuspensionPop(this, view, view, list, new PopwindowUtil.setOnPopItemClickListener() {
                    
                    @Override
                    public void onClick(int position) {
                        // 通过handler触发
                        Message m = Message.obtain();
                        m.what = position;
                        m.arg1 = pos;
                        mHandler.sendMessage(m);
                    }
                });
            } else {
                // 通过handler触发
                Message m = Message.obtain();
                // Non-picture records go straight to the delete confirmation.
                m.what = 2;
                m.arg1 = pos;
                mHandler.sendMessage(m);
            }
        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.conveniently_input_back:
            this.finish();
            break;
        
        case R.id.conveniently_input_archive:
            
            Intent intent = new Intent(ConvenientlyInputAct.this, ArchiveAct.class);
            startActivity(intent);
            
            break;
        
        default:
            break;
        }
    }
    
    private ConvenientlyInputAdapter.OnAudioItemClickListener onAudioItemClickListener = new ConvenientlyInputAdapter.OnAudioItemClickListener() {
        
        @Override
        public void onItemClick(int position, ImageView audio_img) {
            NoteInfoV3 info = infos.get(position);
            
            // Recorded before the type check, so a tap on a non-audio row also overwrites the
            // tracked position.
            audio_item_position = position;
            
            if (info.getData_type() == 4) {
                if (mediaPlayer == null)
                    return;
                // A tap while anything is playing only stops it. For example, tapping a second
                // clip during the first stops the first and does not start the second.
                if (!mediaPlayer.isPlaying()) {
                    try {
                        // reset returns the player to idle, which is needed before setDataSource
                        // can be called again.
                        mediaPlayer.reset();
                        
                        String path = infos.get(position).getAudio_url();
                        
                        // Only the file name of the stored path is kept and placed under
                        // OSSHelper.getV3FastRecordDir(); for example, "a/b/x.amr" becomes that
                        // directory plus "x.amr".
                        String[] s = path.split("/");
                        if (s != null && s.length > 0) {
                            path = OSSHelper.getV3FastRecordDir() + s[s.length - 1];
                        }
                        
                        // 提供数据源路径
                        mediaPlayer.setDataSource(path);
                        // 装载流媒体
                        mediaPlayer.prepare();
                        // 播放流媒体
                        mediaPlayer.start();
                        // The playing icon is kept so completion, stop and onStop can reset its background.
                        ConvenientlyInputAct.this.audio_img = audio_img;
                        audio_img.setBackgroundResource(R.anim.audio_play_anim);
                        // The animation-list background is cast to AnimationDrawable, so the frame
                        // animation can be started and stopped later.
                        anim = (AnimationDrawable) audio_img.getBackground();
                        anim.start();
                    }
                    catch (IllegalStateException e) {
                        e.printStackTrace();
                        audio_item_position = -1;
                        Toast.makeText(ConvenientlyInputAct.this, "播放失败", Toast.LENGTH_SHORT).show();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        audio_item_position = -1;
                        Toast.makeText(ConvenientlyInputAct.this, "播放失败", Toast.LENGTH_SHORT).show();
                    }
                }
                
                else {
                    // stop leaves the player stopped; the next play goes through reset and prepare
                    // again.
                    mediaPlayer.stop();
                    anim.stop();
                    ConvenientlyInputAct.this.audio_img.setBackgroundResource(R.drawable.speech_nor);
                    audio_item_position = -1;
                }
            }
        }
    };
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NoteInfoV3 info = (NoteInfoV3) parent.getItemAtPosition(position);
        
        // 1文本和图片，2图片，4现场录音,5特征文件
        switch (info.getData_type()) {
        case 1:
            // Type 1 opens the editor with the whole note passed as the parcelable "info".
            Intent intent = new Intent(ConvenientlyInputAct.this, PicAndTextInputAct.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("info", info);
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        case 2:
            ViewImgDialog viewImage = new ViewImgDialog(this, true);
            // The viewer gets a one-element array and starts at index 0.
            String[] s = { ((NoteInfoV3) parent.getItemAtPosition(position)).getPicture_url() };
            viewImage.showImg(s, 0);
            break;
        default:
            break;
        }
        
    }
    
    @Override
    public void finish() {
        super.finish();
        // Every finish on this screen, including the back button, uses this closing transition.
        overridePendingTransition(R.anim.activity_fake, R.anim.activity_close);
    }
    
}
