/*
 * Public fields describe a plan record; toString prints only four text fields and leaves out id,
 * company_id, image and is_return.
 */
package melnodex.app.bean;

// 保险计划
public class PlanContextBean {
	public int id;
	public String name;
	public int company_id;
	public String image;
	public String short_des;
	public String long_res;
	public String sale_info;
	public int is_return;

	@Override
	public String toString() {
		return "long_res=" + long_res + ", name=" + name + ", sale_info="
				+ sale_info + ", short_des=" + short_des;

	}

}
