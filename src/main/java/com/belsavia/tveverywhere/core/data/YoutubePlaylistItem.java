/*
 * Holds one video entry of a YouTube playlist response. fromJson pulls the title, description,
 * video id and best thumbnail URL out of the entry's snippet object. The Parcelable methods write
 * and read the same four strings in the same order, so an item can be passed inside an Intent and
 * rebuilt intact. Equality and hashing both use all four fields.
 */
package com.belsavia.tveverywhere.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Objects;

public class YoutubePlaylistItem implements Parcelable {

  public static final Creator<YoutubePlaylistItem> CREATOR = new Creator<>() {
    @Override
    public YoutubePlaylistItem createFromParcel(Parcel parcel) {
      return new YoutubePlaylistItem(parcel);
    }

    @Override
    public YoutubePlaylistItem[] newArray(int i) {
      return new YoutubePlaylistItem[i];
    }
  };

  public String id;
  public String title;
  public String description;
  public String picture;

  private YoutubePlaylistItem() {
  }

  /**
   * Every field is read from the nested snippet object, not the top level. The id comes from
   * snippet.resourceId.videoId, and picture stays null when no known thumbnail size is present.
   */
  public static YoutubePlaylistItem fromJson(JsonObject jsonObject) {
    YoutubePlaylistItem item = new YoutubePlaylistItem();

    JsonObject snippet = jsonObject.getAsJsonObject("snippet");
    item.title = snippet.get("title").getAsString();
    item.description = snippet.get("description").getAsString();
    item.picture = getBestResolution(snippet.getAsJsonObject("thumbnails"));
    item.id = snippet.getAsJsonObject("resourceId").get("videoId").getAsString();

    return item;
  }

  /**
   * Tries the sizes in Resolution declaration order and returns the url of the first one present.
   * For example, with keys default and high it returns the high url, because HIGH comes before
   * DEFAULT.
   */
  private static String getBestResolution(JsonObject choices) {
    if (choices != null) {
      for (Resolution resolution : Resolution.values()) {
        // The JSON keys are lower case, so MAXRES is looked up as maxres. Locale.ROOT keeps that
        // mapping the same whatever the device language is.
        String resName = resolution.name().toLowerCase(Locale.ROOT);
        if (choices.has(resName)) {
          return choices.getAsJsonObject(resName).get("url").getAsString();
        }
      }
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof YoutubePlaylistItem)) return false;
    YoutubePlaylistItem e = (YoutubePlaylistItem) o;
    return TextUtils.equals(id, e.id) &&
            TextUtils.equals(title, e.title) &&
            TextUtils.equals(description, e.description) &&
            TextUtils.equals(picture, e.picture);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, title, description, picture);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // The write order must match the read order in the Parcel constructor. Swapping two lines
    // would silently assign fields to each other after unparcelling.
    parcel.writeString(id);
    parcel.writeString(title);
    parcel.writeString(description);
    parcel.writeString(picture);
  }

  public YoutubePlaylistItem(Parcel parcel) {
    this.id = parcel.readString();
    this.title = parcel.readString();
    this.description = parcel.readString();
    this.picture = parcel.readString();
  }

  /**
   * Declaration order is the preference order that getBestResolution uses: the first constant
   * found among the thumbnails wins.
   */
  public enum Resolution {
    MAXRES, STANDARD, HIGH, MEDIUM, DEFAULT
  }
}
