/*
 * Supplies the guide pages, each with its own background, title image and content image, chosen by
 * page index from a fixed table.
 */
package melnodex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import melnodex.app.R;

public class GuideImageAdpater extends BaseAdapter {
	private LayoutInflater mInflater;
	//引导页每页的标题图片和内容图片
	private final static int ids[][] =
		   {
			      {R.drawable.guide_image1_title,R.drawable.guide_image2_title,R.drawable.guide_image3_title},
			      {R.drawable.guide_image1_content,R.drawable.guide_image2_content,R.drawable.guide_image3_content}
		    };
	public GuideImageAdpater(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The page count is the number of title images, which is three in the table.
		return ids[0].length;
	}

	@Override
	public Object getItem(int position) {

		// Items are just their positions.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = mInflater.inflate(R.layout.image_item, null);
			mHolder.iv_title = (ImageView)convertView.findViewById(R.id.iv_title);
			mHolder.iv_content = (ImageView) convertView.findViewById(R.id.iv_content);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// Only pages 0 to 2 have a background set; any other position would keep the background of
		// a recycled view.
		switch (position) {
		case 0:
			convertView.setBackgroundResource(R.drawable.guide_backgroud_1);
			break;
		case 1:
			convertView.setBackgroundResource(R.drawable.guide_backgroud_2);
			break;
		case 2:
			convertView.setBackgroundResource(R.drawable.guide_backgroud_3);
			break;
		default:
			break;
		}
		// Row 0 of ids holds the titles and row 1 the contents, so both rows need an entry for
		// every page.
		mHolder.iv_title.setImageResource(ids[0][position]);
		mHolder.iv_content.setImageResource(ids[1][position]);
		return convertView;
	}

	class Holder {
		ImageView iv_title;
		ImageView iv_content;
	}
}
