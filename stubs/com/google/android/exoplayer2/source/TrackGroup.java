// Stand-in for ExoPlayer 2 (not served here): tracks of one kind that carry the same content
// (variants of a stream, or renditions of one type).
package com.google.android.exoplayer2.source;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.Format;

import java.util.Arrays;

public final class TrackGroup implements Parcelable {
    public final int length;
    private final Format[] formats;

    /**
     * An empty formats array is accepted here, unlike ExoPlayer, whose TrackGroup requires at
     * least one format.
     */
    public TrackGroup(Format... formats) {
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }

    public int indexOf(Format format) {
        for (int i = 0; i < formats.length; i++) {
            if (formats[i] == format) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof TrackGroup && Arrays.equals(formats, ((TrackGroup) o).formats));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(formats);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(formats, flags);
    }

    public static final Creator<TrackGroup> CREATOR = new Creator<TrackGroup>() {
        @Override
        public TrackGroup createFromParcel(Parcel source) {
            return new TrackGroup(source.createTypedArray(Format.CREATOR));
        }

        @Override
        public TrackGroup[] newArray(int size) {
            return new TrackGroup[size];
        }
    };
}
