/*
 * Composes and publishes a team post made of text, images or both. Selected images live in the
 * static list Bimp.tempSelectBitmap, which the grid adapter shows; camera shots are appended to
 * it, and it is cleared on back, on the back key and on destroy. On release, image paths are
 * joined with commas and uploaded through OSSHelper.uploadPicV3. A successful upload then calls
 * addTeamDynamic with type 1 and the uploaded name, while text-only posts go straight to
 * addTeamDynamic with type 3. onUpdateServerResult closes the progress dialog and finishes the
 * screen when success is 1.
 */
package melnodex.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.adapter.ReleaseDynamicPicAdapter;
import melnodex.app.bean.ImageItem;
import melnodex.app.utils.Bimp;
import melnodex.app.utils.FileUtils;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.OSSHelper;
import melnodex.app.utils.Res;
import melnodex.app.widgets.ExtAlertDialog;

import java.util.List;

public class ReleaseDynamicAct extends BaseAct implements View.OnClickListener
{
	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int  TAKE_PICTURE=1;
	private ImageButton back;
	/**
	 * Decoded from icon_addpic_unfocused on every onCreate and exposed as a static.
	 */
	public static Bitmap bimap;
	private GridView gridview;
	private ReleaseDynamicPicAdapter adapter;
	private Button release;
	private EditText et;
	
	private Dialog d;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_dynamic_layout);
		
		
		
		Res.init(this);
		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
		
		initUi();
	}

	
	
	private void initUi(){
		
		back = (ImageButton) findViewById(R.id.release_dynamic_back);
		back.setOnClickListener(this);
		
		release = (Button) findViewById(R.id.release_dynamic_release);
		release.setOnClickListener(this);
		
		et = (EditText) findViewById(R.id.release_dynamic_et);
		
		gridview = (GridView) findViewById(R.id.release_dynamic_gridview);
		 adapter = new ReleaseDynamicPicAdapter(this);
		gridview.setAdapter(adapter);
		
		
		
		// Cannot be cancelled, so it stays up during the upload and post. It is dismissed in
		// onUpdateServerResult or in the upload failure branch.
		d = ExtAlertDialog.creatRequestDialog(this, "正在上传...");
		
		d.setCancelable(false);

	}
	
	
    @Override
	public void onClick(View v)
	{
		
    	switch (v.getId())
		{
			case R.id.release_dynamic_back :
				
				// The list is static and outlives this screen, so leaving must discard the
				// selection.
				Bimp.tempSelectBitmap.clear();
				
				this.finish();
				break;
				
			case R.id.release_dynamic_release :
                  
            	// Proceeds when the trimmed text is non-empty or at least one image is selected;
            	// if both are empty it shows a dialog.
            	if(!TextUtils.isEmpty(et.getText().toString().trim()) || Bimp.tempSelectBitmap.size() != 0){	
					                        
            		 d.show();
            		
            		 
            	     // Paths a, b, c join as "a,b,c", with no comma after the last one.
            	     StringBuilder sb = new StringBuilder();
				
				
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++)
					{
						if (i == (Bimp.tempSelectBitmap.size() - 1))
						{
							sb.append(Bimp.tempSelectBitmap.get(i).getImagePath());
						}
						else
						{
							sb.append(Bimp.tempSelectBitmap.get(i).getImagePath() + ",");
						}						
					}
					
				
				    // Images take priority: the text is sent only after the upload, together with
				    // the uploaded name.
				    if(!TextUtils.isEmpty(sb.toString())){//先上传图片	
						
				    	OSSHelper.uploadPicV3(this, new Handler(){
							
							@Override
							public void handleMessage(Message msg)
							{
								onUploadResult(msg);
							}
							
							
						}, sb.toString(), OSSHelper.IMAGE_FLODER,false);
					}
					else if(!TextUtils.isEmpty(et.getText().toString().trim())){//发送纯文本消息
						// Type 3 with empty image arguments is a text-only post.
						NetworkInterfaceUtils.addTeamDynamic(3, "", "", "", "", et.getText().toString().trim(), new Handler(){

							@Override
							public void handleMessage(Message msg)
							{
								onUpdateServerResult(msg);
								
							}
						});
						
					}
            	}
            	else{
            		ExtAlertDialog.showDialog(this, R.string.empty, R.string.no_data);
            	}
				
				
	break;


			default :
				break;
		}
	}
	
	/**
	 * Opens the system camera; the result comes back under TAKE_PICTURE.
	 */
	public void photo()
	{
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case TAKE_PICTURE :
				
				if (resultCode == Activity.RESULT_OK)
				{					
					// The file name is the username followed by the current time in milliseconds.
					// The stored image path adds ".jpg" under getV3StoreDir.
					String fileName = String.valueOf(AppContext.userInfo.getUsername())
                                       + String.valueOf(System.currentTimeMillis());
					
				    // Without an output URI, the camera returns a thumbnail bitmap in the "data"
				    // extra.
				    Bitmap bm = (Bitmap) data.getExtras().get("data");
					FileUtils.saveBitmap(bm, fileName);
					 
					ImageItem takePhoto = new ImageItem();
					takePhoto.setBitmap(bm);
					takePhoto.setImagePath(OSSHelper.getV3StoreDir() + fileName + ".jpg");
					// The grid shows the new photo when onResume refreshes the adapter.
					Bimp.tempSelectBitmap.add(takePhoto);
				}
				
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The shared list may have changed while away, for example after returning from the
		// camera.
		adapter.notifyDataSetChanged();
	}
	
	

	/**
	 * Two ways to show images from a start position: by an array of paths or by a list of
	 * ImageItem.
	 */
	public interface ShowImgDialog{
		
		public void showImg(String[] paths,int position);
		
		public void showImg(List<ImageItem> bitmaps, int position);
	}
   
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			Bimp.tempSelectBitmap.clear();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Clearing the static list makes the next compose start empty.
		Bimp.tempSelectBitmap.clear();
	}

	private void onUploadResult(Message msg){
		// Codes -1 and 0 take no action here.
		switch (msg.what)
		{
			case -1:
			case 0:
				
				break;
				
			case 1:
				
				// On success, obj holds the uploaded name string, which is passed as the image
				// argument of the type 1 post.
				String uploadName = (String) msg.obj;
				
				String textual = et.getText().toString().trim();
				
				NetworkInterfaceUtils.addTeamDynamic(1, uploadName, "", "", "", textual, new Handler(){

					@Override
					public void handleMessage(Message msg)
					{
						
						onUpdateServerResult(msg);
					
						
					}
				});
				

				break;
				
			// Any other code closes the dialog and reports that the upload failed.
			default:
				
				if (d != null && d.isShowing())
				{
					d.dismiss();
				}
				Toast.makeText(this, "上传图片失败", Toast.LENGTH_SHORT).show();
				break;
		}
	}
	
	private void onUpdateServerResult(Message msg){
		
		// Dismissed first, whatever the outcome.
		if (d != null && d.isShowing())
		{
			d.dismiss();
		}
		
		String resp = (String) msg.obj;
		
		int success = JsonHelper.getIntByName(resp, "success");
		
		if(success == 1){
			
			Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
			
			this.finish();
			
		}else{
			// On failure, the server's "msg" text is shown as is.
			String str = JsonHelper.getJsonStrByName(resp, "msg");
			
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}
}
