/*
 * Edits a quick note of text plus pictures, either a new one or the one passed as the info extra.
 * Selected pictures live in the shared static list Bimp.tempSelectBitmap. This screen fills that
 * list from downloads, lays it out as a sideways grid and clears it when left. Saving joins the
 * picture paths and uploads them. With no current customer it also writes the note to a local file
 * and the t_snotes table; with a customer it adds or edits a server record once the upload reports
 * success.
 */
package melnodex.app.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.adapter.PicAdapter;
import melnodex.app.bean.ImageItem;
import melnodex.app.bean.NoteInfoV3;
import melnodex.app.utils.Bimp;
import melnodex.app.utils.DatabaseInstance;
import melnodex.app.utils.DateHelper;
import melnodex.app.utils.FileUtils;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.OSSHelper;
import melnodex.app.utils.Res;
import melnodex.app.widgets.ExtAlertDialog;

/**
 * 图文录入页面
 * 
 */
public class PicAndTextInputAct extends BaseAct implements View.OnClickListener {

    private EditText et;
    private ImageView addpic;
    private GridView gridview;
    private PicAdapter adapter;
    private TextView save;
    private Dialog d;
    private ImageButton back;

    /**
     * The note being edited, or null for a new note. This decides insert versus update in
     * saveLocal and add versus edit in updateServer.
     */
    NoteInfoV3 info;

