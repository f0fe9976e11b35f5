/*
 * Builds the rows of a note timeline in which each note has one of five data types. Each row holds
 * the content views for all types, and getView shows only the one for the note's type, with an
 * optional time header above it. For type 2, the stored original picture size and the screen width
 * are turned into a view size by calculateInSampleSize. The image is then loaded through
 * ImageLoaderV3. Type 4 rows keep their position in a tag and forward clicks to the
 * OnAudioItemClickListener set through setOnItemClickListener.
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
import melnodex.app.bean.CustomerNotesV3;
import melnodex.app.utils.DateHelper;
import melnodex.app.utils.ImageLoaderV3;
import melnodex.app.utils.OSSHelper;
import melnodex.app.widgets.RoundCornerImageView;

import java.util.List;

/**
 * 便记的ListView数据源
 */
public class CustomerNotesV3Adapter extends BaseAdapter {

	private Activity context;
	private List<CustomerNotesV3> infos;
	
	/**
	 * Stays null until setOnItemClickListener is called, and audio clicks before that are ignored.
	 */
	private OnAudioItemClickListener mOnItemClickListener;

	/**
	 * 便记的ListView数据源构造器
	 * @param context 上下文,由于调用过Activity中的:getWindowsManager(),所以不能使用ApplicationContext
	 * @param infos 便记数据源集合
	 */
	public CustomerNotesV3Adapter(Activity context, List<CustomerNotesV3> infos) {
		this.context = context;
		this.infos = infos;
	}

	/**
	 * The count is null-safe: a null list shows no rows.
	 */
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CustomerNotesV3 info = infos.get(position);
		final ViewHolder holder;

		if (convertView == null) {
			convertView 					= LayoutInflater.from(context).inflate(R.layout.conveniently_list_item, null);
			holder 							= new ViewHolder();
			holder.time_tag 				= (TextView) 		convertView.findViewById(R.id.conveniently_time_tag);			//展示时间的文本
			holder.pic$text_layout 			= 					convertView.findViewById(R.id.conveniently_pic$text_layout);	//图文数据源中的外层布局
			holder.pic$text_pic 			= (ImageView) 		convertView.findViewById(R.id.conveniently_pic$text_pic);		//图文数据源中右侧图片
			holder.pic$text_text 			= (TextView) 		convertView.findViewById(R.id.conveniently_pic$text_text);		//图文数据源中右侧文本
			holder.pic 						= (RoundCornerImageView) convertView.findViewById(R.id.conveniently_pic);					//显示图片的对象
			holder.text 					= (TextView) 		convertView.findViewById(R.id.conveniently_text);				//显示文本的对象
			holder.audio_layout 			= 					convertView.findViewById(R.id.conveniently_audio_layout);		//语音数据源中的外层布局
			holder.audio_img 				= (ImageView) 		convertView.findViewById(R.id.conveniently_audio_img);			//语音数据源动画图片的显示对象
			holder.audio_text 				= (TextView) 		convertView.findViewById(R.id.conveniently_audio_time);			//语音数据源时间的显示对象
			holder.mark 					= (TextView) 		convertView.findViewById(R.id.notes_mark_info);					//便签标题的对象
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		if (info.isShowTime()) {
			holder.time_tag.setVisibility(View.VISIBLE);
			String t = DateHelper.getConvenientlyTimeTag(info.getUpdate_time());
			holder.time_tag.setText(t);
		} else
			holder.time_tag.setVisibility(View.GONE);

		// All data types share one layout, so each case sets the visibility of all five content
		// views. Otherwise a recycled row could keep another type's view visible.
		switch (info.getData_type()) {
		case 1://文字+图片
			if(info.getPhotos() != null) {
				holder.pic$text_layout.setVisibility(View.VISIBLE);
				holder.pic.setVisibility(View.GONE);
				holder.text.setVisibility(View.GONE);
				holder.audio_layout.setVisibility(View.GONE);
				holder.mark.setVisibility(View.GONE);
				String[] pics = info.getPhotos().split(",");
				// The placeholder is set first so that a recycled row does not show the previous
				// note's picture while the first comma-separated photo loads at 70x70.
				holder.pic$text_pic.setImageResource(R.drawable.default_icon_load);
				if(pics != null & pics.length > 0) {
					ImageLoaderV3.form(context).DisplayImage(pics[0], holder.pic$text_pic, 70, 70, false, false);
				}
				holder.pic$text_text.setText(info.getNotes());
			}
			break;
		case 2://图片
			holder.pic$text_layout.setVisibility(View.GONE);
			holder.pic.setVisibility(View.VISIBLE);
			holder.text.setVisibility(View.GONE);
			holder.audio_layout.setVisibility(View.GONE);
			holder.mark.setVisibility(View.GONE);
			String pic_size = info.getPicture_size();//得到原始图片大小,以便我们处理
			//拿到屏幕的宽度
			DisplayMetrics metric = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metric);
			float density = metric.density;		  // 屏幕密度
			// Example: a width of 1080 at density 3 gives 1080 - 90 = 990 px, so the target width
			// is half of that, 495. A stored size of "1980,1485" then yields a 495x371 px view.
			int width = AppContext.getDisplayWidth();
			//设定左右两端的距离为15dp
			width = (int) (width - 30 * density);
			//计算压缩比例
			int[] result = calculateInSampleSize(pic_size, width / 2);

			// result[1] and result[2] are pixels for the layout params. The loader below gets them
			// divided by density, so 495x371 at density 3 becomes 165x123.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(result[1], result[2]);
			params.leftMargin = params.rightMargin = (int) (15 * density);	//左右两边距为15dp
			params.topMargin = params.bottomMargin = (int) (8 * density);	//上下两边距为8dp
			params.gravity = Gravity.CENTER_HORIZONTAL; 									//剧中显示
			
			holder.pic.setLayoutParams(params);
			//异步加载图片
			ImageLoaderV3.form(context).DisplayImage(info.getPhotos(), holder.pic, (int) (result[1] / density), (int) (result[2] / density), false, false);
			break;
		case 3://文字
			holder.pic$text_layout.setVisibility(View.GONE);
			holder.pic.setVisibility(View.GONE);
			holder.text.setVisibility(View.VISIBLE);
			holder.audio_layout.setVisibility(View.GONE);
			holder.mark.setVisibility(View.GONE);
			holder.text.setText(info.getNotes());
			break;
		case 4://语音
			holder.pic$text_layout.setVisibility(View.GONE);
			holder.pic.setVisibility(View.GONE);
			holder.text.setVisibility(View.GONE);
			holder.audio_layout.setVisibility(View.VISIBLE);
			holder.mark.setVisibility(View.GONE);
			// The audio length is shown with two apostrophes after it, e.g. 12 shows as 12''.
			holder.audio_text.setText(info.getAudio_length() + "''");
			// The tag carries the row position that AudioClickListener reads on a tap.
			holder.audio_layout.setTag(position);
			// OSSHelper.downloadFileV3 is called on every bind of an audio row, each time with a
			// new Handler created on the binding thread.
			OSSHelper.downloadFileV3(info.getAudio_url(), false, new Handler());//初始化下载
			holder.audio_layout.setTag(position);
			holder.audio_layout.setOnClickListener(new AudioClickListener(holder.audio_img));
			// Returning false leaves long presses unconsumed.
			holder.audio_layout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			break;
		case 5://便签
			holder.pic$text_layout.setVisibility(View.GONE);
			holder.pic.setVisibility(View.GONE);
			holder.text.setVisibility(View.GONE);
			holder.audio_layout.setVisibility(View.GONE);
			holder.mark.setVisibility(View.VISIBLE);
			String str = info.getNotes();
			holder.mark.setText(str == null ? "" : str);
			break;
		default:
			break;
		}

