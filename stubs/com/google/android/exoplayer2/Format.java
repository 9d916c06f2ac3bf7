// Stand-in for ExoPlayer 2 (not served here): the description of one track of a stream.
package com.google.android.exoplayer2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class Format implements Parcelable {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String label;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;
    public final String language;
    public final int selectionFlags;

    /**
     * Only these nine properties exist in this stub, so equals, hashCode and the parcel cover just
     * them; ExoPlayer's Format also carries frame rate, channel count, sample rate and more.
     */
    public Format(String id, String label, String sampleMimeType, String codecs, int bitrate,
                  int width, int height, String language, int selectionFlags) {
        this.id = id;
        this.label = label;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
        this.selectionFlags = selectionFlags;
    }

    private Format(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(),
                in.readInt(), in.readInt(), in.readString(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(label);
        dest.writeString(sampleMimeType);
        dest.writeString(codecs);
        dest.writeInt(bitrate);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(language);
        dest.writeInt(selectionFlags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Format> CREATOR = new Creator<Format>() {
        @Override
        public Format createFromParcel(Parcel source) {
            return new Format(source);
        }

        @Override
        public Format[] newArray(int size) {
            return new Format[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Format)) {
            return false;
        }
        Format that = (Format) o;
        return bitrate == that.bitrate && width == that.width && height == that.height
                && selectionFlags == that.selectionFlags && Objects.equals(id, that.id)
                && Objects.equals(label, that.label) && Objects.equals(sampleMimeType, that.sampleMimeType)
                && Objects.equals(codecs, that.codecs) && Objects.equals(language, that.language);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label, sampleMimeType, codecs, bitrate, width, height, language, selectionFlags);
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + label + ", " + sampleMimeType + ", " + codecs + ", " + bitrate
                + ", " + width + "x" + height + ", " + language + ")";
    }
}
