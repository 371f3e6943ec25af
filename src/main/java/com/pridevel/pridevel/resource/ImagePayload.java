package com.pridevel.pridevel.resource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A media file sent to the server: the name the quiz refers to it by, and its bytes in Base64.
 */
public class ImagePayload {

    @SerializedName("name")
    @Expose
    public String name;

    /**
     * Base64 text of the file's bytes; uploadAudio encodes it without line breaks.
     */
    @SerializedName("data")
    @Expose
    public String data;
}
