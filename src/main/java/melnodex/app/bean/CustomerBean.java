/*
 * Holds one customer record as plain string fields plus lists of property and family entries, and
 * turns the family list into HomeMember rows, either for display or for an edit request.
 * getAllMembers and getHomeMemberDetial both walk familys in order and map each FamilysBean
 * data_type through the RELATIONS table by way of relation(), which yields an empty string for any
 * code outside 1 to 8. familys starts as an empty list, and clearMember replaces it with a new
 * empty one.
 */
package melnodex.app.bean;

import android.text.TextUtils;

import melnodex.app.AppContext;
import melnodex.app.Consts;
import melnodex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户信息. Parsed from the server's JSON and kept whole as JSON in the local t_customer table.
 */
public class CustomerBean {

	private String id;//客户id
	private String name;
	private String pinyin;
	private String short_pinyin;
	private String firstletter;
	private String sex;//1:男 2:女 3:未知
	private String birthday;
	private String tels;//电话,逗号分隔
	private String email;
	private String weichat;
	private String qq;
	private String own_town;//籍贯
	private String source;//客户来源
	private String introducer;//介绍人
	private String status;//客户状态 1..8
	private String company;
	private String position;
	private String office_area;
	private String office_address;
	private String salary;
	private String home_area;
	private String home_address;
	private String married;//1:已婚 0:未婚
	private String married_remark;
	private String is_child;//1:有子女
	private String is_parent;//1:有老人
	private String child_num;
	private String oldman_num;
	private String labels;//标签序号,逗号分隔
	private String comments;//备注
	private String id_number;//证件号码
	private String head_url;
	private String update_time;
	/**
	 * Has no initializer and no setter, so getPropertys returns null unless the parsed data filled
	 * it.
	 */
	private List<PropertysBean> propertys;//个人资产
	/**
	 * Starts empty rather than null, so the family loops also work for a customer with no family
	 * entries; both loops need it non-null, which setFamilys does not check.
	 */
	private List<FamilysBean> familys = new ArrayList<FamilysBean>();//家庭成员

	/** Relation names by FamilysBean.data_type 1..8, as HomeMemberLayout shows them. */
	private static final String[] RELATIONS = {"", "配偶", "儿子", "父亲", "母亲", "岳父", "岳母", "其他", "女儿"};

	/**
	 * One family row: isMember marks a real member (shown with a birthday) as against a summary
	 * row such as the marriage status.
	 */
	public static class HomeMember {
		public String name;
		/**
		 * A relation name, the marriage label, or in getAllMembers a child's sex code or an in-law
		 * name.
		 */
		public String type;
		/**
		 * Left null on the marriage row.
		 */
		public String birthday;
		/**
		 * False by default, so only the marriage row built by getHomeMemberDetial keeps it false.
		 */
		public boolean isMember;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getShort_pinyin() {
		return short_pinyin;
	}
	public void setShort_pinyin(String short_pinyin) {
		this.short_pinyin = short_pinyin;
	}
	public String getFirstletter() {
		return firstletter;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getTels() {
		return tels;
	}
	public void setTels(String tels) {
		this.tels = tels;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getWeichat() {
		return weichat;
	}
	public void setWeichat(String weichat) {
		this.weichat = weichat;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getOwn_town() {
		return own_town;
	}
	public void setOwn_town(String own_town) {
		this.own_town = own_town;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getIntroducer() {
		return introducer;
	}
	public void setIntroducer(String introducer) {
		this.introducer = introducer;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getOffice_area() {
		return office_area;
	}
	public void setOffice_area(String office_area) {
		this.office_area = office_area;
	}
	public String getOffice_address() {
		return office_address;
	}
	public void setOffice_address(String office_address) {
		this.office_address = office_address;
	}
	public String getSalary() {
		return salary;
	}
	public void setSalary(String salary) {
		this.salary = salary;
	}
	public String getHome_area() {
		return home_area;
	}
	public void setHome_area(String home_area) {
		this.home_area = home_area;
	}
	public String getHome_address() {
		return home_address;
	}
	public void setHome_address(String home_address) {
		this.home_address = home_address;
	}
	public String getMarried() {
		return married;
	}
	public void setMarried(String married) {
		this.married = married;
	}
	public String getMarried_remark() {
		return married_remark;
	}
	public String getIs_child() {
		return is_child;
	}
	public void setIs_child(String is_child) {
		this.is_child = is_child;
	}
	public String getIs_parent() {
		return is_parent;
	}
	public void setIs_parent(String is_parent) {
		this.is_parent = is_parent;
	}
	public String getChild_num() {
		return child_num;
	}
	public void setChild_num(String child_num) {
		this.child_num = child_num;
	}
	public String getOldman_num() {
		return oldman_num;
	}
	public void setOldman_num(String oldman_num) {
		this.oldman_num = oldman_num;
	}
	public String getLabels() {
		return labels;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getId_number() {
		return id_number;
	}
	public String getHead_url() {
		return head_url;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public List<PropertysBean> getPropertys() {
		return propertys;
	}
	public List<FamilysBean> getFamilys() {
		return familys;
	}
	public void setFamilys(List<FamilysBean> familys) {
		this.familys = familys;
	}

	/**
	 * A new list rather than clear(), so a list obtained earlier through getFamilys or passed to
	 * setFamilys keeps its entries.
	 */
	public void clearMember() {
		familys = new ArrayList<FamilysBean>();
	}

	/**
	 * The family members in the form Customer/editcustomer sends them: a child's type is the
	 * child's sex value ("0" son, "1" daughter), a parent-in-law is 配偶父亲/配偶母亲, the others
	 * keep their relation name.
	 */
	public List<HomeMember> getAllMembers() {
		List<HomeMember> members = new ArrayList<HomeMember>();
		for (FamilysBean family : familys) {
			int t = family.getData_type();
			HomeMember member = new HomeMember();
			member.name = family.getName();
			member.birthday = family.getBirthday();
			// Example: data_type 2 gives "0", 8 gives "1", 5 gives 配偶父亲, 3 gives 父亲 through
			// relation(), and 0 or 9 give an empty type.
			member.type = t == 2 ? "0" : t == 8 ? "1" : t == 5 ? "配偶父亲" : t == 6 ? "配偶母亲" : relation(t);
			member.isMember = true;
			members.add(member);
		}
		return members;
	}

	/**
	 * Rows for the family page: the marriage status, then each member with its relation, name
	 * ("--" when empty) and birthday.
	 */
	public List<HomeMember> getHomeMemberDetial() {
		List<HomeMember> members = new ArrayList<HomeMember>();
		HomeMember marry = new HomeMember();
		// The marriage row goes first and has no birthday; its label is a string resource read
		// through AppContext.getInstance(), which therefore must be set up before this runs.
		marry.type = AppContext.getInstance().getString(R.string.marry);
		// Consts.getMarrStr turns the married code into its display text.
		marry.name = Consts.getMarrStr(married);
		members.add(marry);
		for (FamilysBean family : familys) {
			HomeMember member = new HomeMember();
			member.type = relation(family.getData_type());
			// Only an empty name becomes "--"; an empty birthday is passed through as it is.
			member.name = TextUtils.isEmpty(family.getName()) ? "--" : family.getName();
			member.birthday = family.getBirthday();
			member.isMember = true;
			members.add(member);
		}
		return members;
	}

	private static String relation(int dataType) {
		// Index 0 holds an empty entry, and the bounds check maps 0, negatives and values above 8
		// to "", so an unknown code never throws. Example: 7 gives 其他, 9 gives "".
		return dataType > 0 && dataType < RELATIONS.length ? RELATIONS[dataType] : "";
	}
}
