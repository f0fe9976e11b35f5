/*
 * Message record that Android can pass between components as a Parcelable. writeToParcel flattens
 * every field into a Parcel, and CREATOR rebuilds an instance through the private Parcel
 * constructor by reading the values back in the same order. The public constructors and setters
 * fill the same fields for normal use, and toString prints them for logging.
 */
package melnodex.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteInfoV3 implements Parcelable{
	private int id; // 短信id
	private int data_type; // 消息类型
	private String picture_url; // 图片url
	private String picture_size; // 图片大小
	private String audio_url;
	private String audio_length;
	private String textual; // 文字提示
	private String create_time;
	private int is_archiving; // 是否是群组短信
	private int user_id; // 发送者id
	/**
	 * Both flags travel through the parcel as one byte each, unlike the int fields.
	 */
	private boolean isChecked;
	private boolean isShowTime;

	public NoteInfoV3() {
		super();
	}

	/**
	 * Sets every field in one call; the argument order matches the field order used by the parcel
	 * methods.
	 */
	public NoteInfoV3(int id, int data_type, String picture_url,
			String picture_size, String audio_url, String audio_length,
			String textual, String create_time, int is_archiving, int user_id,
			boolean isChecked, boolean isShowTime) {
		super();
		this.id = id;
		this.data_type = data_type;
		this.picture_url = picture_url;
		this.picture_size = picture_size;
		this.audio_url = audio_url;
		this.audio_length = audio_length;
		this.textual = textual;
		this.create_time = create_time;
		this.is_archiving = is_archiving;
		this.user_id = user_id;
		this.isChecked = isChecked;
		this.isShowTime = isShowTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getData_type() {
		return data_type;
	}

	public void setData_type(int data_type) {
		this.data_type = data_type;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public String getPicture_size() {
		return picture_size;
	}

	public void setPicture_size(String picture_size) {
		this.picture_size = picture_size;
	}

	public String getAudio_url() {
		return audio_url;
	}

	public void setAudio_url(String audio_url) {
		this.audio_url = audio_url;
	}

	public String getAudio_length() {
		return audio_length;
	}

	public void setAudio_length(String audio_length) {
		this.audio_length = audio_length;
	}

	public String getTextual() {
		return textual;
	}

	public void setTextual(String textual) {
		this.textual = textual;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getIs_archiving() {
		return is_archiving;
	}

	public void setIs_archiving(int is_archiving) {
		this.is_archiving = is_archiving;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isShowTime() {
		return isShowTime;
	}

	public void setShowTime(boolean isShowTime) {
		this.isShowTime = isShowTime;
	}

	@Override
	public String toString() {
		// Leaves out isChecked, so two notes that differ only in that flag print the same.
		return "NoteInfoV3 [id=" + id + ", data_type=" + data_type
				+ ", picture_url=" + picture_url + ", picture_size="
				+ picture_size + ", audio_url=" + audio_url
				+ ", audio_length=" + audio_length + ", textual=" + textual
				+ ", create_time=" + create_time + ", is_archiving="
				+ is_archiving + ", user_id=" + user_id + ", isShowTime="
				+ isShowTime + "]";
	}

	@Override
	public int describeContents() {
		// Zero means the parcelled data holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must equal the read order in the Parcel constructor. Adding, removing or
		// reordering a field here without the same change there shifts every later read onto the
		// wrong value.
		dest.writeInt(this.id);
		dest.writeInt(this.data_type);
		dest.writeString(this.picture_url);
		dest.writeString(this.picture_size);
		dest.writeString(this.audio_url);
		dest.writeString(this.audio_length);
		dest.writeString(this.textual);
		dest.writeString(this.create_time);
		dest.writeInt(this.is_archiving);
		dest.writeInt(this.user_id);
		// Booleans go out as byte 1 or 0, and the reader treats any nonzero byte as true.
		dest.writeByte((byte) (isChecked ? 1 : 0));
		dest.writeByte((byte) (isShowTime ? 1 : 0));
	}

	/**
	 * Android looks up this static field by name to rebuild instances, so it must stay public,
	 * static and final and keep the name CREATOR.
	 */
	public static final Creator<NoteInfoV3> CREATOR = new Creator<NoteInfoV3>() {

		@Override
		public NoteInfoV3[] newArray(int size) {
			// Returns an array of nulls of the requested length, for the platform to fill.
			return new NoteInfoV3[size];
		}

		@Override
		public NoteInfoV3 createFromParcel(Parcel source) {
			return new NoteInfoV3(source);
		}
	};

	/**
	 * Only CREATOR calls this, and it consumes values strictly in the write order.
	 */
	private NoteInfoV3(Parcel in) {
		this.id = in.readInt();
		this.data_type = in.readInt();
		this.picture_url = in.readString();
		this.picture_size = in.readString();
		this.audio_url = in.readString();
		this.audio_length = in.readString();
		this.textual = in.readString();
		this.create_time = in.readString();
		this.is_archiving = in.readInt();
		this.user_id = in.readInt();
		this.isChecked = in.readByte() != 0;
		this.isShowTime = in.readByte() != 0;
	}

}
