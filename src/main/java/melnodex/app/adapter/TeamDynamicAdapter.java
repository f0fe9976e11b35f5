/*
 * Binds a list of TeamDynamicBean posts to ListView rows, each showing the author's head and name,
 * collapsible text, an image grid, the time, a delete button or an owner label, and praise and
 * comment counts above a CommentPraiseLayout. Row clicks do not change data themselves. The text's
 * show-all opens CommentDetailAct for a result, the praise and comment buttons pass a type code
 * and a position to CommentPraiseBtnClickedListener, and a confirmed delete calls the server and
 * then DeleteDynamicListener. Each clickable view stores its row position as a tag, rewritten on
 * every bind, so a recycled row reports the item it now shows. updateCP redraws only the praise
 * and comment parts of one visible row, and it needs setListView to have been called first.
 */
package melnodex.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import melnodex.app.AppContext;
import melnodex.app.R;
import melnodex.app.activities.CommentDetailAct;
import melnodex.app.activities.TeamDynamicAct;
import melnodex.app.bean.TeamDynamicBean;
import melnodex.app.utils.DateHelper;
import melnodex.app.utils.ImageLoaderV3;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.NetworkInterfaceUtils;
import melnodex.app.utils.OSSHelper;
import melnodex.app.widgets.CircularImage;
import melnodex.app.widgets.CollapsibleTextView;
import melnodex.app.widgets.CommentPraiseLayout;
import melnodex.app.widgets.ExtAlertDialog;
import melnodex.app.widgets.NoScrollGridView;
import melnodex.app.widgets.ViewImgDialog;

import java.util.List;

