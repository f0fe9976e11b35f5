/*
 * Public-field holder for a family's member, coverage and policy-count strings.
 */
package melnodex.app.bean;

public class BoughtPandectBean {
	
	
	public String familyMember;//全家成员
	public String memberCoverage;//成员保额类型
	public String policyCount;//保单数量
	
}
