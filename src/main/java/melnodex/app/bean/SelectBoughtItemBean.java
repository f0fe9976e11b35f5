/*
 * Pairs a content string with a checked flag; the flag starts false and both change only through
 * setters.
 */
package melnodex.app.bean;

public class SelectBoughtItemBean {
	private String content;
	private boolean ischecked;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
