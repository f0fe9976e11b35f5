/*
 * Drives the team screens end to end under Robolectric against the stub server reached through
 * AppTest. Each test signs users in, shapes their server-side user rows directly, and copies a row
 * onto the device with as(). It then opens screens, clicks, confirms dialogs, and checks both the
 * screen text and the server's tables. The helpers chain screens by taking the intent an activity
 * started and building its target. Actions are followed by settle() so server replies land before
 * the asserts. Server rows hold counts and flags as strings, so they are compared as "0", "1" and
 * so on.
 */
package melnodex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import melnodex.app.activities.JoinTeamAct;
import melnodex.app.activities.SendSuccessAct;
import melnodex.app.activities.SendTeamJoinAct;
import melnodex.app.activities.ShowLeaderAct;
import melnodex.app.activities.TeamCodesAct;
import melnodex.app.activities.TeamCreateAct;
import melnodex.app.activities.TeamCreateV3Act;
import melnodex.app.activities.TeamJoinMemberAct;
import melnodex.app.activities.TeamJoinVerifyAct;
import melnodex.app.activities.TeamManageAct;
import melnodex.app.activities.TeamMemberSearchAct;
import melnodex.app.activities.TeamMembersAct;
import melnodex.app.activities.TeamMoreAct;
import melnodex.app.activities.TeamMoreV3Act;
import melnodex.app.activities.TeamNewRequestAct;
import melnodex.app.activities.TeamRequestsAct;
import melnodex.app.activities.TeamStatistic;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.utils.JsonHelper;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeamTest extends AppTest {

	/** The run's first request loads the HTTP client, which takes longer than a settle(): done here. */
	@Before
	public void loadHttpClient() throws Exception {
		// The response stream is closed at once, since only the loading matters and not the reply.
		new DefaultHttpClient().execute(new HttpPost(server.address())).getEntity().getContent().close();
	}

	@Test
	public void leaderCreatesMemberJoinsByCodeLeaderAcceptsBothSeeEachOtherMemberLeaves() {
		UserInfoBean leader = signIn("13800000001");
		TeamMoreV3Act more = start(TeamMoreV3Act.class, null);
		// Before the leader has a team, the "team in" entry is hidden.
		assertEquals(View.GONE, more.findViewById(R.id.team_more_v3_team_in).getVisibility());
		TeamCreateV3Act create = follow(more, R.id.team_more_v3_create);
		enter(create, R.id.create_team_name, "王经理");
		enter(create, R.id.create_name_email, "wang@example.com");
		TeamCodesAct codes = follow(create, R.id.create_team_confirm);
		// The cipher is read back from the leader's server row because creating the team stores it
		// there; the test does not choose it.
		String cipher = (String) row(leader).get("cipher");
		assertEquals(cipher, text(codes, R.id.team_codes));
		codes.findViewById(R.id.team_codes_share).performClick();
		// Sharing wraps the text in a chooser intent, and the inner EXTRA_INTENT carries the text,
		// which must end with the leader's id.
		Intent share = shadowOf(codes).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("leaderid=" + leader.getId()));

		UserInfoBean member = signIn("13800000002");
		// The name is set on the server row first, and as() then copies that row to the device,
		// which is why the send screen greets with "我是  李四".
		row(member).put("realname", "李四");
		as(member);
		JoinTeamAct join = start(JoinTeamAct.class, null);
		// "000000" matches no leader's cipher, so only a toast is expected and the join screen
		// stays.
		enter(join, R.id.join_team_sk, "000000");
		click(join, R.id.join_team_confirm);
		assertEquals("口令不正确，没有找到该团队", ShadowToast.getTextOfLatestToast());
		enter(join, R.id.join_team_sk, cipher);
		ShowLeaderAct shown = follow(join, R.id.join_team_confirm);
		assertEquals("王经理", text(shown, R.id.leader_name));
		assertTrue(join.isFinishing());
		// The join screen finishes itself and starts ShowLeaderAct with
		// FLAG_ACTIVITY_FORWARD_RESULT, so a result from that screen goes to whoever started the
		// join screen.
		assertTrue((shown.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		SendTeamJoinAct send = follow(shown, R.id.show_leader_down);
		assertEquals("我是  李四", text(send, R.id.join_team_words));
		SendSuccessAct sent = follow(send, R.id.join_team_confirm);
		sent.findViewById(R.id.send_success_know).performClick();
		assertTrue(sent.isFinishing());

		as(leader);
		TeamRequestsAct requests = start(TeamRequestsAct.class, null);
		ListView lv = requests.findViewById(R.id.team_requests_lv);
		// The first row is built straight from the adapter, and its button is clicked on that
		// view.
		View item = lv.getAdapter().getView(0, null, lv);
		assertEquals("李四", ((TextView) item.findViewById(R.id.team_requests_item_name)).getText().toString());
		item.findViewById(R.id.team_requests_item_btn).performClick();
		settle();
		assertEquals(leader.getId(), row(member).get("leader_id"));
		// Accepting also updates the leader's copy on the device: its member count becomes "1".
		assertEquals("1", AppContext.userInfo.getMcnt());
		// The row is rebuilt from the adapter so its text reflects the state after the accept.
		assertEquals("已接受", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.team_requests_item_tv))
				.getText().toString());
		// The member list opened with isShowAll is expected to name just the new member.
		assertEquals("[李四]", names(start(TeamMembersAct.class, new Intent().putExtra("isShowAll", true))).toString());

		as(member);
		more = start(TeamMoreV3Act.class, null);
		TeamMembersAct leaders = follow(more, R.id.team_more_v3_i_members);
		assertEquals("[王经理]", names(leaders).toString());
		// Leaving goes through a confirm dialog. After it, the screen closes, the member's row
		// shows leader "0", and the leader's count falls back to "0".
		click(leaders, R.id.team_members_more);
		sure();
		assertTrue(leaders.isFinishing());
		assertEquals("0", row(member).get("leader_id"));
		assertEquals("0", row(leader).get("mcnt"));
	}

	@Test
	public void leaderRemovesAMemberThenDissolvesTheTeam() {
		UserInfoBean leader = signIn("13800000001");
		UserInfoBean a = signIn("13800000002");
		UserInfoBean b = signIn("13800000003");
		// team() marks the leader, sets the cipher and points both members at the leader, so mcnt
		// starts at "2".
		team(leader, "135790", a, b);
		as(leader);
		TeamManageAct manage = start(TeamManageAct.class, null);
		ListView lv = manage.findViewById(R.id.team_manage_lv);
		assertEquals(2, lv.getCount());
		// Long-pressing position 0 calls the list's listener directly, and the first row is a, as
		// the assert after the dialog confirms.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		sure();
		assertEquals("0", row(a).get("leader_id"));
		assertEquals("1", row(leader).get("mcnt"));
		assertEquals(1, lv.getCount());

		click(manage, R.id.team_manage_more);
		// The more button opens a popup window, and its first button dissolves the team. The
		// leader flag is cleared both on the server and on the device, and b's leader is cleared
		// on the server.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.team_more_btn1).performClick();
		settle();
		assertTrue(manage.isFinishing());
		assertEquals("0", row(b).get("leader_id"));
		assertEquals("0", row(leader).get("is_leader"));
		assertEquals("0", AppContext.userInfo.getIs_leader());
	}

	@Test
	public void aRepeatedRequestAsksFirstAndAnAutoAddingLeaderTakesAMemberOutOfTheOldTeamAtOnce() {
		UserInfoBean old = signIn("13800000001");
		UserInfoBean auto = signIn("13800000002");
		UserInfoBean strict = signIn("13800000003");
		UserInfoBean member = signIn("13800000004");
		team(old, "111111", member);
		team(auto, "222222");
		team(strict, "333333");
		// With is_need_validate at "2", this leader takes the auto-adding role the test name
		// describes: a request moves the member in at once.
		row(auto).put("is_need_validate", "2");
		// A pending request from the member to the strict leader is inserted straight into
		// team_invite, so asking that leader again is a repeat.
		Map<String, Object> pending = new LinkedHashMap<String, Object>();
		pending.put("sender_id", member.getId());
		pending.put("receive_id", strict.getId());
		pending.put("leader_id", strict.getId());
		pending.put("type", "1");
		pending.put("data_type", "1");
		server.insert("team_invite", pending);
		as(member);

		JoinTeamAct join = start(JoinTeamAct.class, null);
		enter(join, R.id.join_team_sk, "333333");
		click(join, R.id.join_team_confirm);
		// For a repeated request nothing starts yet; the confirm dialog must be accepted first.
		assertTrue(shadowOf(join).getNextStartedActivity() == null);
		sure();
		assertEquals(ShowLeaderAct.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());

		join = start(JoinTeamAct.class, null);
		enter(join, R.id.join_team_sk, "222222");
		ShowLeaderAct shown = follow(join, R.id.join_team_confirm);
		SendTeamJoinAct send = follow(shown, R.id.show_leader_down);
		follow(send, R.id.join_team_confirm);
		// Sending the request alone moves the member. The old team's count drops from "1" to "0"
		// and the new one rises to "1".
		assertEquals(auto.getId(), row(member).get("leader_id"));
		assertEquals("0", row(old).get("mcnt"));
		assertEquals("1", row(auto).get("mcnt"));
	}

	@Test
	public void aLongPressDeletesARequest() {
		UserInfoBean leader = signIn("13800000001");
		UserInfoBean member = signIn("13800000002");
		team(leader, "135790");
		as(member);
		// The send screen is opened directly with the leader bean as the "info" extra, skipping
		// the cipher lookup.
		SendTeamJoinAct send = start(SendTeamJoinAct.class, new Intent().putExtra("info", leader));
		follow(send, R.id.join_team_confirm);
		as(leader);
		TeamRequestsAct requests = start(TeamRequestsAct.class, null);
		ListView lv = requests.findViewById(R.id.team_requests_lv);
		assertEquals(1, lv.getCount());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		sure();
		assertEquals(0, lv.getCount());
		// Deleting removes the row from the server's team_invite table as well as from the list.
		assertTrue(server.table("team_invite").isEmpty());
	}

	@Test
	public void olderScreensInviteFromContactsAndSearchAndTheInviteeAcceptsInTheRequestList() {
		UserInfoBean leader = signIn("13800000001");
		UserInfoBean invitee = signIn("13800000002");
		UserInfoBean asker = signIn("13800000003");
		row(leader).put("realname", "王经理");
		// The first contact's number, with spaces removed, is the invitee's, while the second
		// belongs to no signed-in user, so only the first is expected in the list.
		phoneContacts("小张", "138 0000 0002", "不认识", "13900000009");

		as(leader);
		TeamCreateAct fromContacts = start(TeamCreateAct.class, null);
		ListView lv = fromContacts.findViewById(R.id.customer_list);
		assertEquals(1, lv.getCount());
		View item = lv.getAdapter().getView(0, null, lv);
		assertEquals("小张", ((TextView) item.findViewById(R.id.tel_name)).getText().toString());
		item.findViewById(R.id.oprator).performClick();
		sure();
		// The expected invite words use the leader's realname set above.
		assertEquals("王经理邀请您加入他的团队", server.where("team_invite", "sender_id", leader.getId()).get(0).get("words"));

		as(invitee);
		TeamNewRequestAct invites = start(TeamNewRequestAct.class, null);
		lv = invites.findViewById(R.id.customer_list);
		// The invitee accepts from the invite list, which sets the invitee's leader id and marks
		// the leader as leader on the server.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.agree_button).performClick();
		settle();
		assertEquals(leader.getId(), row(invitee).get("leader_id"));
		assertEquals("1", row(leader).get("is_leader"));

		as(asker);
		TeamMemberSearchAct search = start(TeamMemberSearchAct.class, new Intent().putExtra("IS_CREATE_TEAM", 0));
		enter(search, R.id.search_edt, "王");
		// enter() does not settle, so the search reply is waited for here.
		settle();
		lv = search.findViewById(R.id.customer_list);
		assertEquals(1, lv.getCount());
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.oprator).performClick();
		// The verify screen is built by the test from the intent the search row started.
		TeamJoinVerifyAct verify = start(TeamJoinVerifyAct.class, shadowOf(search).getNextStartedActivity());
		click(verify, R.id.customer_title_right_text);
		List<Map<String, Object>> asked = server.where("team_invite", "sender_id", asker.getId());
		assertEquals(leader.getId(), asked.get(0).get("receive_id"));
		// The asker's own request goes to the leader with type "1".
		assertEquals("1", asked.get(0).get("type"));
	}

	@Test
	public void olderMenuListsTheTeamLeaderFirstAndItsStatisticsPageCountsTheMembers() throws Exception {
		UserInfoBean leader = signIn("13800000001");
		UserInfoBean a = signIn("13800000002");
		UserInfoBean b = signIn("13800000003");
		row(leader).put("realname", "王经理");
		row(b).put("realname", "李四");
		team(leader, "135790", a, b);

		as(b);
		TeamMoreAct more = start(TeamMoreAct.class, null);
		TeamJoinMemberAct members = follow(more, R.id.team_member);
		ListView lv = members.findViewById(R.id.customer_list);
		assertEquals("王经理", ((UserInfoBean) lv.getItemAtPosition(0)).getRealname());
		// The list is expected to hold one entry more than the leader and two members, and
		// clicking that last entry starts nothing.
		assertEquals(3, lv.getCount() - 1);
		lv.performItemClick(null, lv.getCount() - 1, 0);
		assertNull(shadowOf(members).getNextStartedActivity());

		as(leader);
		TeamStatistic statistic = start(TeamStatistic.class, null);
		String url = shadowOf((android.webkit.WebView) statistic.findViewById(R.id.statistics_webview)).getLastLoadedUrl();
		// The statistics page is loaded in a WebView from the stub server, with the leader's id as
		// userid.
		assertEquals(server.address() + "teamstatistic.html?userid=" + leader.getId(), url);
		// The same URL is fetched with plain java.net to check the page the server renders: two
		// members, including 李四.
		InputStream in = new URL(url).openStream();
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(page, page.contains("成员：2人") && page.contains("李四"));
	}

	/**
	 * setup() takes the activity through create, start and resume with the given intent, which may
	 * be null, then settle() lets its startup requests finish.
	 */
	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/** Clicks the view and opens the screen that the click (or the reply to it) starts. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T follow(Activity from, int id) {
		click(from, id);
		// getNextStartedActivity() consumes the started intent; if the click started nothing, next
		// is null and the next line throws a NullPointerException, failing the test.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			// A component class that cannot be loaded fails the test as an assertion error.
			throw new AssertionError(e);
		}
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	private void sure() {
		// Takes the latest alert dialog shown, so it must follow the action that opened that
		// dialog.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/**
	 * Only sets the text; anything the text triggers runs at the next click or settle().
	 */
	private static void enter(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Map<String, Object> row(UserInfoBean u) {
		// The result is the server's own row map, so put() on it changes the server's data
		// directly.
		return server.find("user", "id", u.getId());
	}

	/** The user's device now holds the user as the server has it. */
	private static void as(UserInfoBean u) {
		// The row goes through JSON into a fresh UserInfoBean, which updateUserInfo installs as
		// the device's user.
		UserInfoBean.updateUserInfo(JsonHelper.jsonToObj(JsonHelper.objToJSON(row(u)), UserInfoBean.class));
	}

	/**
	 * Values are stored as strings; mcnt becomes the number of members passed, "0" when none are
	 * given.
	 */
	private static void team(UserInfoBean leader, String cipher, UserInfoBean... members) {
		row(leader).put("is_leader", "1");
		row(leader).put("cipher", cipher);
		row(leader).put("mcnt", String.valueOf(members.length));
		for (UserInfoBean m : members) {
			row(m).put("leader_id", leader.getId());
		}
	}

	private static List<String> names(Activity a) {
		ListView lv = a.findViewById(R.id.team_members_lv);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			// Only UserInfoBean items are collected; any other item in the list is skipped.
			if (lv.getItemAtPosition(i) instanceof UserInfoBean) {
				out.add(((UserInfoBean) lv.getItemAtPosition(i)).getRealname());
			}
		}
		return out;
	}
}
