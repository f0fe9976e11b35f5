/*
 * Part of the stand-in backend server (see StubServer): a customer's follow-up records (table
 * "record", shared by the V3 names and the older Record/... names) and the user's quick notes
 * (table "note"). Record rows hold the fields of CustomerNotesV3 / CustomerNoteBean, note rows those
 * of NoteInfoV3, every value a string.
 */
package melnodex.stub;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordRoutes {
	/** Records per page of getRecords and notes per page of getNoets. */
	static final int PAGE = 20;
	/** Customer status codes 1..8, as the app's Consts.STATUS shows them. */
	static final String[] STATUS = { "新客户", "初次拜访", "约见面谈", "方案讲解", "促成", "成交", "递送保单", "售后回访" };
	/** The per-type fields of addRecord / editRecord. */
	static final String[] RECORD_FIELDS = { "photos", "picture_size", "audio_url", "audio_length", "notes" };

	static void register(final StubServer s) {
		s.on("getRecords", form -> {
			List<Map<String, Object>> all = s.where("record", "customer_id", form.get("customerid"));
			int page = form.containsKey("page") ? Integer.parseInt(form.get("page")) : 1;
			// page 1 is the newest PAGE records, each page oldest first
			int to = Math.max(all.size() - (page - 1) * PAGE, 0);
			return StubServer.ok("list", new ArrayList<Map<String, Object>>(all.subList(Math.max(to - PAGE, 0), to)));
		});
		s.on("Record/getRecords", form -> {
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(s.where("record", "customer_id", form.get("customerid")));
			Collections.reverse(all);
			return StubServer.ok("list", all);
		});
		s.on("addRecord", form -> {
			Map<String, Object> customer = s.find("customer", "id", form.get("customerid"));
			if (customer == null) {
				return StubServer.fail("客户不存在");
			}
			Map<String, Object> r = newRecord(form.get("customerid"), form.get("userid"), form.get("data_type"));
			for (String f : RECORD_FIELDS) {
				copy(form, f, r);
			}
			r = s.insert("record", r);
			customer.put("update_time", r.get("update_time"));
			return StubServer.ok("data", r);
		});
		s.on("editRecord", form -> {
			Map<String, Object> r = s.find("record", "id", form.get("recordid"));
			if (r == null) {
				return StubServer.fail("记录不存在");
			}
			r.put("data_type", form.get("data_type"));
			for (String f : RECORD_FIELDS) {
				copy(form, f, r);
			}
			r.put("update_time", StubServer.now());
			return StubServer.ok("data", r);
		});
		s.on("delRecord", form -> {
			Map<String, Object> r = s.find("record", "id", form.get("recordid"));
			if (r == null) {
				return StubServer.fail("记录不存在");
			}
			s.table("record").remove(r);
			return StubServer.ok();
		});
		// The older follow-up editor: status, type, notes, photos, next_time and its own create_time.
		s.on("Record/addRecord", form -> {
			Map<String, Object> customer = s.find("customer", "id", form.get("customerid"));
			if (customer == null) {
				return StubServer.fail("客户不存在");
			}
			Map<String, Object> r = newRecord(form.get("customerid"), form.get("userid"), "");
			legacyFields(form, r);
			r = s.insert("record", r);
			customer.put("status", r.get("status"));
			customer.put("update_time", r.get("update_time"));
			return StubServer.ok("data", r);
		});
		s.on("Record/editRecord", form -> {
			Map<String, Object> r = s.find("record", "id", form.get("recordid"));
			if (r == null) {
				return StubServer.fail("记录不存在");
			}
			legacyFields(form, r);
			r.put("update_time", StubServer.now());
			return StubServer.ok("data", r);
		});
		// Marking a customer sets its status and adds a status record (data_type 5) to its timeline.
		s.on("setMarkCustomerNotes", form -> {
			Map<String, Object> customer = s.find("customer", "id", form.get("customerid"));
			int status = Integer.parseInt(form.get("status"));
			if (customer == null || status < 1 || status > STATUS.length) {
				return StubServer.fail("标记失败");
			}
			customer.put("status", String.valueOf(status));
			Map<String, Object> r = newRecord(form.get("customerid"), form.get("userid"), "5");
			r.put("status", String.valueOf(status));
			r.put("notes", "标记为：" + STATUS[status - 1]);
			r = s.insert("record", r);
			customer.put("update_time", r.get("update_time"));
			return StubServer.ok("data", r);
		});
		// Each archived quick note becomes a record of the customer. The notes are the device's own,
		// with the device's ids: a note that syncData handed on is no longer the server's to mark.
		s.on("clientchangeNotesToCustomer", form -> {
			Map<String, Object> customer = s.find("customer", "id", form.get("customerid"));
			if (customer == null) {
				return StubServer.fail("客户不存在");
			}
			List<Map<String, Object>> notes = StubServer.GSON.fromJson(form.get("notes"),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : notes) {
				Map<String, Object> r = newRecord(form.get("customerid"), form.get("userid"), str(n.get("data_type")));
				r.put("photos", str(n.get("picture_url")));
				r.put("picture_size", str(n.get("picture_size")));
				r.put("audio_url", str(n.get("audio_url")));
				r.put("audio_length", str(n.get("audio_length")));
				r.put("notes", str(n.get("textual")));
				added.add(s.insert("record", r));
			}
			customer.put("update_time", StubServer.now());
			return StubServer.ok("list", added);
		});
		// The quick notes kept on the server: syncData hands each open one to a device at login,
		// once; from then on it is the device's ("synced" 1) and is not handed again.
		s.on("syncData", form -> {
			List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : s.where("note", "user_id", form.get("userid"))) {
				if (!"1".equals(n.get("is_archiving")) && !"1".equals(n.get("synced"))) {
					n.put("synced", "1");
					notes.add(n);
				}
			}
			return StubServer.ok("notes", notes);
		});
		s.on("addNotes", form -> {
			Map<String, Object> n = new LinkedHashMap<String, Object>();
			n.put("user_id", form.get("userid"));
			n.put("data_type", form.get("data_type"));
			for (String f : new String[] { "picture_url", "picture_size", "audio_url", "audio_length", "textual" }) {
				n.put(f, form.containsKey(f) ? form.get(f) : "");
			}
			n.put("is_archiving", "0");
			return StubServer.ok("data", s.insert("note", n));
		});
		s.on("editNotes", form -> {
			Map<String, Object> n = s.find("note", "id", form.get("notesid"));
			if (n == null) {
				return StubServer.fail("笔记不存在");
			}
			n.put("data_type", form.get("data_type"));
			n.put("picture_url", form.get("picture_url"));
			n.put("textual", form.get("textual"));
			return StubServer.ok("data", n);
		});
		s.on("delNotes", form -> {
			Map<String, Object> n = s.find("note", "id", form.get("id"));
			if (n == null || !String.valueOf(n.get("user_id")).equals(form.get("userid"))) {
				return StubServer.fail("笔记不存在");
			}
			s.table("note").remove(n);
			return StubServer.ok();
		});
		s.on("getNoets", form -> {
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(s.where("note", "user_id", form.get("userid")));
			Collections.reverse(all);
			int from = (Integer.parseInt(form.get("page")) - 1) * PAGE;
			return StubServer.ok("list", new ArrayList<Map<String, Object>>(
					all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()))));
		});
	}

	/** A record with every field that the record beans read, as strings. */
	private static Map<String, Object> newRecord(String customerId, String userId, String dataType) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("customer_id", customerId);
		r.put("userid", userId);
		r.put("data_type", dataType);
		r.put("status", "0");
		r.put("type", "0");
		r.put("notes", "");
		r.put("photos", "");
		r.put("picture_size", "");
		r.put("audio_url", "");
		r.put("audio_length", "");
		r.put("next_time", "");
		r.put("bought_id", "0");
		r.put("update_time", StubServer.now());
		return r;
	}

	/** The fields of Record/addRecord and Record/editRecord; a record with photos is pictures and text. */
	private static void legacyFields(Map<String, String> form, Map<String, Object> r) {
		for (String f : new String[] { "status", "type", "notes", "photos", "next_time", "create_time" }) {
			copy(form, f, r);
		}
		// status and type are numbers: an empty one is stored as 0
		for (String f : new String[] { "status", "type" }) {
			if (String.valueOf(r.get(f)).isEmpty()) {
				r.put(f, "0");
			}
		}
		r.put("data_type", String.valueOf(r.get("photos")).isEmpty() ? "3" : "1");
	}

	private static void copy(Map<String, String> form, String field, Map<String, Object> row) {
		if (form.containsKey(field)) {
			row.put(field, form.get(field));
		}
	}

	/** A value of parsed JSON as the string the beans read: whole numbers without ".0", null as "". */
	private static String str(Object v) {
		if (v instanceof Double && (Double) v == Math.floor((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return v == null ? "" : String.valueOf(v);
	}
}
