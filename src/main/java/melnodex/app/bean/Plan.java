/*
 * Carries one plan_id string, which the no-argument constructor leaves null.
 */
package melnodex.app.bean;

public class Plan {
	public String plan_id;

	public Plan() {
	}

	public Plan(String plan_id) {
		this.plan_id = plan_id;
	}

}
