package melnodex.app;

import melnodex.app.utils.CityDao;

/**
 * Label tables and fixed values shared by the screens. The server stores codes; each table says
 * how its codes index it.
 */
public final class Consts {
	/**
	 * Choices of the bought-item screens: the JSON that Main loads from the server, with arrays
	 * ages, insureds, companys, categorys, fenhongs and jiaonaqxs.
	 */
	public static String BOUGHT_ADD_CONSTS = "";

	/** datatype of syncData: every kind of data. */
	public static final String SYNC_DATA_ALL = "all";

	public static final CityDao CITY_DATA = new CityDao();

	/** A customer's sex is stored 1-based (1 男, 2 女); the user's own profile indexes it from 0. */
	public static final String[] SEX = { "男", "女" };
	/** Customer source, stored 1-based; entry 2 is the source with an introducer. */
	public static final String[] SOURCE = { "缘故", "陌生拜访", "转介绍", "其他" };
	/** Annual income, stored 1-based. */
	public static final String[] SALARY = { "5万以下", "5-10万", "10-20万", "20-50万", "50万以上" };
	/** Customer status, stored 1-based: "1" a new customer, "6" a signed one. */
	public static final String[] STATUS = { "新客户", "初次拜访", "约见面谈", "方案讲解", "促成", "成交", "递送保单", "售后回访" };
	/** Way of a follow-up record, stored 1-based. */
	public static final String[] COMMUNICATE_TYPE = { "电话", "面谈", "短信", "微信", "邮件", "其他" };
	/** Indexed by the married code "0" or "1". */
	public static final String[] MARRY_TYPE = { "未婚", "已婚" };
	/** Entry 0 is yes (stored "1"), entry 1 is no (stored "2"); PARENT_TYPE the same. */
	public static final String[] CHILD_TYPE = { "有子女", "无子女" };
	public static final String[] PARENT_TYPE = { "有父母", "无父母" };
	/** Family member types; entries 0 and 1 are the two child types. */
	public static final String[] HOME_MEMBER = { "儿子", "女儿", "配偶", "父亲", "母亲", "岳父", "岳母", "其他" };
	/** Customer labels, stored 1-based as a comma list. */
	public static final String[] LABELS = { "重要客户", "老客户", "潜在客户" };
	/** Property types, stored 1-based as a comma list. */
	public static final String[] PROPERTYS = { "自有物业", "贷款置业" };
	/** Phone types, stored 1-based. */
	private static final String[] PHONE_TYPE = { "手机", "住宅", "工作", "其他" };

	/** Backgrounds of the surname badge, cycled by list position. */
	public static final int[] LASTNAME_BACKGROUP = { R.drawable.lastname_red_shap, R.drawable.lastname_green_shap,
			R.drawable.lastname_lightblue_shap, R.drawable.lastname_purple_shap, R.drawable.lastname_yello_shap,
			R.drawable.lastname_darkblue_shap };

	/**
	 * Team states of TeamStatusManager: no team, member of a team, leader of an own team, leader
	 * who also joined a team.
	 */
	public static final int[] GroupStatus = { 0, 1, 2, 3 };

	/** Icon of each STATUS entry. */
	private static final int[] STATUS_IMG = { R.drawable.customer_new_status, R.drawable.cutomer_fisrt_status,
			R.drawable.customer_invite_status, R.drawable.customer_plan_status, R.drawable.cutomer_facilitate_status,
			R.drawable.customer_signing_status, R.drawable.customer_send_status, R.drawable.customer_back_status };

	private Consts() {
	}

	public static String getSex(String sex) {
		return label(SEX, sex, 1);
	}

	public static String getSource(String source) {
		return label(SOURCE, source, 1);
	}

	public static String getSalary(String salary) {
		return label(SALARY, salary, 1);
	}

	public static String getMarrStr(String married) {
		return label(MARRY_TYPE, married, 0);
	}

	public static String getChildType(String isChild) {
		return label(CHILD_TYPE, isChild, 1);
	}

	public static String getParentType(String isParent) {
		return label(PARENT_TYPE, isParent, 1);
	}

	public static String getPhoneType(String type) {
		return label(PHONE_TYPE, type, 1);
	}

	/** The icon of STATUS[index]. */
	public static int getStatusImgRes(int index) {
		return STATUS_IMG[index];
	}

	/** The entry of a numeric code whose first value is first; "" when there is none. */
	private static String label(String[] table, String code, int first) {
		try {
			int i = Integer.parseInt(code) - first;
			return i >= 0 && i < table.length ? table[i] : "";
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
