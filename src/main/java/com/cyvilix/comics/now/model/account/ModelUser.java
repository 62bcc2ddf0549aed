/*
 * Read-only user profile that implements Parcelable, so it can travel between Android components
 * inside a Parcel or Bundle.
 */
package com.cyvilix.comics.now.model.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvilix.comics.now.model.BaseModel;

/**
 * The user in a login reply (ModelLogin.user). sex: 0 unset, 1 male, 2 female; birthday in millis,
 * 0 when unset.
 */
public class ModelUser extends BaseModel implements Parcelable {
    private String nickName;
    private String avatar;
    private int sex;
    private long birthday;

    /**
     * Reads the four fields in exactly the order writeToParcel writes them (nickName, avatar, sex,
     * birthday); changing one side without the other scrambles the values.
     */
    protected ModelUser(Parcel in) {
        nickName = in.readString();
        avatar = in.readString();
        sex = in.readInt();
        birthday = in.readLong();
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSex() {
        return sex;
    }

    public long getBirthday() {
        return birthday;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeInt(sex);
        dest.writeLong(birthday);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel
     * and to size arrays of them.
     */
    public static final Creator<ModelUser> CREATOR = new Creator<ModelUser>() {
        @Override
        public ModelUser createFromParcel(Parcel source) {
            return new ModelUser(source);
        }

        @Override
        public ModelUser[] newArray(int size) {
            return new ModelUser[size];
        }
    };
}
