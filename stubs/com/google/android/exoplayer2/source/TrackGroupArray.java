// Stand-in for ExoPlayer 2 (not served here): the track groups one renderer can play.
package com.google.android.exoplayer2.source;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class TrackGroupArray implements Parcelable {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length;
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups;
        this.length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }

    public boolean isEmpty() {
        return length == 0;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof TrackGroupArray && Arrays.equals(trackGroups, ((TrackGroupArray) o).trackGroups));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(trackGroups);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(trackGroups, flags);
    }

    public static final Creator<TrackGroupArray> CREATOR = new Creator<TrackGroupArray>() {
        @Override
        public TrackGroupArray createFromParcel(Parcel source) {
            return new TrackGroupArray(source.createTypedArray(TrackGroup.CREATOR));
        }

        @Override
        public TrackGroupArray[] newArray(int size) {
            return new TrackGroupArray[size];
        }
    };
}
