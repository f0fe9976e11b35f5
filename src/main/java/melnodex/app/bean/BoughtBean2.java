/*
 * Carries one insurance purchase between Android components as a Parcelable of fourteen strings.
 * writeToParcel writes the fields in a fixed order, and CREATOR.createFromParcel reads them back
 * in that same order into a fresh instance, so the two lists must stay aligned field for field.
 * Fields start as empty strings rather than null.
 */
package melnodex.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BoughtBean2 implements Parcelable{

	/**
	 * Empty-string defaults let a new bean be read without null checks; a setter can still store
	 * null, and a null written to the Parcel comes back as null, not "".
	 */
	private String  		company = "";//公司
	private String			age = "";//年龄
	private String			who = "";//保险人
	private String			production_name = ""; //产品名称
	private String			bought_type = "";//购买类型,保险种类 意外 重疾 寿险 
	private String			pc_prices = "";//年缴保费
	private String			prices = "";//保险金额
	private String 			how_long = "";//缴费年龄
	private String			bonus = ""; //红利
	private String			des  = "";//描述
	private String			create_time = "";
	private String			beneficiary = ""; //受益人
	private String			id =""; //购买ID
	private String			customer_id = "";
	
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getWho() {
		return who;
	}
	public void setWho(String who) {
		this.who = who;
	}
	public String getProduction_name() {
		return production_name;
	}
	public void setProduction_name(String production_name) {
		this.production_name = production_name;
	}
	public String getBought_type() {
		return bought_type;
	}
	public void setBought_type(String bought_type) {
		this.bought_type = bought_type;
	}
	public String getPc_prices() {
		return pc_prices;
	}
	public void setPc_prices(String pc_prices) {
		this.pc_prices = pc_prices;
	}
	public String getPrices() {
		return prices;
	}
	public void setPrices(String prices) {
		this.prices = prices;
	}
	public String getHow_long() {
		return how_long;
	}
	public void setHow_long(String how_long) {
		this.how_long = how_long;
	}
	public String getBonus() {
		return bonus;
	}
	public void setBonus(String bonus) {
		this.bonus = bonus;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getBeneficiary() {
		return beneficiary;
	}
	public void setBeneficiary(String beneficiary) {
		this.beneficiary = beneficiary;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCustomer_id() {
		return customer_id;
	}
	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}
	
	@Override
	public String toString() {
		return "BoughtBean2 [company=" + company + ", age=" + age + ", who="
				+ who + ", production_name=" + production_name
				+ ", bought_type=" + bought_type + ", pc_prices=" + pc_prices
				+ ", prices=" + prices + ", how_long=" + how_long + ", bonus="
				+ bonus + ", des=" + des + ", create_time=" + create_time
				+ ", Beneficiary=" + beneficiary + ", id=" + id
				+ ", customer_id=" + customer_id + "]";
	}
	@Override
	public int describeContents() {
		// 0 because the bean holds only strings and no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// This order is the wire format: each writeString pairs with the readString at the same
		// position in createFromParcel, e.g. swapping age and who here alone would load each value
		// into the other's field.
		dest.writeString(company);
		dest.writeString(age);
		dest.writeString(who);
		dest.writeString(production_name);
		dest.writeString(bought_type);
		dest.writeString(pc_prices);
		dest.writeString(prices);
		dest.writeString(how_long);
		dest.writeString(bonus);
		dest.writeString(des);
		dest.writeString(create_time);
		dest.writeString(beneficiary);
		dest.writeString(id);
		dest.writeString(customer_id);
	}
	
	/**
	 * The Parcelable contract requires a static field named CREATOR, which Android uses to rebuild
	 * instances and arrays.
	 */
	public static final Parcelable.Creator<BoughtBean2> CREATOR = new Parcelable.Creator<BoughtBean2>() {

		@Override
		public BoughtBean2[] newArray(int size) {
			// Returns an array of nulls of the requested length.
			return new BoughtBean2[size];
		}
		@Override
		public BoughtBean2 createFromParcel(Parcel source) {
			// Starts from a new bean; the reads below overwrite every empty default.
			BoughtBean2 bean2 = new BoughtBean2();
			bean2.company = source.readString();
			bean2.age = source.readString();
			bean2.who = source.readString();
			bean2.production_name = source.readString();
			bean2.bought_type = source.readString();
			bean2.pc_prices = source.readString();
			bean2.prices = source.readString();
			bean2.how_long = source.readString();
			bean2.bonus = source.readString();
			bean2.des = source.readString();
			bean2.create_time = source.readString();
			bean2.beneficiary = source.readString();
			bean2.id = source.readString();
			bean2.customer_id = source.readString();
			return bean2;
		}

	};
	
}
