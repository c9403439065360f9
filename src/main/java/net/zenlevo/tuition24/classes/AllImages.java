/*
 * Gson mapping for one image entry: the img value, its height and width, and the JSON id stored as
 * imgId.
 */
package net.zenlevo.tuition24.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllImages {


    @SerializedName("img")
    @Expose
    public String img;
    @SerializedName("height")
    @Expose
    public Integer height;
    @SerializedName("width")
    @Expose
    public Integer width;
    @SerializedName("id")
    @Expose
    public Integer imgId;

}