		return convertView;
	}

	class ViewHolder {
		private TextView time_tag; 			//展示时间的文本
		private View pic$text_layout;		//图文数据源中的外层布局
		private ImageView pic$text_pic;		//图文数据源中右侧图片
		private TextView pic$text_text;		//图文数据源中右侧文本
		private RoundCornerImageView pic;			//显示图片的对象
		private TextView text;				//显示文本的对象
		private View audio_layout;			//语音数据源中的外层布局
		private ImageView audio_img;		//语音数据源动画图片的显示对象
		private TextView audio_text;		//语音数据源时间的显示对象
		private TextView mark;				//便签标题的对象
	}

	/**
	 * 图片压缩比例计算
	 * @param pic_size 原图大小
	 * @param reqWidth 界面区域宽度
	 * @return [倍数, 显示宽度, 显示高度]
	 */
	public static int[] calculateInSampleSize(String pic_size, int reqWidth) {
		//得到原始图片的宽度和高度
		float width = Float.valueOf(pic_size.split(",")[0]);
		// pic_size must be "width,height", e.g. "1000,500". A value with no comma throws
		// ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
		float height = Float.valueOf(pic_size.split(",")[1]);
		int[] result = new int[3];
		int inSampleSize = 1;
		// i stays 1 when the picture fits, so the original size is returned with factor 1.
		double i = 1;
		//如果本身宽度是大于屏幕宽度的,那么我们计算宽度变化的倍数,保持原始图片的比例;如果不大于屏幕宽度就直接显示
		if(width > reqWidth) {
			//保持比例从原始大小变化到显示区域
			i = width / reqWidth;
			//四舍五入得到变化程度
			inSampleSize = (int) Math.rint(i);
		}
		
		// The factor is rounded with Math.rint, which rounds halves to even, but the size uses the
		// exact ratio. "1000,500" with reqWidth 400 gives i 2.5, factor 2 and size 400x200.
		result[0] = inSampleSize;
		result[1] = (int) (width / i);
		result[2] = (int) (height / i);
		return result;
	}
	
	
	/**
	 * Holds the audio image of the row it was built for. The clicked view's tag gives the
	 * position, which is checked against the current list size before the callback runs.
	 */
	private class AudioClickListener implements View.OnClickListener {
		ImageView audio_img;
		public AudioClickListener(ImageView audio_img) {
			this.audio_img = audio_img;
		}
		@Override
		public void onClick(View audio_layout) {
			int position = (Integer) audio_layout.getTag();
			if(infos != null && mOnItemClickListener != null && position < infos.size())
				mOnItemClickListener.onItemClick(position, audio_img);
		}
	}

	/**
	 * 设置监听回调
	 * @param l
	 */
	public void setOnItemClickListener(OnAudioItemClickListener l) {
		mOnItemClickListener = l;
	}

	/**
	 * 便记ListView语音数据源播放回调监听类
	 */
	public interface OnAudioItemClickListener {
		/**
		 * 便记ListView语音数据源监听点击回调方法
		 * @param position	点击的位置
		 * @param audioImg	播放的动画
		 */
		void onItemClick(int position, ImageView audioImg);
	}
}
