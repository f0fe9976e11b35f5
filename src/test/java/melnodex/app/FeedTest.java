/*
 * Tests the team feed with a team leader and one member stored on the server, switching the
 * signed-in account with as() and building a fresh screen after each switch. team() points
 * melnodex.oss.dir at a temporary folder, so pictures uploaded with a post can be found on disk
 * under "melnodex-production/", and empties Bimp.tempSelectBitmap, the static list of selected
 * pictures. Posts are made through the release screen or inserted directly with post(). The detail
 * screen is opened with detail(), built the way the feed and the team home start it.
 */
package melnodex.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import melnodex.app.activities.CommentDetailAct;
import melnodex.app.activities.ReleaseDynamicAct;
import melnodex.app.activities.TeamDynamicAct;
import melnodex.app.bean.ImageItem;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.Bimp;
import melnodex.app.utils.JsonHelper;
import melnodex.app.utils.Md5Helper;
import melnodex.stub.AccountRoutes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team feed, with a leader and a member of the leader's team on the server. */
public class FeedTest extends AppTest {
	/**
	 * The rule gives each test its own folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File oss;
	private Map<String, Object> leader, member;

	@Before
	public void team() throws Exception {
		oss = tmp.newFolder("oss");
		System.setProperty("melnodex.oss.dir", oss.getPath());
		// tempSelectBitmap is static, so pictures selected in an earlier test would otherwise
		// still be selected.
		Bimp.tempSelectBitmap.clear();
		leader = user("13800000001", "王队长");
		// The flags are put on the returned user maps, so later reads of these users see the
		// leader and their team link.
		leader.put("is_leader", "1");
		member = user("13800000002", "李四");
		member.put("leader_id", leader.get("id"));
	}

	@Test
	public void memberPostsPictureLeaderLikesUnlikesCommentsAndPosterSeesIt() throws Exception {
		as(member);
		TeamDynamicAct feed = Robolectric.setupActivity(TeamDynamicAct.class);
		settle();
		feed.findViewById(R.id.team_dynamic_edit).performClick();
		// The intent is kept so its result can be delivered back to the feed once the post is
		// made.
		Intent toRelease = shadowOf(feed).getNextStartedActivityForResult().intent;
		// The picture is selected before the release screen is built, as the album would leave it.
		Bimp.tempSelectBitmap.add(picture());
		ReleaseDynamicAct release = Robolectric.buildActivity(ReleaseDynamicAct.class, toRelease).setup().get();
		((EditText) release.findViewById(R.id.release_dynamic_et)).setText("今天签了两单");
		release.findViewById(R.id.release_dynamic_release).performClick();
		settle();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(release.isFinishing());
		Map<String, Object> post = server.table("dynamic").get(0);
		assertEquals("今天签了两单", post.get("textual"));
		// The post's picture_url is a path under "melnodex-production/" in the temporary folder.
		assertTrue(new File(oss, "melnodex-production/" + post.get("picture_url")).isFile());
		// The feed is given a cancelled result with no data; after settle it still lists the new
		// post.
		shadowOf(feed).receiveResult(toRelease, Activity.RESULT_CANCELED, null);
		settle();
		assertEquals("今天签了两单", text(row(feed), R.id.desc_tv));
		assertEquals(View.VISIBLE, row(feed).findViewById(R.id.team_dynamic_delete).getVisibility());

		as(leader);
		TeamDynamicAct seen = Robolectric.setupActivity(TeamDynamicAct.class);
		settle();
		assertEquals("李四", text(row(seen), R.id.team_dynamic_name));
		// The leader sees the member's post marked with the leader's name, and the delete button
		// only appears for the poster.
		assertEquals("王队长 的成员", text(row(seen), R.id.team_dynamic_whosmember));
		assertEquals(View.GONE, row(seen).findViewById(R.id.team_dynamic_delete).getVisibility());
		assertEquals(View.VISIBLE, row(seen).findViewById(R.id.team_dynamic_img).getVisibility());
		// Liking toggles: the first click shows 1 and adds a praise row; the second shows "赞"
		// again and removes it.
		row(seen).findViewById(R.id.team_dynamic_praise_layout).performClick();
		settle();
		assertEquals("1", text(row(seen), R.id.team_dynamic_praise_tv));
		assertEquals("王队长 等1人", text(row(seen), R.id.praise_tv));
		assertEquals(1, server.table("praise").size());
		row(seen).findViewById(R.id.team_dynamic_praise_layout).performClick();
		settle();
		assertEquals("赞", text(row(seen), R.id.team_dynamic_praise_tv));
		assertEquals(0, server.table("praise").size());
		row(seen).findViewById(R.id.team_dynamic_comment_layout).performClick();
		((EditText) seen.findViewById(R.id.comment_input_et)).setText("恭喜！");
		seen.findViewById(R.id.comment_input_send).performClick();
		settle();
		assertEquals("王队长：恭喜！", text(row(seen), R.id.comment_praise_tv1));

		as(member);
		CommentDetailAct detail = detail(post, 0);
		ListView comments = (ListView) detail.findViewById(R.id.comment_fragment_lv);
		assertEquals("王队长", text(comments.getChildAt(0), R.id.comment_detail_item_name));
		assertEquals("恭喜！", text(comments.getChildAt(0), R.id.comment_detail_item_content));
		// Tapping a comment makes the next send a reply to its sender, so the second comment's
		// receive_id is the leader.
		comments.performItemClick(comments.getChildAt(0), 0, 0);
		((EditText) detail.findViewById(R.id.comment_input_et)).setText("谢谢队长");
		detail.findViewById(R.id.comment_input_send).performClick();
		settle();
		assertEquals("回复 王队长：谢谢队长", text(comments.getChildAt(1), R.id.comment_detail_item_content));
		assertEquals(leader.get("id"), server.table("comment").get(1).get("receive_id"));
		// The member likes the post on the detail screen and then opens its likes, which count 1
		// and list the member.
		detail.findViewById(R.id.comment_detail_praise_layout).performClick();
		settle();
		detail.findViewById(R.id.cpi_praise_layout).performClick();
		settle();
		assertEquals("1", text(detail.findViewById(R.id.comment_detail_bar), R.id.cpi_praise_count));
		ListView likes = (ListView) detail.findViewById(R.id.praise_fragment_lv);
		assertEquals("李四", text(likes.getChildAt(0), R.id.praise_detail_item_name));
	}

	@Test
	public void posterDeletesOwnPostWithItsPictures() throws Exception {
		File stored = new File(oss, "melnodex-production/customer_notes_image/a.jpg");
		stored.getParentFile().mkdirs();
		assertTrue(stored.createNewFile());
		// Deleting the post must also delete this stored file.
		post(member, "customer_notes_image/a.jpg");
		as(member);
		TeamDynamicAct feed = Robolectric.setupActivity(TeamDynamicAct.class);
		settle();
		row(feed).findViewById(R.id.team_dynamic_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(server.table("dynamic").isEmpty());
		assertFalse(stored.exists());
		// The adapter reports one item beyond the posts, so no posts gives a count of 1.
		assertEquals(0, ((ListView) feed.findViewById(R.id.team_dynamic_lv)).getAdapter().getCount() - 1);
	}

	@Test
	public void emptyCommentAndReplyToSelfRefusedOutsiderSeesNothingNoticeOfLikeOpensLikes() throws Exception {
		// An empty picture string makes a text-only post with data_type "3".
		Map<String, Object> post = post(member, "");
		as(leader);
		TeamDynamicAct feed = Robolectric.setupActivity(TeamDynamicAct.class);
		settle();
		row(feed).findViewById(R.id.team_dynamic_comment_layout).performClick();
		View send = feed.findViewById(R.id.comment_input_send);
		// The send button is hidden, but performClick still runs its listener; spaces alone are
		// refused with a toast.
		assertEquals(View.GONE, send.getVisibility());
		((EditText) feed.findViewById(R.id.comment_input_et)).setText("   ");
		send.performClick();
		settle();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(server.table("comment").isEmpty());

		row(feed).findViewById(R.id.team_dynamic_comment_layout).performClick();
		((EditText) feed.findViewById(R.id.comment_input_et)).setText("加油");
		send.performClick();
		settle();
		CommentDetailAct detail = detail(post, 0);
		ListView comments = (ListView) detail.findViewById(R.id.comment_fragment_lv);
		// The leader taps their own comment; replying to it is refused and no comment is added.
		comments.performItemClick(comments.getChildAt(0), 0, 0);
		((EditText) detail.findViewById(R.id.comment_input_et)).setText("自己回复自己");
		detail.findViewById(R.id.comment_input_send).performClick();
		settle();
		assertEquals("不能回复自己", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.table("comment").size());

		as(member);
		detail(post, 0).findViewById(R.id.comment_detail_praise_layout).performClick();
		settle();
		as(leader);
		// Type 2 opens the detail as a like notice: the input is hidden and the likes list shows
		// the member.
		CommentDetailAct notice = detail(post, 2);
		assertEquals(View.GONE, notice.findViewById(R.id.comment_detail_input_view).getVisibility());
		assertEquals("李四", text(notice.findViewById(R.id.praise_fragment_lv), R.id.praise_detail_item_name));

		// A user with no team sees no posts.
		as(user("13800000003", "外人"));
		TeamDynamicAct outside = Robolectric.setupActivity(TeamDynamicAct.class);
		settle();
		assertEquals(0, ((ListView) outside.findViewById(R.id.team_dynamic_lv)).getAdapter().getCount() - 1);
	}

	private Map<String, Object> user(String username, String realname) {
		// The password is stored as Md5Helper.generatePassword makes it from "secret1".
		Map<String, Object> u = AccountRoutes.createUser(server, username, Md5Helper.generatePassword("secret1"));
		u.put("realname", realname);
		return u;
	}

	/** The user signed in on this device. */
	private void as(Map<String, Object> u) {
		// The map goes through JSON to become the UserInfoBean saved as the signed-in user.
		UserInfoBean.updateUserInfo(JsonHelper.jsonToObj(JsonHelper.objToJSON(u), UserInfoBean.class));
	}

