/*
 * Token protection switch; Gson maps "on" to PROTECTED and "off" to OPEN.
 */
package com.beldevel.token;

import com.google.gson.annotations.SerializedName;

public enum TokenStatus {
    @SerializedName("on") PROTECTED,
    @SerializedName("off") OPEN
}
