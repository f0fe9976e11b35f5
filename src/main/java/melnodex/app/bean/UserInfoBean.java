/*
 * Holds the signed-in user's profile as string fields plus one int flag. It moves between
 * components through Parcel and keeps one shared copy in AppContext.userInfo. updateUserInfo
 * replaces that shared copy and writes it as JSON to the private "USERINFO" preferences.
 * getUserInfo returns the shared copy and rebuilds it from the stored JSON only when it is null.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, since a
 * Parcel carries no field names.
 */
package melnodex.app.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import melnodex.app.AppContext;
import melnodex.app.utils.JsonHelper;

/**
 * 记录用户信息的bean
 */
public class UserInfoBean extends BaseBean implements Parcelable{
    
    private String company;
    private String email;
    private String head_url;
    private String id;
    private String is_leader;
    private String leader_id;
    private String mobile1;
    private String mobile2;
    private String nickname;
    private String position;
    private String qq;
    private String realname;
    private String save;
    /**
     * Starts as "3", the same value getSex falls back to when the field is empty. The Parcel
     * constructor still overwrites it with whatever was written, null included.
     */
    private String sex="3";
    private String share;
    private String update_time;
    private String username;
    private String weichat;
    
    private String is_remind;
    private String cipher;
    private String city_code;
    private String birthday;
    private String mcnt;
    private String ios_token;
    private String is_tag_dynamic;
    private String password;
    private String is_need_validate;
    /**
     * The only non-String field. It is parceled with writeInt/readInt and is 0 unless set.
     */
    private int    is_modify_password;
    
    /**
     * Leaves every field null except sex ("3") and is_modify_password (0).
     */
    public UserInfoBean() {
        super();
    }
    
    /**
     * Rebuilds a bean by reading 27 strings and then one int, in exactly the order writeToParcel
     * wrote them. Adding, removing or reordering a field on only one side shifts every later value
     * into the wrong field.
     */
    public UserInfoBean(Parcel source) {
        company = source.readString();
        email = source.readString();
        head_url = source.readString();
        id = source.readString();
        is_leader = source.readString();
        leader_id = source.readString();
        mobile1 = source.readString();
        mobile2 = source.readString();
        nickname = source.readString();
        position = source.readString();
        qq = source.readString();
        realname = source.readString();
        save = source.readString();
        sex = source.readString();
        share = source.readString();
        update_time = source.readString();
        username = source.readString();
        weichat = source.readString();
        
        is_remind = source.readString();
        cipher = source.readString();
        city_code = source.readString();
        birthday = source.readString();
        mcnt = source.readString();
        ios_token = source.readString();
        is_tag_dynamic = source.readString();
        password = source.readString();
        is_need_validate = source.readString();
        // Read last because writeToParcel writes it last. Reading it earlier would consume the
        // bytes of a string.
        is_modify_password = source.readInt();
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_leader() {
        return is_leader;
    }

    public void setIs_leader(String is_leader) {
        this.is_leader = is_leader;
    }

    public String getLeader_id() {
        return leader_id;
    }

    public void setLeader_id(String leader_id) {
        this.leader_id = leader_id;
    }

    public String getMobile1() {
        return mobile1;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPosition() {
        // Never returns null: a null or empty position comes back as "".
        return TextUtils.isEmpty(position)?"":position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getSave() {
        return save;
    }

    public void setSave(String save) {
        this.save = save;
    }

    /**
     * 返回用户的性别，为空时返回"3"
     */
    public String getSex() {
        // TextUtils.isEmpty treats null and "" alike, so a null sex, such as one that came through
        // a Parcel, also yields "3".
        return TextUtils.isEmpty(sex)?"3":sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getWeichat() {
        return weichat;
    }

    public void setWeichat(String weichat) {
        this.weichat = weichat;
    }

    public String getIs_remind() {
        return is_remind;
    }

    public void setIs_remind(String is_remind) {
        this.is_remind = is_remind;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getMcnt() {
        return mcnt;
    }

    public void setMcnt(String mcnt) {
        this.mcnt = mcnt;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIos_token() {
        return ios_token;
    }

    public void setIos_token(String ios_token) {
        this.ios_token = ios_token;
    }

    public String getIs_tag_dynamic() {
        return is_tag_dynamic;
    }

    public void setIs_tag_dynamic(String is_tag_dynamic) {
        this.is_tag_dynamic = is_tag_dynamic;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIs_need_validate() {
        return is_need_validate;
    }

    public void setIs_need_validate(String is_need_validate) {
        this.is_need_validate = is_need_validate;
    }

    public int getIs_modify_password() {
        return is_modify_password;
    }

    public void setIs_modify_password(int is_modify_password) {
        this.is_modify_password = is_modify_password;
    }

    /**
     * Sets the shared in-memory copy first, so later getUserInfo calls return it without reading
     * storage. It then serializes the bean with JsonHelper and stores it under key "userinfo".
     * commit() writes synchronously and blocks the calling thread until the write finishes.
     */
    public static void updateUserInfo(UserInfoBean userInfo) {
        AppContext.userInfo = userInfo;
        String userInfoStr = JsonHelper.objToJSON(userInfo);
        SharedPreferences sp = AppContext.getInstance().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        sp.edit().putString("userinfo", userInfoStr).commit();
    }

    /**
     * Loads lazily. A non-null AppContext.userInfo is returned as is, even if the stored JSON has
     * changed since. Otherwise the stored string ("" when the key is absent) goes to
     * JsonHelper.jsonToObj, and whatever that returns is cached in AppContext.userInfo and
     * returned.
     */
    public static UserInfoBean getUserInfo() {
        if (AppContext.userInfo == null) {
            SharedPreferences sp = AppContext.getInstance().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
            String userJson = sp.getString("userinfo", "");
            AppContext.userInfo = JsonHelper.jsonToObj(userJson, UserInfoBean.class);
        }
        return AppContext.userInfo;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(company);
        dest.writeString(email);
        dest.writeString(head_url);
        dest.writeString(id);
        dest.writeString(is_leader);
        dest.writeString(leader_id);
        dest.writeString(mobile1);
        dest.writeString(mobile2);
        dest.writeString(nickname);
        dest.writeString(position);
        dest.writeString(qq);
        dest.writeString(realname);
        dest.writeString(save);
        dest.writeString(sex);
        dest.writeString(share);
        dest.writeString(update_time);
        dest.writeString(username);
        dest.writeString(weichat);
        
        dest.writeString(is_remind);
        dest.writeString(cipher);
        dest.writeString(city_code);
        dest.writeString(birthday);
        dest.writeString(mcnt);
        dest.writeString(ios_token);
        dest.writeString(is_tag_dynamic);
        dest.writeString(password);
        dest.writeString(is_need_validate);
        dest.writeInt(is_modify_password);
    }
    
    /**
     * Android looks up this public static field to unparcel a UserInfoBean, for example from
     * Intent extras. createFromParcel delegates to the Parcel constructor, and newArray returns a
     * null-filled array of the requested size.
     */
    public static final Parcelable.Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
        
        @Override
        public UserInfoBean[] newArray(int size) {
            return new UserInfoBean[size];
        }
        
        @Override
        public UserInfoBean createFromParcel(Parcel source) {
            return new UserInfoBean(source);
        }
    };
}
