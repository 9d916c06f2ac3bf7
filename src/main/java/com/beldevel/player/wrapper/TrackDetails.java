/*
 * Identifies one selectable track by its renderer, group and track index within a TrackGroupArray,
 * together with a display title and a default flag. Instances are built through the fluent Builder
 * or rebuilt from a Parcel by CREATOR. writeToParcel and the Parcel constructor must handle the
 * same six fields in the same order.
 */
package com.beldevel.player.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Objects;

public class TrackDetails implements Parcelable {
    public final String title;
    public final int rendererIndex;
    public final int groupIndex;
    public final int trackIndex;
    public final TrackGroupArray trackGroups;
    public final boolean isDefault;

    /**
     * Equality ignores title, trackGroups and isDefault. Two details with the same renderer, group
     * and track index are equal even if their titles differ.
     */
    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }

        if (!(o instanceof TrackDetails)) {
            return false;
        }

        TrackDetails that = (TrackDetails) o;

        boolean result = true;

        result = result && this.rendererIndex == that.rendererIndex;
        result = result && this.groupIndex == that.groupIndex;
        result = result && this.trackIndex == that.trackIndex;

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes only the three indices that equals compares, so equal objects share a hash code.
        return Objects.hash(rendererIndex, groupIndex, trackIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.rendererIndex);
        dest.writeInt(this.groupIndex);
        dest.writeInt(this.trackIndex);
        // Written with flags 0 and read back in the Parcel constructor using TrackGroupArray's
        // class loader.
        dest.writeParcelable(this.trackGroups, 0);
        // Stored inverted: 0 means default, matching the reading constructor
        dest.writeInt(!this.isDefault ? 1 : 0);
    }

    public static final Creator<TrackDetails> CREATOR = new Creator<TrackDetails>() {
        @Override
        public TrackDetails createFromParcel(Parcel source) {
            return new TrackDetails(source);
        }

        @Override
        public TrackDetails[] newArray(int size) {
            return new TrackDetails[size];
        }
    };

    private TrackDetails(Builder builder) {
        this.title = builder.title;
        this.rendererIndex = builder.rendererIndex;
        this.groupIndex = builder.groupIndex;
        this.trackIndex = builder.trackIndex;
        this.trackGroups = builder.trackGroups;
        this.isDefault = builder.isDefault;
    }

    /**
     * Reads fields in the order writeToParcel wrote them: a string, three ints, the parcelable,
     * then the flag. Changing the order on only one side shifts every later field.
     */
    public TrackDetails(Parcel in) {
        this.title = in.readString();
        this.rendererIndex = in.readInt();
        this.groupIndex = in.readInt();
        this.trackIndex = in.readInt();
        this.trackGroups = in.readParcelable(TrackGroupArray.class.getClassLoader());
        this.isDefault = in.readInt() == 0;
    }

    /**
     * Fields that are never set keep Java defaults: every index is 0, isDefault is false and
     * trackGroups is null. The title is the only value required up front.
     */
    public static class Builder {

        private String title;
        private int groupIndex;
        private int trackIndex;
        private int rendererIndex;
        private boolean isDefault;
        private TrackGroupArray trackGroups;

        /**
         * Private, so a builder can only come from trackDetails(title).
         */
        private Builder(String title) {
            this.title = title;
        }

        public static Builder trackDetails(String title) {
            return new Builder(title);
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several TrackDetails.
         */
        public TrackDetails build() {
            return new TrackDetails(this);
        }

        public Builder isDefault(boolean isDefault) {
            this.isDefault = isDefault;
            return this;
        }

        public Builder withGroupIndex(int groupIndex) {
            this.groupIndex = groupIndex;
            return this;
        }

        public Builder withRendererIndex(int rendererIndex) {
            this.rendererIndex = rendererIndex;
            return this;
        }

        public Builder withTrackGroups(TrackGroupArray trackGroups) {
            this.trackGroups = trackGroups;
            return this;
        }

        public Builder withTrackIndex(int trackIndex) {
            this.trackIndex = trackIndex;
            return this;
        }
    }
}
