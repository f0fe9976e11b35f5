/*
 * Binds a list of comments to rows that show the sender's avatar, name, formatted send time and
 * text. The avatar is fetched asynchronously through OSSHelper with a per-row Handler. The row
 * keeps that Handler as its avatar tag, so a finished download paints the row only if the row
 * still belongs to the same bind. Comments addressed to a user other than the signed-in one are
 * shown as a reply, with the receiver's name highlighted.
 */
package melnodex.app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.CommentBean;
import melnodex.app.utils.BitmapUtils;
import melnodex.app.utils.DateHelper;
import melnodex.app.utils.OSSHelper;
import melnodex.app.widgets.CircularImage;

import java.util.List;

public class CommentDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CommentBean> infos;
	private Activity activity;
	/**
	 * 点击侦听
	 */
	public static interface OnCommentClickedListener {
		/**
		 * Callbacks for a tapped comment, either by row position or by the bean together with
		 * activity and comment ids.
		 */
		void onCommentClicked(int position);
		void onCommentClicked(CommentBean bean, int act_id, int cmt_id);
	}
	
	public CommentDetailAdapter(Activity activity, List<CommentBean> infos) {
		super();
		this.activity = activity;
		this.infos = infos;
		inflater = LayoutInflater.from(activity);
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.comment_detail_item, null);
			holder.head = (CircularImage) convertView.findViewById(R.id.comment_detail_item_head);
			holder.name = (TextView) convertView.findViewById(R.id.comment_detail_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.comment_detail_item_time);
			holder.content = (TextView) convertView.findViewById(R.id.comment_detail_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ViewHolder viewHolder = holder;
		
		// A new Handler is made on every bind. It accepts only messages with what == 1 that carry
		// a local file path, scales that file to 36x36 through BitmapUtils, and draws it only if
		// the avatar's tag is still this Handler, so a slow download from an earlier bind of a
		// recycled row is ignored.
		Handler headHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what ==1 && viewHolder.head.getTag() == this)
				{
					String path = (String) msg.obj;
					Bitmap bitmap = BitmapUtils.scaleImage(activity,path, 36, 36);
					viewHolder.head.setImageBitmap(bitmap);
				}
			}
		};
		viewHolder.head.setTag(headHandler);
		// The default head stays visible until the download reports back.
		viewHolder.head.setImageResource(R.drawable.user_default_head2x);
		OSSHelper.downloadFileV3(infos.get(position).getSender_head_url(),false,headHandler);
		
		holder.name.setText(infos.get(position).getSender_name());
		holder.time.setText(DateHelper.getExtendItemTime(infos.get(position).getSend_time()));
		// A receive id of 0 means no receiver. A nonzero id that differs from the current user's
		// id (parsed from its string) gives the highlighted reply form; otherwise only the words
		// are shown. AppContext.userInfo must already be set.
		if(infos.get(position).getReceive_id() != 0
				&& infos.get(position).getReceive_id() != Integer.parseInt(AppContext.userInfo.getId()))
			inflateReComment(infos.get(position),holder.content);
		else
			holder.content.setText(infos.get(position).getWords());
		return convertView;
	}
	
	private void inflateReComment(CommentBean info, TextView tv)
	{
		// With a receiver name the text is the prefix, the name, a full-width colon and the words;
		// with a null name only the prefix is kept and the words are dropped.
		String str = "回复 "+(info.getReceive_name()==null?"":info.getReceive_name()+"："+info.getWords());
		SpannableString ss = new SpannableString(str);
		// The prefix "回复 " is three characters long, so the name starts at index 3; e.g. a
		// 4-character name gives a span from 3 to 7, and a null name gives an empty span from 3 to
		// 3.
		int start = 3;
		int end = start+(info.getReceive_name() == null ? 0 : info.getReceive_name().length());
		ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.dark_blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ss);
	}
	
	private class ViewHolder {
		private CircularImage head;
		private TextView name;
		private TextView time;
		private TextView content;
	}
}
