/*
 * Award block of a pack, holding only the finalPic string.
 */
package com.minovex.restful.bean.pack;

import com.google.gson.annotations.SerializedName;

public class PackAward
{
    @SerializedName("finalPic")
    private String finalPic;

    public String getFinalPic() {
        return finalPic;
    }
}
