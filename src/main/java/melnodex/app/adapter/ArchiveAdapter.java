/*
 * Adapter that draws a list of notes, each in one of four content blocks chosen by its data type,
 * with a toggle button laid over the content and a choose button shown for checked notes. getView
 * recycles rows through a ViewHolder, hides every block, and then shows only the block for the
 * note's type. Each block registers a one-shot scroll listener that later sizes the toggle to the
 * block's measured size. Toggle taps go through ToggleClickListener, which reads the row position
 * from the button's tag and forwards it, with the checked state, to the listener set through
 * setOnItemClickListener.
 */
package melnodex.app.adapter;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.NoteInfoV3;
import melnodex.app.utils.ImageLoaderV3;
import melnodex.app.utils.OSSHelper;
import melnodex.app.widgets.RoundCornerImageView;

import java.util.List;

public class ArchiveAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * May be null; getCount treats null as empty, but getItem and getView index it directly.
	 */
	private List<NoteInfoV3> infos;
	private Activity context;

	public ArchiveAdapter(Activity context, List<NoteInfoV3> infos) {
		this.context = context;
		this.infos = infos;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (infos == null) ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}
	
	/**
	 * Caches the row's child views on the row through setTag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		View toggle;
		Button choosedbt;
		ToggleButton toggle_button;
		
		View pic$text_layout;
		ImageView pic$text_pic;
		TextView pic$text_text;

		RoundCornerImageView pic;

		TextView text;

		View audio_layout;
		TextView audio_text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoteInfoV3 info = infos.get(position);

		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.archive_item_layout, null);
			
			holder = new ViewHolder();
			
			holder.toggle = convertView.findViewById(R.id.toggle);
			holder.toggle_button = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			holder.choosedbt = (Button) convertView.findViewById(R.id.choosedbt);
			
			holder.pic$text_layout = convertView.findViewById(R.id.archive_pic$text_layout);
			holder.pic$text_pic = (ImageView) convertView.findViewById(R.id.archive_pic$text_pic);
			holder.pic$text_text = (TextView) convertView.findViewById(R.id.archive_pic$text_text);

			holder.pic = (RoundCornerImageView) convertView.findViewById(R.id.archive_pic);

			holder.text = (TextView) convertView.findViewById(R.id.archive_text);

			holder.audio_layout = convertView
					.findViewById(R.id.archive_audio_layout);
			holder.audio_text = (TextView) convertView
					.findViewById(R.id.archive_audio_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/**
		 * 进行恢复
		 */
		holder.pic$text_layout.setVisibility(View.GONE);
		// A recycled row may still show another note type's block, so every block is hidden before
		// the matching case reveals its own.
		holder.pic.setVisibility(View.GONE);
		holder.text.setVisibility(View.GONE);
		holder.audio_layout.setVisibility(View.GONE);
		
		// The toggle stays hidden until a scroll listener has sized it to the content block.
		holder.toggle_button.setVisibility(View.GONE);
		
		
		// Data types other than 1 to 4 show no content block; the toggle still gets its tag,
		// listener and checked state below.
		switch (info.getData_type()) {
		case 4: // audio
			holder.audio_layout.setVisibility(View.VISIBLE);

			// Seconds are followed by two apostrophes, for example a length of 12 shows as 12''.
			holder.audio_text.setText(info.getAudio_length() + "''");
			
			holder.audio_layout.setTag(position);
			
			// The audio download is started every time this row is drawn.
			OSSHelper.downloadFileV3(info.getAudio_url(), true, new Handler());
			
			// The listener fires on the first scroll change anywhere in the view tree and removes
			// itself, so it runs once. By then the block has been laid out and its measured size
			// is valid, which it is not yet while getView runs.
			holder.audio_layout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					holder.audio_layout.getViewTreeObserver().removeOnScrollChangedListener(this);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							holder.audio_layout.getMeasuredWidth(),
							holder.audio_layout.getMeasuredHeight());
					DisplayMetrics metric = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay().getMetrics(metric);
					float density = metric.density;
					// Margins are 15dp at the sides and 8dp above and below, converted to pixels;
					// at density 2 that is 30 and 16 px.
					params.setMargins((int) (15*density),(int)(8*density),(int)(15*density),(int)(8*density));
					holder.toggle_button.setLayoutParams(params);
					holder.toggle_button.setVisibility(View.VISIBLE);
				}
			});
			
			break;
		case 2: // picture
			holder.pic.setVisibility(View.VISIBLE);

			// Expected to hold "width,height" in pixels; calculateInSampleSize parses it.
			String pic_size = info.getPicture_size();
			DisplayMetrics metric = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metric);
			float density = metric.density;
			int width = AppContext.getDisplayWidth();
			// display width minus left and right margins (15dp each)
			width = (int) (width - 30 * density);
			int[] result = calculateInSampleSize(pic_size, width / 2);
			
			
			// result[1] and result[2] are the scaled width and height in pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					result[1], result[2]);
			params.leftMargin = params.rightMargin = (int) (15 * density);
			params.topMargin = params.bottomMargin = (int) (8 * density);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			holder.pic.setLayoutParams(params);
			holder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// The loader receives the size in dp, that is, pixels divided by density.
			ImageLoaderV3.form(context).DisplayImage(info.getPicture_url(),
					holder.pic,
					(int)(result[1] / density),
					(int)(result[2] / density), false, true);
			
			holder.pic.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					holder.pic.getViewTreeObserver().removeOnScrollChangedListener(this);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							holder.pic.getMeasuredWidth(),
							holder.pic.getMeasuredHeight());
					DisplayMetrics metric = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay().getMetrics(metric);
					float density = metric.density;
					params.setMargins((int)(15*density),(int)(8*density),(int)(15*density),(int)(8*density));
					// Only the picture variant also centers the toggle in its parent.
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					holder.toggle_button.setLayoutParams(params);
					holder.toggle_button.setVisibility(View.VISIBLE);
				}
			});
			break;
		case 3: // text
			holder.text.setVisibility(View.VISIBLE);

			holder.text.setText(info.getTextual());
			
			holder.text.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					holder.text.getViewTreeObserver().removeOnScrollChangedListener(this);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							holder.text.getMeasuredWidth(),
							holder.text.getMeasuredHeight());
					DisplayMetrics metric = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay().getMetrics(metric);
					float density = metric.density;
					params.setMargins((int)(15*density),(int)(8*density),(int)(15*density),(int)(8*density));
					holder.toggle_button.setLayoutParams(params);
					holder.toggle_button.setVisibility(View.VISIBLE);
				}
			});
			break;
		case 1: // text with picture
			holder.pic$text_layout.setVisibility(View.VISIBLE);
			
			// picture_url may list several comma-separated URLs; only the first is shown, as a
			// 70x70 thumbnail.
			String[] pics = info.getPicture_url().split(",");
			if(pics != null & pics.length > 0){
				ImageLoaderV3.form(context).DisplayImage(pics[0], holder.pic$text_pic, 70, 70,
						false, true);
			}
			
			holder.pic$text_layout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				/**
				 * 主界面刷新的时候，会造成组件大小变化，
				 * 而这些events和其大小有关,所以首先使用一个Listener，
				 * 去监听界面变化，而后在进行组件大小的修改
				 */
				@Override
				public void onScrollChanged() {
					holder.pic$text_layout.getViewTreeObserver().removeOnScrollChangedListener(this);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							holder.pic$text_layout.getMeasuredWidth(),
							holder.pic$text_layout.getMeasuredHeight());
					DisplayMetrics metric = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay().getMetrics(metric);
					float density = metric.density;
					params.setMargins((int)(15*density),(int)(8*density),(int)(15*density),(int)(8*density));
					holder.toggle_button.setLayoutParams(params);
					holder.toggle_button.setVisibility(View.VISIBLE);
				}
			});
			
			holder.pic$text_text.setText(info.getTextual());
			break;
		}

		// The position tags let the shared ToggleClickListener and any choose-button handler know
		// which note the row shows.
		holder.toggle_button.setTag(position);
		holder.choosedbt.setTag(position);
		// A new listener is attached on each bind, tied to this row's choose button.
		holder.toggle_button.setOnClickListener(new ToggleClickListener(holder.choosedbt));

		// Toggle and choose-button state come from the note each time, so a recycled row does not
		// keep the previous note's state.
		if(info.isChecked()){
			holder.toggle_button.setChecked(true);
			holder.choosedbt.setVisibility(View.VISIBLE);
		}else{
			holder.toggle_button.setChecked(false);
			holder.choosedbt.setVisibility(View.GONE);
		}


		return convertView;
	}

	/**
	 * 计算宽度
	 */
	public static int[] calculateInSampleSize(String pic_size, int reqWidth){
		// 源图片的高度和宽度
		float width = Float
				.valueOf(pic_size.split(",")[0]);
		float height = Float
				.valueOf(pic_size.split(",")[1]);
		int inSampleSize = 1;

		double i = 1.0;
		if (width > reqWidth) {
			// 计算出实际宽度和目标宽度的比率
			i = width / reqWidth;
			inSampleSize = (int) Math.rint(i);
		}

		return new int[] { inSampleSize, (int) (width / i),
				(int) (height / i) };
	}

	/**
	 * The ishide argument receives the toggle's checked state after the tap.
	 */
	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position,boolean ishide,Button chooseButton);
	}

	/**
	 * 加入监听器
	 */

	private OnItemClickListener mOnItemClickListener;

	/**
	 * Only one listener is held; passing null stops the callbacks.
	 */
	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	/**
	 * ToggleButton的监听器
	 */
	private class ToggleClickListener implements View.OnClickListener {

		/**
		 * The choose button of the row this listener was created for, handed to the callback
		 * together with the toggle.
		 */
		Button chooseBt;

		public ToggleClickListener(Button choosebt) {
			chooseBt = choosebt;
		}

		@Override
		public void onClick(View view) {
			if (view instanceof ToggleButton) {
				ToggleButton toggleButton = (ToggleButton) view;
				// getView stores the row position in this tag as an Integer.
				int position = (Integer) toggleButton.getTag();
				// 回调
				if (infos != null && mOnItemClickListener != null && position < infos.size()) {
					mOnItemClickListener.onItemClick(toggleButton, position,
							toggleButton.isChecked(),chooseBt);
				}

			}
		}
	}

}
