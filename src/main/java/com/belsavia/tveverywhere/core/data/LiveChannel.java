package com.belsavia.tveverywhere.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.beldevel.player.SourceType;

/**
 * A TV or radio channel of the config. Title and description may be localized texts
 * (see AppConfig.localize).
 */
public class LiveChannel implements Parcelable {

    /** Broadcast (local) when a channel is added to or removed from the favourites. */
    public static final String ACTION_FAV_UPDATED = "com.belsavia.tveverywhere.ACTION_FAV_UPDATED";

    public static final Creator<LiveChannel> CREATOR = new Creator<>() {
        @Override
        public LiveChannel createFromParcel(Parcel parcel) {
            return new LiveChannel(parcel);
        }

        @Override
        public LiveChannel[] newArray(int i) {
            return new LiveChannel[i];
        }
    };

    public String key;
    public String title;
    public String description;
    public String picture;
    public String pictureTv;
    public String url;
    /** The subscription that unlocks a pay channel; none for a free channel. */
    public String sku;
    /** Integer.MIN_VALUE when the channel has no PIN. */
    public int pinCode = Integer.MIN_VALUE;
    /** The stream's kind; HLS when the config names none. */
    public SourceType sourceType;

    public LiveChannel() {
    }

    public LiveChannel(Parcel parcel) {
        this.key = parcel.readString();
        this.title = parcel.readString();
        this.description = parcel.readString();
        this.picture = parcel.readString();
        this.pictureTv = parcel.readString();
        this.url = parcel.readString();
        this.sku = parcel.readString();
        // Sent as is, so Integer.MIN_VALUE still means no PIN after the round trip.
        this.pinCode = parcel.readInt();
        String type = parcel.readString();
        // Null stays null, so getSourceType can still fall back to HLS; valueOf throws on a name
        // it does not know.
        this.sourceType = type == null ? null : SourceType.valueOf(type);
    }

    public boolean isPayChannel() {
        // A null sku and an empty sku both mean the channel is free.
        return !TextUtils.isEmpty(sku);
    }

    public boolean checkPinCode(String code) {
        try {
            // Surrounding spaces are ignored and leading zeros parse away, so "0042" matches a PIN
            // of 42; text that is not a number gives false.
            return Integer.parseInt(code.trim()) == pinCode;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public SourceType getSourceType() {
        return sourceType == null ? SourceType.HLS : sourceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Field order here must match the read order in the Parcel constructor.
        parcel.writeString(key);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(picture);
        parcel.writeString(pictureTv);
        parcel.writeString(url);
        parcel.writeString(sku);
        parcel.writeInt(pinCode);
        // Sent by name and read back with valueOf, so both sides need the same constant names;
        // null marks a missing type.
        parcel.writeString(sourceType == null ? null : sourceType.name());
    }
}
