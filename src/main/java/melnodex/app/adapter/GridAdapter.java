/*
 * Shows up to nine images, named by a string array, in a grid, loading each through ImageLoaderV3.
 * A single image gets a larger layout of up to 200 dp, while two or more use 80 dp cells. If
 * loading runs out of memory, the loader's cache is cleared and the same load is tried once more.
 */
package melnodex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import melnodex.app.R;
import melnodex.app.utils.ImageLoaderV3;

public class GridAdapter  extends BaseAdapter {
    private Context context;
    private String[] imgs;
    ImageLoaderV3 loader;
    private boolean isFastRecord = false;
    private LayoutInflater inflater;
    public GridAdapter(Context c,String[] imgs,boolean isFastRecord){
        this.imgs=imgs;
       
        this.context=c;
        inflater=LayoutInflater.from(c);
        loader = ImageLoaderV3.form(c);
        this.isFastRecord = isFastRecord;
    }
    /**
     * Returns the adapter's own array, not a copy.
     */
    public String[] getSource(){
    	return imgs;
    }
    @Override
    public int getCount() {
        // Caps the grid at nine cells, so extra entries in imgs are never shown.
        return imgs.length < 9 ? imgs.length : 9;
    }
    @Override
    public Object getItem(int position) {
        // No item objects are exposed; callers read the image list through getSource.
        return null;
    }
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_published_grida, parent,false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The layout choice depends on the total image count, not on the position, so every cell
        // of one grid gets the same treatment.
        if(imgs.length == 1){
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	holder.image.setLayoutParams(params);
        	// This is 200 dp in pixels, for example 400 at density 2.
        	holder.image.setMaxHeight((int)(200 * getDM().density));
        	holder.image.setMaxWidth((int)(200 * getDM().density));
        	holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	try {
                // The last argument passes the isFastRecord flag given at construction on to the
                // loader.
                loader.DisplayImage(imgs[position], holder.image, 200, 200, false,isFastRecord);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.d("memory","out");
                // After an OutOfMemoryError the cache is cleared and the load is retried once; a
                // second error is not caught here.
                clearCache();
                loader.DisplayImage(imgs[position], holder.image, 200, 200, false,isFastRecord);
            }
        }else{
        	 holder.image.setMaxHeight((int)(80 * getDM().density));
        	 holder.image.setMinimumHeight((int)(80 * getDM().density));
        	try {
                loader.DisplayImage(imgs[position], holder.image, 80, 80, false,isFastRecord);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.d("memory","out");
                clearCache();
                loader.DisplayImage(imgs[position], holder.image, 80, 80, false, isFastRecord);
            }
        }
        return convertView;
    }

    public void clearCache(){
        if(loader != null){
            loader.clearCache();
        }
        
    }
	/**
	 * Casts the context to Activity, so the adapter must be built with an Activity context.
	 */
	public DisplayMetrics getDM() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
    private class ViewHolder
    {
        public ImageView image;
    }
}
