/*
 * Mutable holder for three strings, ing, langing and imgurl, set in the constructor and read or
 * replaced through getters and setters, with no checks, so any of them may be null.
 */
package com.melvonex.ricerecipes;

public class ItemObjectFinder {

    private String ing;
    private String langing;
    private String imgurl;

    public ItemObjectFinder(String ing, String langing, String imgurl) {
        this.ing = ing;
        this.langing = langing;
        this.imgurl = imgurl;
    }

    public String getIng() {
        return ing;
    }

    public void setIng(String ing) {
        this.ing = ing;
    }

    public String getLanging() {
        return langing;
    }

    public void setLanging(String langing) {
        this.langing = langing;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
