/*
 * Carries a single fund string, which defaults to empty rather than null.
 */
package melnodex.app.bean;

public class FundBean {
	public String fund;

	public FundBean() {
		fund="";
	}

	public FundBean(String fund) {
		this.fund=fund;
	}

}
