/*
 * A Parcelable bundle of crop settings whose public fields start at the defaults shown and are
 * overwritten by callers before the bundle goes into an intent. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, so adding or reordering a field means
 * changing both together.
 */
package com.cyvilix.comics.now.view.cropimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options for the crop screen, passed as the "crop_option" extra. CropImageView reads the look and
 * the crop window's shape from them; CropImageActivity reads the initial window, rotation and
 * output settings.
 */
public class CropImageOptions implements Parcelable {

    /** Shape of the crop window. */
    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;

    /** With fixAspectRatio the window keeps aspectRatioX : aspectRatioY. */
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    /**
     * CropImageView applies it only when both ratio sides are above 0.
     */
    public boolean fixAspectRatio;

    /** Two fingers resize the crop window. */
    public boolean multiTouchEnabled;

    /** Thickness (px) and colour of the corner marks of the window. */
    public float borderCornerThickness = 6;
    public int borderCornerColor = Color.WHITE;

    /** Colour laid over the image outside the crop window. */
    public int backgroundColor = Color.argb(119, 0, 0, 0);

    /** Window to show first, in image pixels; null for the default window. */
    public Rect initialCropWindowRectangle;

    /** Rotation to apply after loading; -1 for none. */
    public int initialRotation = -1;

    /** Where the crop is saved; Uri.EMPTY for a new file. */
    public Uri outputUri = Uri.EMPTY;
    /**
     * Format and quality go straight to Bitmap.compress when saving; quality is on its 0 to 100
     * scale.
     */
    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;
    public int outputCompressQuality = 90;
    /**
     * Used only with RESIZE_INSIDE and only when both sides are above 0, so the default 0 means no
     * resize.
     */
    public int outputRequestWidth;
    public int outputRequestHeight;
    public CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;

    /** Save nothing, only return. */
    public boolean noOutputImage;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        // Enums travel as ordinals, so both ends must share the same constant order; an unknown
        // ordinal throws ArrayIndexOutOfBoundsException.
        cropShape = CropImageView.CropShape.values()[in.readInt()];
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        // Booleans are written as one byte, 1 for true and 0 for false.
        fixAspectRatio = in.readByte() != 0;
        multiTouchEnabled = in.readByte() != 0;
        borderCornerThickness = in.readFloat();
        borderCornerColor = in.readInt();
        backgroundColor = in.readInt();
        // A null rectangle is written as a null marker and comes back as null.
        initialCropWindowRectangle = in.readParcelable(Rect.class.getClassLoader());
        initialRotation = in.readInt();
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        // The compress format travels by name, so the order of its constants does not matter.
        outputCompressFormat = Bitmap.CompressFormat.valueOf(in.readString());
        outputCompressQuality = in.readInt();
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        outputRequestSizeOptions = CropImageView.RequestSizeOptions.values()[in.readInt()];
        noOutputImage = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cropShape.ordinal());
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeByte((byte) (fixAspectRatio ? 1 : 0));
        dest.writeByte((byte) (multiTouchEnabled ? 1 : 0));
        dest.writeFloat(borderCornerThickness);
        dest.writeInt(borderCornerColor);
        dest.writeInt(backgroundColor);
        dest.writeParcelable(initialCropWindowRectangle, flags);
        dest.writeInt(initialRotation);
        dest.writeParcelable(outputUri, flags);
        dest.writeString(outputCompressFormat.name());
        dest.writeInt(outputCompressQuality);
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeInt(outputRequestSizeOptions.ordinal());
        dest.writeByte((byte) (noOutputImage ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because the bundle carries no file descriptors.
        return 0;
    }

    /**
     * Required by Parcelable; it rebuilds each instance through the Parcel constructor.
     */
    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