public class TeamDynamicAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * The caller's list is kept by reference and read by index on each bind and in click
	 * callbacks, so anyone who changes it must call notifyDataSetChanged.
	 */
	private List<TeamDynamicBean> infos;
	/**
	 * Set only through setListView; updateCP reads it to find a visible child row.
	 */
	private ListView listView;
	/**
	 * Handed to every row's CommentPraiseLayout through setData, together with that row's
	 * position.
	 */
	private CommentPraiseLayout.OnCommentClickedListener listener;
	private CommentPraiseBtnClickedListener btnClickedListener;
	/**
	 * Stays null until setDeleteDynamicListener is called; a successful delete then removes the
	 * pictures but notifies no one.
	 */
	private DeleteDynamicListener deleteDynamicListener;
	
	
	public TeamDynamicAdapter(Activity context,
			List<TeamDynamicBean> infos, CommentPraiseLayout.OnCommentClickedListener listener,
			CommentPraiseBtnClickedListener btnClickedListener) {
		super();
		this.context = context;
		this.infos = infos;
		this.listener = listener;
		this.btnClickedListener = btnClickedListener;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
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
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the
		// ViewHolder stored in the view tag.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.team_dynamic_item, null);
			holder.head = (CircularImage)convertView.findViewById(R.id.team_dynamic_head);
			holder.name = (TextView)convertView.findViewById(R.id.team_dynamic_name);
			holder.content = (CollapsibleTextView)convertView.findViewById(R.id.team_dynamic_content);
			holder.img = (NoScrollGridView)convertView.findViewById(R.id.team_dynamic_img);
			holder.time = (TextView)convertView.findViewById(R.id.team_dynamic_time);
			holder.whosmember = (TextView) convertView.findViewById(R.id.team_dynamic_whosmember);
			holder.delete = (TextView) convertView.findViewById(R.id.team_dynamic_delete);
			
			holder.praiseLayout = convertView.findViewById(R.id.team_dynamic_praise_layout);
			holder.praise_iv = (ImageView) convertView.findViewById(R.id.team_dynamic_praise_iv);
			holder.praise_tv = (TextView) convertView.findViewById(R.id.team_dynamic_praise_tv);
			holder.commentLayout = convertView.findViewById(R.id.team_dynamic_comment_layout);
			holder.comment_iv = (ImageView) convertView.findViewById(R.id.team_dynamic_comment_iv);
			holder.comment_tv = (TextView) convertView.findViewById(R.id.team_dynamic_comment_tv);
			
			holder.comment_content = (CommentPraiseLayout) convertView.findViewById(R.id.team_dynamic_comment_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageLoaderV3 loader = ImageLoaderV3.form(context);
		// An OutOfMemoryError while loading the 36 by 36 head clears the loader cache and retries
		// once; a second failure propagates out of getView.
		try{
			int dp =36;
			loader.DisplayImage(infos.get(position).getHead_url(), holder.head,dp,dp,false,false);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			Log.d("memory", "out");
			loader.clearCache();
			int dp =36;
			loader.DisplayImage(infos.get(position).getHead_url(), holder.head,dp,dp,false,false);
		}
		
		holder.name.setText(infos.get(position).getRealname());
		
		holder.content.setDesc(infos.get(position).getTextual(), TextView.BufferType.SPANNABLE);
		// The position is stored on the view so the show-all listener reads the row's current item
		// when clicked.
		holder.content.setTag(position);
		final ViewHolder contentHolder = holder;
		holder.content.setShowAllInfoListener(new CollapsibleTextView.ShowAllInfoListener() {	
			@Override
			public void show() {
				final int pos = (Integer) contentHolder.content.getTag();
				Intent detailIntent = new Intent(context,CommentDetailAct.class);
				detailIntent.putExtra("dynamicId", infos.get(pos).getId());
				// Stores the position in the static TeamDynamicAct.curPosition, then starts the
				// detail screen for a result with request code 2.
				TeamDynamicAct.curPosition = pos;
				context.startActivityForResult(detailIntent, 2);
			}
		});
		
		// picture_url holds comma-separated image URLs; an empty value hides the grid.
		String paths = infos.get(position).getPicture_url();
		if(!TextUtils.isEmpty(paths)){
			final ViewImgDialog showImgDialog = new ViewImgDialog(context,false);
			String urls[]= paths.split(",");
			// One image gets a single 300 dp column, for example 600 px at density 2.0; two or
			// more images use three columns.
			if(urls.length == 1){
				holder.img.setNumColumns(1);
				holder.img.setColumnWidth((int)(300 * getDM().density));
			}else{
				holder.img.setNumColumns(3);
				holder.img.setColumnWidth(-1);
			}
			holder.img.setVisibility(View.VISIBLE);
			// A new GridAdapter is built on every bind, so a recycled grid never keeps the
			// previous row's URLs.
			GridAdapter adapter = new GridAdapter(context,urls,false);
			holder.img.setAdapter(adapter);
			holder.img.setTag(position);
			holder.img.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The URLs are read back from the grid's own adapter, so the dialog opens the
					// images currently bound at the tapped index.
					GridAdapter Adapter = (GridAdapter) parent.getAdapter();
					String[] url = Adapter.getSource();
					showImgDialog.showImg(url, position);					
				}	
			});	
		}else{
			holder.img.setVisibility(View.GONE);
		}		
		holder.time.setText(DateHelper.getTeamDynamicTime(infos.get(position).getCreate_time()));
		// Delete appears only on the current user's own posts; for example, user_id 15 and
		// userInfo id "15" show delete with a blank label, and other users' posts show "leadername
		// 的成员" or nothing. A non-numeric id makes parseInt throw.
		if (infos.get(position).getUser_id() == Integer.parseInt(AppContext.userInfo.getId())) {
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(deleteListen);
			holder.whosmember.setText("");
		} else {
			holder.delete.setVisibility(View.GONE);
			String leadername = infos.get(position).getLeadername();
			holder.whosmember.setText(TextUtils.isEmpty(leadername) ? "" : (leadername + " 的成员"));
		}
		// Counts and click handlers are refreshed on every bind, the same way updateCP refreshes
		// them for a single row.
		initPraise(position, holder);
		initComment(position, holder);
		holder.comment_content.setData(infos.get(position).getComments(),infos.get(position).getLikes(),listener,position);
		return convertView;
	}
	/**
	 * A praise state of islike 1 shows the pressed icon; a null or empty likes list shows the text
	 * "赞" instead of a count, and a click sends type 2 with the tagged position.
	 */
	public void initPraise(int position, ViewHolder holder) {
		
		if (infos.get(position).getIslike() == 1) {
			holder.praise_iv.setImageResource(R.drawable.like_down);
		} else {
			holder.praise_iv.setImageResource(R.drawable.like_nor);
		}
		if (infos.get(position).getLikes() != null && infos.get(position).getLikes().size() > 0) {
			holder.praise_tv.setText(infos.get(position).getLikes().size() + "");
		} else {
			holder.praise_tv.setText("赞");
		}
		holder.praiseLayout.setTag(position);
		holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				btnClickedListener.onCommentPraiseBtnClicked(2, pos);
			}
		});
	}
	/**
	 * A null or empty comments list shows "评论" instead of a count, and a click sends type 1 with
	 * the tagged position.
	 */
	public void initComment(int position, ViewHolder holder) {
		if (infos.get(position).getComments() != null && infos.get(position).getComments().size() > 0) {
			holder.comment_tv.setText(infos.get(position).getComments().size() + "");
		} else {
			holder.comment_tv.setText("评论");
		}
		holder.commentLayout.setTag(position);
		holder.commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				btnClickedListener.onCommentPraiseBtnClicked(1, pos);
			}
			
		});
	}
	/**
	 * One shared listener serves every delete button and takes the row from the view tag, so it
	 * must stay in step with the setTag call in getView.
	 */
	private View.OnClickListener deleteListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int pos = (Integer) v.getTag();
			ExtAlertDialog.showSureDlg(context, null, "确定删除吗？", null,
					new ExtAlertDialog.IExtDlgClick() {
						@Override
						public void Oclick(int result) {
							// The result 1 means the user confirmed; any other result does
							// nothing.
							if (result == 1) {
								NetworkInterfaceUtils.delTeamDynamic(infos.get(pos).getId() + "",new NetworkInterfaceUtils.NetRequestCallback() {
									@Override
									public void onCallback(String result) {
										// The rest of the flow runs only when the server reply has
										// success equal to 1; on any other reply the list is left
										// unchanged.
										int success = JsonHelper.getIntByName(result, "success");
										if (success == 1) {
											// remove the uploaded pictures only once the dynamic itself is deleted
											if (!TextUtils.isEmpty(infos.get(pos).getPicture_url())) {
												OSSHelper.delFileV3(infos.get(pos).getPicture_url(), null);
											}
											if (deleteDynamicListener != null) {
												deleteDynamicListener.onDelete(pos);
											}
										}
									}
								});
							}
						}
					});
		}
	};
	/**
	 * Fills new metrics from the activity's default display; getView uses its density to turn 300
	 * dp into pixels.
	 */
	public DisplayMetrics getDM() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	/**
	 * Maps a data position to a child of the ListView: with dynamicPosition 7 and first visible
	 * position 5, the child index is 2.
	 */
	public void updateCP(int dynamicPosition) {
		int visiblePosition = listView.getFirstVisiblePosition();
		int position = dynamicPosition - visiblePosition;
		View view = null;
		// A negative index means the row is scrolled above the screen, and getChildAt returns null
		// past the last child, so off-screen rows are skipped and redrawn on their next bind.
		if (position >= 0) {
			view = listView.getChildAt(position);
		}
		if (view != null) {
			TeamDynamicBean dynamicBean = infos.get(dynamicPosition);
			// A fresh holder with only the praise and comment views is filled, so the head, text
			// and images of the visible row are left untouched.
			ViewHolder holder = new ViewHolder();
			holder.praiseLayout = view.findViewById(R.id.team_dynamic_praise_layout);
			holder.praise_iv = (ImageView) view.findViewById(R.id.team_dynamic_praise_iv);
			holder.praise_tv = (TextView) view.findViewById(R.id.team_dynamic_praise_tv);
			holder.commentLayout = view.findViewById(R.id.team_dynamic_comment_layout);
			holder.comment_iv = (ImageView) view.findViewById(R.id.team_dynamic_comment_iv);
			holder.comment_tv = (TextView) view.findViewById(R.id.team_dynamic_comment_tv);
			
			holder.comment_content = (CommentPraiseLayout)view.findViewById(R.id.team_dynamic_comment_content);
			initPraise(dynamicPosition, holder);
			initComment(dynamicPosition, holder);
			holder.comment_content.setData(dynamicBean.getComments(), dynamicBean.getLikes(), listener, dynamicPosition);
		}
	}
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	/**
	 * dp 转成 px
	 */
	private float convertDpToPixel(float dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}
	public float getCharWidth(TextView textView,char str){
		textView.setText(String.valueOf(str));
		textView.measure(0,0);
		return textView.getMeasuredWidth();
	}
	public void setDeleteDynamicListener(DeleteDynamicListener deleteDynamicListener){
		this.deleteDynamicListener = deleteDynamicListener;
	}
	public interface DeleteDynamicListener{
		public void onDelete(int pos);
	}
	/**
	 * The type is 1 for the comment button and 2 for the praise button; position is the row's
	 * index in the list.
	 */
	public interface CommentPraiseBtnClickedListener {
		public void onCommentPraiseBtnClicked(int type,int position);
	}
	
	/**
	 * Holds one row's child views so getView skips findViewById when it reuses a row.
	 */
	private class ViewHolder{
		//头像
		private CircularImage head;
		//名字
		private TextView name; 
		//内容
		private CollapsibleTextView content;
		//图片include进来的girdview
		private NoScrollGridView img;
		//时间
		private TextView time;
		private TextView whosmember;
		private TextView delete;
		private View praiseLayout;
		private ImageView praise_iv;
		private TextView praise_tv;
		private View commentLayout;
		private ImageView comment_iv;
		private TextView comment_tv;
		private CommentPraiseLayout comment_content;
	}
}
