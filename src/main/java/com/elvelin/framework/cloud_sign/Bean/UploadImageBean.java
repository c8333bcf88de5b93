/*
 * Image upload record that can travel both as an Android Parcelable and as Serializable. It pairs
 * an integer type and style with a file path, an optional phone and an upload flag, and the parcel
 * constructor and writeToParcel must keep the same field order.
 */
package com.elvelin.framework.cloud_sign.Bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UploadImageBean implements Parcelable,Serializable{

    public UploadImageBean(int type,int style,String path){
        this.type = type;
        this.style = style;
        this.path = path;
    }

    /**
     * Starts with uploadSuccess true and path null, unlike the three-argument constructor, where
     * the flag stays false.
     */
    public UploadImageBean(int type,int style){
        this.type = type;
        this.style = style;
        uploadSuccess = true;
    }
    public int type;
    public int style;
    public String path;

    public String phone;
    public boolean uploadSuccess;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other assigns values to the wrong fields.
     */
    protected UploadImageBean(Parcel in) {
        type = in.readInt();
        style = in.readInt();
        path = in.readString();
        phone = in.readString();
        uploadSuccess = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(style);
        dest.writeString(path);
        dest.writeString(phone);
        // The flag is written as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte((byte) (uploadSuccess ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UploadImageBean> CREATOR = new Creator<UploadImageBean>() {
        @Override
        public UploadImageBean createFromParcel(Parcel in) {
            return new UploadImageBean(in);
        }

        @Override
        public UploadImageBean[] newArray(int size) {
            return new UploadImageBean[size];
        }
    };
}
