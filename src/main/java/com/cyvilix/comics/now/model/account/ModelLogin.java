package com.cyvilix.comics.now.model.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvilix.comics.now.model.BaseModel;

/**
 * Login result passed between components as a Parcelable. The constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
public class ModelLogin extends BaseModel implements Parcelable {
    private String token;
    private String UID;
    private boolean nickNameUnique;
    private long serverTime;
    private ModelUser user;

    /**
     * Read order is token, UID, flag byte, serverTime, user. Moving one read shifts every later
     * one and corrupts the object.
     */
    protected ModelLogin(Parcel in) {
        token = in.readString();
        UID = in.readString();
        // The boolean travels as a byte: 1 for true and 0 for false. Any non-zero byte reads back
        // as true.
        nickNameUnique = in.readByte() != 0;
        serverTime = in.readLong();
        // ModelUser's class loader is passed so the nested parcelable can be resolved. A null user
        // written by writeParcelable reads back as null.
        user = in.readParcelable(ModelUser.class.getClassLoader());
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public boolean isNickNameUnique() {
        return nickNameUnique;
    }

    public void setNickNameUnique(boolean nickNameUnique) {
        this.nickNameUnique = nickNameUnique;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public ModelUser getUser() {
        return user;
    }

    public void setUser(ModelUser user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(UID);
        dest.writeByte((byte) (nickNameUnique ? 1 : 0));
        dest.writeLong(serverTime);
        dest.writeParcelable(user, flags);
    }

    /**
     * The Parcelable framework finds this only as a public static final field named CREATOR.
     */
    public static final Creator<ModelLogin> CREATOR = new Creator<ModelLogin>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public ModelLogin createFromParcel(Parcel source) {
            return createModel(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public ModelLogin[] newArray(int size) {
            return createModelArray(size);
        }

        /**
         * 创建的新的ModelLogin类
         */
        public ModelLogin createModel(Parcel in){
            return new ModelLogin(in);
        }
        public ModelLogin[] createModelArray(int size){
            return new ModelLogin[size];
        }
    };
}
