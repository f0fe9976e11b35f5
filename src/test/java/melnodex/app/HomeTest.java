package melnodex.app;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import melnodex.app.activities.CustomerAddFromBook;
import melnodex.app.activities.CustomerSrcSelLstAct;
import melnodex.app.activities.Main;
import melnodex.app.activities.NewCustomerAct;
import melnodex.app.activities.SearchCustomerAct;
import melnodex.app.activities.SearchExtendsAct;
import melnodex.app.activities.TagContactsAct;
import melnodex.app.activities.TagsAct;
import melnodex.app.bean.UserInfoBean;
import melnodex.app.fragments.ContactsFragment;
import melnodex.app.fragments.ExtendBusinessFragment;
import melnodex.stub.CustomerRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

	@Test
	public void addedCustomersShowInBothLists() {
		signIn("13800000001");
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		settle();
		Main m = main.get();
		tab(m).getView().findViewById(R.id.contacts_add).performClick();
		Intent add = shadowOf(m).getNextStartedActivity();
		assertEquals(NewCustomerAct.class.getName(), add.getComponent().getClassName());

		NewCustomerAct form = Robolectric.buildActivity(NewCustomerAct.class, add).setup().get();
		type(form, R.id.customer_detail_inputname, "张三");
		type(form, R.id.customer_tel_add_edittxt, "13911112222");
		form.findViewById(R.id.customer_detail_tag2).performClick();
		form.findViewById(R.id.customer_detail_selsex).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		CustomerSrcSelLstAct sel = Robolectric.buildActivity(CustomerSrcSelLstAct.class, pick).setup().get();
		ListView sexes = (ListView) sel.findViewById(R.id.customer_add_listview);
		sexes.performItemClick(null, 1, 0);
		settle();
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
		assertEquals("女", ((TextView) form.findViewById(R.id.customer_detail_sex)).getText().toString());
		form.findViewById(R.id.customer_detail_save).performClick();
		settle();
		assertTrue(form.isFinishing());

		Map<String, Object> row = server.find("customer", "name", "张三");
		assertEquals("13911112222", row.get("tels"));
		assertEquals("2", row.get("labels"));
		assertEquals("2", row.get("sex"));
		assertEquals(shadowOf(form).getResultIntent().getStringExtra("customerId"), row.get("id"));
		main.pause().resume();
		settle();
		assertTrue(rows(list(m, R.id.extend_business_lv)).containsAll(List.of("张三", "老客户", "新客户")));

		m.onBottombarClick(m.findViewById(R.id.statistics_layout));
		settle();
		assertTrue(tab(m) instanceof ContactsFragment);
		tab(m).getView().findViewById(R.id.contacts_add).performClick();
		form = Robolectric.buildActivity(NewCustomerAct.class, shadowOf(m).getNextStartedActivity()).setup().get();
		type(form, R.id.customer_detail_inputname, "艾米");
		form.findViewById(R.id.customer_detail_save).performClick();
		settle();
		main.pause().resume();
		settle();
		List<String> contacts = rows(list(m, R.id.contacts_lv));
		assertTrue(contacts.indexOf("艾米") >= 0 && contacts.indexOf("艾米") < contacts.indexOf("张三"));

		m.onBottombarClick(m.findViewById(R.id.customers_layout));
		settle();
		assertTrue(rows(list(m, R.id.extend_business_lv)).containsAll(List.of("张三", "艾米")));
	}

	/** The current tab of Main. */
	private static Fragment tab(Main m) {
		return m.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	private static ListView list(Main m, int id) {
		return (ListView) tab(m).getView().findViewById(id);
	}

	/** The texts that the list's rows show, as the adapter binds them. */
	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			texts(lv.getAdapter().getView(i, null, lv), out);
		}
		return out;
	}

	private static void texts(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new java.util.LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
