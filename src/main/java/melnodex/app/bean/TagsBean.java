/*
 * Holds a tag's id and text and packs them into a Parcel so they can pass between activities.
 */
package melnodex.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客户标签. Parcelable because TagsAct hands it to TagContactsAct as the "tag" extra.
 */
public class TagsBean implements Parcelable {

	private int id;
	private String text;

	public TagsBean() {
		super();
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, id then text; if one order changes
	 * without the other, the values come back wrong.
	 */
	public TagsBean(Parcel source) {
		id = source.readInt();
		text = source.readString();
	}

	public int getId() {
		return id;
	}
	public String getText() {
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(text);
	}

	/**
	 * The static CREATOR field is what the Parcelable mechanism looks up to rebuild instances and
	 * arrays.
	 */
	public static final Parcelable.Creator<TagsBean> CREATOR = new Creator<TagsBean>() {

		@Override
		public TagsBean[] newArray(int size) {
			return new TagsBean[size];
		}

		@Override
		public TagsBean createFromParcel(Parcel source) {
			return new TagsBean(source);
		}
	};
}
