package melnodex.app.bean;

/**
 * 获取到的数据 主要包含客户姓名、状态(正常状态、已转化、击杀)和创建日期,
 * 用于读取网络请求返回到的数据
 */
public class CustomerBaseInfo {
	public String name;
	/**
	 * date is kept as the returned string and is not parsed.
	 */
	public int status; //0:正常 1:转化状态 2:击杀状态
	public String date;
}
