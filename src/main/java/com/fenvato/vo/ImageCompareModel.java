/*
 * Carries a single score, mapped from the JSON key "score" through Gson's SerializedName and
 * passed between Android components as a Parcelable.
 */
package com.fenvato.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import library.cdpdata.com.cdplibrary.bean.BaseModel;

/**
 * @desc:接口返回bean
 */
public class ImageCompareModel extends BaseModel implements Parcelable {

    @SerializedName("score")
    public double score;


    public ImageCompareModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only score is written, and the Parcel constructor reads it back with readDouble, so
        // writes and reads must stay in the same order if fields are added.
        dest.writeDouble(this.score);
    }

    protected ImageCompareModel(Parcel in) {
        this.score = in.readDouble();
    }

    public static final Parcelable.Creator<ImageCompareModel> CREATOR = new Parcelable.Creator<ImageCompareModel>() {
        @Override
        public ImageCompareModel createFromParcel(Parcel source) {
            return new ImageCompareModel(source);
        }

        @Override
        public ImageCompareModel[] newArray(int size) {
            return new ImageCompareModel[size];
        }
    };
}