    /**
     * Public and static, so it can be reached without an instance; replaced with a freshly decoded
     * drawable on every onCreate.
     */
    public static Bitmap bimap;// 刚开始，默认的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_text_input_layout);
        Res.init(this);
        bimap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_addpic_unfocused);
        // initUi must run before initData, which writes to the text field and redraws the grid
        // through the adapter made in initUi.
        initUi();
        initData();

    }

    private void initData() {
        info = getIntent().getParcelableExtra("info");
        if (info != null) {
            et.setText(info.getTextual());
            // Puts the cursor after the existing text; null text gives position 0.
            et.setSelection(info.getTextual() == null ? 0 : info.getTextual().length());
            // The flag passed is true when no customer is current. On what 1 the handler splits
            // the comma-separated paths, so "a.jpg,b.jpg" becomes two items, appends them to the
            // shared list and redraws the grid. Other codes are ignored.
            OSSHelper.downloadMultiFileV3(info.getPicture_url(), AppContext.curCustomer == null ? true : false, new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        String[] temp = ((String) msg.obj).split(",");
                        for (int i = 0; i < temp.length; i++) {
                            ImageItem item = new ImageItem();
                            item.setImagePath(temp[i]);
                            Bimp.tempSelectBitmap.add(item);
                        }
                        notifyGridView();
                    }
                }
            });
        }
    }

    public void notifyGridView() {
        // One column for each selected picture, plus one extra.
        int size = Bimp.tempSelectBitmap.size() + 1;
        int length = 80;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Widths are given in dp and turned into pixels. With 3 pictures and density 2, size is 4,
        // the grid is 4*(80+4)*2 = 672 px wide and each column is 160 px, so the grid grows
        // sideways instead of wrapping.
        int gridviewWidth = (int) (size * (length + 4) * density);
        int itemWidth = (int) (length * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
        gridview.setLayoutParams(params);
        gridview.setColumnWidth(itemWidth);
        gridview.setHorizontalSpacing(5);
        gridview.setStretchMode(GridView.NO_STRETCH);
        gridview.setNumColumns(size);
        adapter.notifyDataSetChanged();
        // Scrolls to the last slot, capped at index 8: with 3 pictures it selects 3, and with 9 or
        // more it selects 8.
        gridview.setSelection(Bimp.tempSelectBitmap.size() >= 9 ? 8 : Bimp.tempSelectBitmap.size());
    }

    private void initUi() {
        back = (ImageButton) findViewById(R.id.pic_text_input_back);
        back.setOnClickListener(this);
        addpic = (ImageView) findViewById(R.id.pic_text_addpic);
        addpic.setOnClickListener(this);
        save = (TextView) findViewById(R.id.pic_text_input_down);
        save.setOnClickListener(this);
        et = (EditText) findViewById(R.id.pic_text_input_et);
        gridview = (GridView) findViewById(R.id.pic_text_input_gridview);
        // The flag is true when no customer is current.
        adapter = new PicAdapter(this, AppContext.curCustomer == null ? true
                : false);
        gridview.setNumColumns(1);
        gridview.setAdapter(adapter);
        d = ExtAlertDialog.creatRequestDialog(this, "正在上传...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_text_input_back:// 返回
                // Leaving clears the shared selection so the next note starts empty.
                Bimp.tempSelectBitmap.clear();
                finish();
                break;
            case R.id.pic_text_input_down:// 完成保存
                // There is nothing to save when both the text and the picture list are empty. With
                // text only, the server is updated with an empty picture name, and the steps below
                // still run with an empty path list.
                if (TextUtils.isEmpty(et.getText().toString().trim())
                        && Bimp.tempSelectBitmap.size() == 0) {
                    ExtAlertDialog.showDialog(this, R.string.empty,
                            R.string.no_data);
                    return;
                } else if (Bimp.tempSelectBitmap.size() == 0) {
                    updateServer(""); // 只有文本内容的时候
                }
                StringBuilder builder = new StringBuilder();
                // Joins the paths with commas and no trailing comma: paths a and b give "a,b", and
                // an empty list gives an empty string.
                for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                    if (i == Bimp.tempSelectBitmap.size() - 1) {
                        builder.append(Bimp.tempSelectBitmap.get(i).getImagePath());
                        continue;
                    }
                    builder.append(Bimp.tempSelectBitmap.get(i).getImagePath() + ",");
                }
                if (AppContext.curCustomer == null) {
                    // With no current customer, the note is kept on the device: the joined paths
                    // go to a file, and saveLocal stores that file's path as picture_url and then
                    // finishes the activity.
                    String savePath = FileUtils.saveFastRecord(this, builder.toString());
                    saveLocal(1, savePath, et.getText().toString());
                } else {
                    // With a customer, the progress dialog stays up until the upload or the server
                    // call reports back.
                    d.show();
                }
                // Upload results: 1 passes the uploaded name on to updateServer, 0 and -1 only
                // close the dialog, and any other code closes it and shows a failure toast.
                OSSHelper.uploadPicV3(this, new Handler() {
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 0:
                            case -1:
                                if (d != null && d.isShowing()) {
                                    d.dismiss();
                                }
                                break;
                            case 1:
                                String uploadName = (String) msg.obj;
                                updateServer(uploadName);
                                break;
                            default:
                                if (d != null && d.isShowing()) {
                                    d.dismiss();
                                }
                                Toast.makeText(PicAndTextInputAct.this, "上传图片失败", 0).show();
                                break;
                        }
                    };
                }, builder.toString(), OSSHelper.IMAGE_FLODER, AppContext.curCustomer == null ? true : false);
                break;
            case R.id.pic_text_addpic:// 添加图片
                Intent intent = new Intent(this, AlbumActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * A new note gets a full row with empty audio fields, the current date and the logged-in user
     * id. An existing note only has its type, picture and text columns updated, matched by _id.
     * The database is closed and the activity finished in both cases.
     */
    private void saveLocal(int dataType, String uploadName, String text) {
        SQLiteDatabase db = DatabaseInstance.getInstance().getWritableDatabase();
        if (info == null) {
            ContentValues values = new ContentValues();
            values.put("data_type", dataType);
            values.put("picture_url", uploadName);
            values.put("audio_url", "");
            values.put("audio_length", 0);
            values.put("textual", text);
            values.put("create_time", DateHelper.getCurrentDate());
            values.put("user_id", AppContext.userInfo.getId());
            values.put("picture_size", "0");
            db.insert("t_snotes", null, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("data_type", dataType);
            values.put("picture_url", uploadName);
            values.put("textual", text);
            db.update("t_snotes", values, "_id = ?",
                    new String[] { info.getId() + "" });
        }
        db.close();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid each time the screen returns, so any change made to the shared list
        // while another screen was in front is shown.
        notifyGridView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key clears the shared selection just as the back button does; default
            // handling then closes the screen.
            Bimp.tempSelectBitmap.clear();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used by both the add and edit calls. The dialog is closed either way; what 200 finishes the
     * screen, and any other code keeps it open with a save-failure toast.
     */
    private void handleResult(Message msg) {
        if (d != null && d.isShowing()) {
            d.dismiss();
        }

        if (msg.what == 200) {
            finish();
        } else {
            Toast.makeText(PicAndTextInputAct.this, "保存失败", 0).show();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared list again, since the activity can end without going through the back
        // paths.
        Bimp.tempSelectBitmap.clear();
    }

    /**
     * Only acts when a customer is current. An existing note is edited by its id, otherwise a new
     * record is added, both with data type 1 and the current text. With no customer, nothing is
     * sent.
     */
    private void updateServer(String uploadName) {
        if (info != null && AppContext.curCustomer != null) {
            Log.w("123", "recorid:" + info.getId() + "---customerid:"
                    + AppContext.curCustomer.getId()
                    + "---data_type:" + 1 + "---photos:" + uploadName
                    + "---notes:" +
                    et.getText().toString());
            NetworkInterfaceUtils.editRecord(info.getId() + "", AppContext.curCustomer.getId(), 1, uploadName, null,
                    null, null, et.getText().toString(), new Handler() {
                public void handleMessage(Message msg) {
                    handleResult(msg);
                }
            });
        } else if (info == null && AppContext.curCustomer != null) {
            NetworkInterfaceUtils.addRecord(AppContext.curCustomer.getId(), 1,
                    uploadName, null, null, null, et.getText().toString(),
                    new Handler() {
                        public void handleMessage(Message msg) {
                            handleResult(msg);
                        }
                    });
        }
    }
}
