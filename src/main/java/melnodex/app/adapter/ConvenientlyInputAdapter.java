/*
 * Binds notes of four kinds to one row layout, and the data type decides which section is visible:
 * picture with text, single picture, text, or audio. A note flagged to show time gets a header
 * formatted from its creation time. Single pictures are sized from their stored "width,height"
 * string by calculateInSampleSize so that they fit half of the usable screen width. Taps on an
 * audio row go through AudioClickListener to the listener registered with setOnItemClickListener,
 * which receives the row position and the row's audio icon.
 */
package melnodex.app.adapter;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.NoteInfoV3;
import melnodex.app.utils.DateHelper;
import melnodex.app.utils.ImageLoaderV3;
import melnodex.app.utils.OSSHelper;
import melnodex.app.widgets.RoundCornerImageView;

import java.util.List;

public class ConvenientlyInputAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * getView reads from this list by position, so it must be non-null whenever rows are bound.
	 */
	private List<NoteInfoV3> infos;
	private OnAudioItemClickListener mOnItemClickListener;

	public ConvenientlyInputAdapter(Activity context, List<NoteInfoV3> infos) {
		super();
		this.context = context;
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NoteInfoV3 info = infos.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.conveniently_list_item, null);
			holder = new ViewHolder();
			holder.time_tag = (TextView) convertView.findViewById(R.id.conveniently_time_tag);
			holder.pic$text_layout = convertView.findViewById(R.id.conveniently_pic$text_layout);
			holder.pic$text_pic = (ImageView) convertView.findViewById(R.id.conveniently_pic$text_pic);
			holder.pic$text_text = (TextView) convertView.findViewById(R.id.conveniently_pic$text_text);
			holder.pic = (RoundCornerImageView) convertView.findViewById(R.id.conveniently_pic);
			holder.text = (TextView) convertView.findViewById(R.id.conveniently_text);
			holder.audio_layout = convertView.findViewById(R.id.conveniently_audio_layout);
			holder.audio_img = (ImageView) convertView.findViewById(R.id.conveniently_audio_img);
			holder.audio_text = (TextView) convertView.findViewById(R.id.conveniently_audio_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.time_tag.setVisibility(View.GONE);
		}
		
		if(info.isShowTime()){
			holder.time_tag.setVisibility(View.VISIBLE);
			String t = DateHelper.getConvenientlyTimeTag(info.getCreate_time());
			holder.time_tag.setText(t);
		}else{
			holder.time_tag.setVisibility(View.GONE);
		}

		// Type 1 is picture with text, 2 a single picture, 3 text only and 4 audio. Each case sets
		// all four sections, so a recycled row shows only the current type; any other value leaves
		// the sections as they were last set.
		switch (info.getData_type()) {
		case 1:
			holder.pic$text_layout.setVisibility(View.VISIBLE);
			holder.pic.setVisibility(View.GONE);
			holder.text.setVisibility(View.GONE);
			holder.audio_layout.setVisibility(View.GONE);
			// Picture urls are comma-separated; only the first is shown, as a 70x70 thumbnail.
			String[] pics = info.getPicture_url().split(",");
			// The placeholder is set before loading so a recycled row does not show the previous
			// note's picture in the meantime.
			holder.pic$text_pic.setImageResource(R.drawable.default_icon_load);
			if (pics!=null & pics.length>0)
			{
				ImageLoaderV3.form(context).DisplayImage(pics[0], holder.pic$text_pic, 70, 70, false, true);
			}
			holder.pic$text_text.setText(info.getTextual());
			break;
		case 2:
			holder.pic$text_layout.setVisibility(View.GONE);
			holder.pic.setVisibility(View.VISIBLE);
			holder.text.setVisibility(View.GONE);
			holder.audio_layout.setVisibility(View.GONE);
			//图片的宽和高
			String pic_size = info.getPicture_size();
			
			DisplayMetrics metric = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metric);
			float density = metric.density;
			//留白
			int width = AppContext.getDisplayWidth();
			// Subtracts a 15dp margin on each side, converted to pixels; the float result is
			// truncated back into the int.
			width -= 30*density;
			
			// The target width is half the usable width. For example, a 1080 px display at density
			// 3 gives 990 usable, a target of 495, and a "1200,800" picture becomes 495 x 330 px.
			int[] result = calculateInSampleSize(pic_size,width/2);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(result[1], result[2]);
			params.leftMargin = params.rightMargin = (int) (15*density);
			params.topMargin = params.bottomMargin =(int) (8*density); 
			params.gravity = Gravity.CENTER_HORIZONTAL;
			holder.pic.setLayoutParams(params);

			holder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			// The loader gets the fitted size divided by density, which is 165 x 110 in the
			// example above.
			ImageLoaderV3.form(context).DisplayImage(info.getPicture_url(), holder.pic, (int)(result[1]/density), (int)(result[2]/density), false, true);
			break;
		case 3:
			holder.pic$text_layout.setVisibility(View.GONE);
			holder.pic.setVisibility(View.GONE);
			holder.text.setVisibility(View.VISIBLE);
			holder.audio_layout.setVisibility(View.GONE);
			holder.text.setText(info.getTextual());
			break;
		case 4:
			holder.pic$text_layout.setVisibility(View.GONE);
			holder.pic.setVisibility(View.GONE);
			holder.text.setVisibility(View.GONE);
			holder.audio_layout.setVisibility(View.VISIBLE);
			// The length is followed by two apostrophes as a seconds mark.
			holder.audio_text.setText(info.getAudio_length()+"''");
			// AudioClickListener reads this position back from the tag when the row is tapped.
			holder.audio_layout.setTag(Integer.valueOf(position));
			// The download starts with the audio flag set to true and a plain Handler, so no
			// message it sends is acted on here.
			OSSHelper.downloadFileV3(info.getAudio_url(),true,new Handler());
			holder.audio_layout.setTag(Integer.valueOf(position));
			// add listener 
			holder.audio_layout.setOnClickListener(new AudioClickListener(holder.audio_img));
			holder.audio_layout.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			break;
		}
		
		return convertView;
	}

	/**
	 * 
	 * @param pic_size
	 * @param des
	 * @return int[0]:缩放比例,int[1]:缩放后的长度,int[2]:缩放后的高度
	 */
	public static int[] calculateInSampleSize(String pic_size,int des) {
		// Width and height are parsed from "w,h". If the width exceeds des, both sides are divided
		// by w/des and inSampleSize is that ratio rounded by Math.rint (halves go to even);
		// otherwise the ratio stays 1 and the size is unchanged. E.g. "1200,800" with des 300
		// gives {4, 300, 200}, and "200,100" with des 300 gives {1, 200, 100}.
		float w = Float.valueOf(pic_size.split(",")[0]);
		float h = Float.valueOf(pic_size.split(",")[1]);
		int[] result =new int[3];
		// Calculate ratio of width to requested width
		int inSampleSize = 1;
		double ratio = 1.0;
		if (w > des) {
			ratio = w / des;
			inSampleSize = (int)Math.rint(ratio);
		}

		result[0] = inSampleSize;
		result[1] = (int)(w / ratio);
		result[2] = (int)(h / ratio);
		return result;
	}

	private class AudioClickListener implements View.OnClickListener
	{
		ImageView audio_img;

		public AudioClickListener(ImageView iv)
		{
			audio_img = iv;
		}

		@Override
		public void onClick(View v)
		{
			// The position comes from the tag set in getView. The tap is skipped when no listener
			// is set or when the position is no longer inside the list.
			final int position = (Integer) v.getTag();
			if (infos!=null && mOnItemClickListener!=null && position < infos.size())
			{
				mOnItemClickListener.onItemClick(position, audio_img);
			}
		}

	}

	class ViewHolder {
		private View pic$text_layout;
		private ImageView pic$text_pic;
		private TextView pic$text_text;
		private RoundCornerImageView pic;
		private TextView text;
		private View audio_layout;
		private ImageView audio_img;
		private TextView audio_text;
		private TextView time_tag;
	}

	public interface OnAudioItemClickListener
	{
		/**
		 * Receives the tapped row position and that row's audio icon.
		 */
		void onItemClick(int position,ImageView audioImg);
	}
	
	public void setOnItemClickListener(OnAudioItemClickListener l)
	{
		mOnItemClickListener = l;
	}
}
