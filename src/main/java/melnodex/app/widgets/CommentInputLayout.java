/*
 * Bottom input bar that sends a comment on a post or a reply to one of its comments. setData
 * stores the target and the list positions, and typing shows the send button. Pressing send posts
 * the trimmed text through NetworkInterfaceUtils.setComment and handles the JSON answer in a
 * Handler. When "success" is 1, the "data" object is parsed into a CommentBean and passed to the
 * listener with the stored positions. Otherwise a toast shows the server's "msg", the bar hides
 * and the listener's failure callback runs. Both outcomes end in clearData.
 */
package melnodex.app.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.bean.CommentBean;
import melnodex.app.bean.TeamDynamicBean;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;

/**
 * 底部评论输入条
 *
 */
public class CommentInputLayout extends LinearLayout {
	private EditText et;
	private Button send;
	
	private CommentBean comment;
	private TeamDynamicBean dynamic;
	private CommentSuccessLinstener commentSuccessListener;
	/**
	 * A value of -1 means no comment is being replied to; setData and clearData set it.
	 */
	private int comment_position = -1;
	private int dynamic_position = -1;
	private Context context;

	public CommentInputLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CommentInputLayout(Context context) {
		super(context);
	}

	/**
	 * 设置相应数据
	 * 
	 * @param comment 某条评论，用于回复,若没有这项填null
	 * @param dynamic 对哪条动态评论
	 * @param dynamic_position  对哪条动态评论
	 * @param comment_position  某条评论的位置,若没有可填-1
	 * @param commentSuccessListener  评论完成监听（包括对个人回复和动态评论两者的监听）
	 */
	public void setData(CommentBean comment, TeamDynamicBean dynamic, int dynamic_position, int comment_position,
			CommentSuccessLinstener commentSuccessListener) {
		this.dynamic = dynamic;
		this.comment = comment;
		this.dynamic_position = dynamic_position;
		this.comment_position = comment_position;
		this.commentSuccessListener = commentSuccessListener;
		// When replying to a specific comment, the hint names that comment's sender; otherwise the
		// hint stays as it was.
		if (comment != null)
			et.setHint("回复 " + comment.getSender_name());
	}

	/**
	 * 清数据
	 */
	public void clearData() {
		this.comment = null;
		this.dynamic = null;
		this.dynamic_position=-1;
		this.comment_position=-1;
		et.setHint("评论及回复");
	}

	public CommentInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.comment_input_layout, this);
		et = (EditText) findViewById(R.id.comment_input_et);
		send = (Button) findViewById(R.id.comment_input_send);
		initListen();
	}

	private void initListen() {
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button is shown only while the field holds at least one character.
				if (s.length() > 0)
					send.setVisibility(View.VISIBLE);
				else
					send.setVisibility(View.GONE);
				send.clearFocus();
			}
		});
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				send.clearFocus();
				// A receiveId of 0 marks a comment on the post itself. A reply targets the sender
				// of the chosen comment and takes the post id from that comment, so setData must
				// have supplied a non-null dynamic or comment first.
				int dynamicId = 0;
				int receiveId = 0;
				if (comment == null) {// 对动态评论
					dynamicId = dynamic.getId();
				} else {// 对个人回复
					dynamicId = comment.getDynamic_id();
					receiveId = comment.getSender_id();
				}
				// Copied into a final local so the anonymous Handler can read it when the response
				// arrives.
				final int curId = receiveId;
				// The Handler is created without a Looper argument, so it binds to the current
				// thread's Looper, here the UI thread, and handleMessage can update views. msg.obj
				// is read as the raw JSON response string.
				NetworkInterfaceUtils.setComment(dynamicId, receiveId, et.getText().toString().trim(),
						new Handler() {

							@Override
							public void handleMessage(Message msg) {
								String str = (String) msg.obj;
								if (JsonHelper.getIntByName(str, "success") == 1) {
									et.setText("");
									et.clearFocus();
									String json = JsonHelper.getJsonStrByName(str, "data");
									CommentBean bean = JsonHelper.jsonToObj(json, CommentBean.class);
									// The listener receives the positions stored by setData, which
									// is why clearData runs only after this call.
									commentSuccessListener.onCommentSuccess(bean, dynamic_position, comment_position);
								} else {
									String temp = JsonHelper.getJsonStrByName(str, "msg");
									// For comments on the post, curId is 0, so this message
									// replaces the server's only when the reply target equals the
									// logged-in user's id.
									if (curId == Integer.parseInt(AppContext.userInfo.getId()))
										temp = "不能回复自己";
									Toast.makeText(context, temp, Toast.LENGTH_SHORT).show();
									et.setText("");
									et.clearFocus();
									commentSuccessListener.onCommentFailed();
									setVisibility(View.GONE);
								}
								// Runs in both branches, resetting the target, positions and hint
								// for the next input.
								clearData();
							}
						});
			}
		});
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Showing the bar moves focus into the text field.
		if (visibility == View.VISIBLE)
			et.requestFocus();
	}

	public interface CommentSuccessLinstener {
		public void onCommentSuccess(CommentBean bean, int dynamic_position, int comment_position);

		public void onCommentFailed();
	}
}