	private Map<String, Object> post(Map<String, Object> u, String pictures) {
		Map<String, Object> d = new HashMap<String, Object>();
		d.put("user_id", u.get("id"));
		// data_type "3" marks a text-only post and "1" one with pictures.
		d.put("data_type", pictures.isEmpty() ? "3" : "1");
		d.put("picture_url", pictures);
		d.put("textual", "周报");
		return server.insert("dynamic", d);
	}

	/** The detail screen as the feed and the team home start it. */
	private CommentDetailAct detail(Map<String, Object> post, int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentDetailAct.class)
				.putExtra("dynamicId", Integer.parseInt((String) post.get("id"))).putExtra("type", type);
		CommentDetailAct act = Robolectric.buildActivity(CommentDetailAct.class, i).setup().get();
		settle();
		return act;
	}

	/** A small picture as the album leaves it. */
	private ImageItem picture() throws Exception {
		File f = tmp.newFile("IMG_1.jpg");
		// A 60 by 40 blue bitmap written as a JPEG at quality 90.
		Bitmap bm = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ImageItem item = new ImageItem();
		item.setImagePath(f.getPath());
		return item;
	}

	private static View row(Activity feed) {
		ListView lv = (ListView) feed.findViewById(R.id.team_dynamic_lv);
		// Each test has a single post, and the assertions read its row as child 0.
		return lv.getChildAt(0);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
