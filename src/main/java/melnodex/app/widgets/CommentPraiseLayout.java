/*
 * Shows likes above comments under a post. setData stores the lists, the post position and a
 * listener, then inflateData rebuilds the rows. The likes row lists every name with the names
 * coloured. Up to two comment rows are rendered, either as plain comments or as replies depending
 * on receive_id. A third row offers the full count when there are more than two. Row taps go back
 * to the listener with the comment and its index, and the third row reports only the post
 * position.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnodex.app.R;
import melnodex.app.bean.CommentBean;
import melnodex.app.bean.PraiseBean;

import java.util.List;

/**
 * 评论和赞，赞在上，评论在下
 * 
 */
public class CommentPraiseLayout extends LinearLayout {
	private List<CommentBean> comments;
	private List<PraiseBean> praises;
	private TextView praise_tv, tv1, tv2, tv3;
	private Context context;
	private int dynamic_position;
	private View praise_layout;

	private OnCommentClickedListener listener;

	public CommentPraiseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOrientation(VERTICAL);
	}

	public CommentPraiseLayout(Context context) {
		super(context);
		this.setOrientation(VERTICAL);
	}

	/**
	 * 设置数据
	 * 
	 * @param comments 评论列表
	 * @param praises 喜欢列表
	 * @param listener
	 */
	public void setData(List<CommentBean> comments, List<PraiseBean> praises, OnCommentClickedListener listener,
			int dynamic_position) {
		this.dynamic_position = dynamic_position;
		this.comments = comments;
		this.praises = praises;
		this.listener = listener;
		inflateData(); // 添加到布局
	}

	private void inflateData() { // 只显示两条评论，其余全部放在查看所有评论页面，点赞列表显示所有赞
		// The whole block is hidden when there is nothing to show; a null list counts as empty.
		if ((praises == null || praises.size() == 0) && (comments == null || comments.size() == 0)) {// 不显示评论布局
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			// ---------------------填充赞-------------------------
			if (praises != null && praises.size() > 0) {
				praise_layout.setVisibility(VISIBLE);
				// Names are joined with 、 and the last one ends with a space, then the total is
				// appended: praises A and B give "A、B 等2人".
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < praises.size(); i++) {
					if (i == praises.size() - 1)
						sb.append(praises.get(i).getSender_name() + " ");
					else
						sb.append(praises.get(i).getSender_name() + "、");
				}
				String temp = sb.toString() + "等" + praises.size() + "人";
				SpannableString ss = new SpannableString(temp);
				ForegroundColorSpan foreSpan = new ForegroundColorSpan(context.getResources().getColor(
						R.color.dark_blue));
				// The colour span stops before the trailing space, so in the example it covers
				// "A、B" (0 to 3).
				int end = sb.length() - 1;
				if (end < 0)
					end = 0;
				ss.setSpan(foreSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				praise_tv.setText(ss);
			} else
				praise_layout.setVisibility(GONE);
			// ---------------------填充评论-------------------------
			if (comments != null && comments.size() == 1) {
				tv1.setVisibility(VISIBLE);
				tv2.setVisibility(GONE);
				tv3.setVisibility(GONE);
				CommentBean info = comments.get(0);
				int receive_id = info.getReceive_id();
				if (receive_id > 0)
					inflateReComment(info, tv1);
				else
					inflateComment(info, tv1);
			} else if (comments != null && comments.size() == 2) {
				tv1.setVisibility(VISIBLE);
				tv2.setVisibility(VISIBLE);
				tv3.setVisibility(GONE);
				if (comments.get(0).getReceive_id() > 0)
					inflateReComment(comments.get(0), tv1);
				else
					inflateComment(comments.get(0), tv1);
				if (comments.get(1).getReceive_id() > 0)
					inflateReComment(comments.get(1), tv2);
				else
					inflateComment(comments.get(1), tv2);
			} else if (comments != null && comments.size() > 2) {
				tv1.setVisibility(VISIBLE);
				tv2.setVisibility(VISIBLE);
				tv3.setVisibility(VISIBLE);
				if (comments.get(0).getReceive_id() > 0)
					inflateReComment(comments.get(0), tv1);
				else
					inflateComment(comments.get(0), tv1);
				if (comments.get(1).getReceive_id() > 0)
					inflateReComment(comments.get(1), tv2);
				else
					inflateComment(comments.get(1), tv2);
				// With more than two comments, the third row shows the total, e.g. 5 comments give
				// 查看全部5条评论.
				tv3.setText("查看全部" + comments.size() + "条评论");
			} else {
				// If comments are empty or null, all three rows are hidden and only the likes row
				// remains.
				tv1.setVisibility(GONE);
				tv2.setVisibility(GONE);
				tv3.setVisibility(GONE);
			}
		}
	}

	// 填充评论（如 "我:第一条回复"）
	private void inflateComment(CommentBean info, TextView tv) {
		// A null sender name only logs a warning and leaves the row's previous text in place.
		if (info.getSender_name() == null) {
			Log.w("123", "Sender_name is null,id=" + info.getSender_id());
		} else {
			String str = info.getSender_name() + "：" + info.getWords();
			SpannableString ss = new SpannableString(str);
			ForegroundColorSpan foreSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.dark_blue));
			int start = 0;
			// The span covers just the sender name; for sender A and words hi the text is A：hi and
			// the span runs 0 to 1.
			int end = TextUtils.isEmpty(info.getSender_name()) ? 0 : info.getSender_name().length();
			ss.setSpan(foreSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(ss);
		}
	}

	// 填充回复（如 转生 回复 我: XXXXX）
	private void inflateReComment(CommentBean info, TextView tv) {
		String str = info.getSender_name() + " 回复 " + info.getReceive_name() + "：" + info.getWords();
		SpannableString ss = new SpannableString(str);
		ForegroundColorSpan foreSpan1 = new ForegroundColorSpan(context.getResources().getColor(R.color.dark_blue));
		ForegroundColorSpan foreSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.dark_blue));
		int start1 = 0;
		int end1 = info.getSender_name().length();
		// With sender Tom and receiver Amy the string is Tom 回复 Amy：…, so end1 3, start2 7 and
		// end2 10 colour both names.
		int start2 = end1 + 4; // 跳过 " 回复 " 四个字符
		int end2 = start2 + info.getReceive_name().length();
		ss.setSpan(foreSpan1, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(foreSpan2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ss);
	}

	private void initListen() {
		tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a row reports the comment at that row's index together with the stored
				// post position. The size guards ignore taps on rows with no comment behind them.
				if (comments == null || comments.size() == 0)
					return;
				listener.onCommentClicked(comments.get(0), dynamic_position, 0);
			}
		});
		tv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (comments == null || comments.size() < 2)
					return;
				listener.onCommentClicked(comments.get(1), dynamic_position, 1);
			}
		});
		tv3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The third row uses the single-argument overload, passing only the post position.
				listener.onCommentClicked(dynamic_position);
			}
		});
	}

	public CommentPraiseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(VERTICAL);
		// context is kept for colour lookups when building spans; only this constructor inflates
		// the layout and attaches the row listeners.
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.comment_praise_layout, this);
		praise_layout = findViewById(R.id.praise_layout);
		praise_tv = (TextView) findViewById(R.id.praise_tv);
		tv1 = (TextView) findViewById(R.id.comment_praise_tv1);
		tv2 = (TextView) findViewById(R.id.comment_praise_tv2);
		tv3 = (TextView) findViewById(R.id.comment_praise_tv3);
		initListen();
	}

	public interface OnCommentClickedListener {
		public void onCommentClicked(CommentBean comment, int dynamic_position, int comment_position);

		public void onCommentClicked(int dynamic_position);
	}
}
