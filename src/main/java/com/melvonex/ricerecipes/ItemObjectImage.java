/*
 * Mutable record of one image entry, with its id, recipeid, imageurl and imagestatus all kept as
 * strings, set in the constructor and replaceable through setters.
 */
package com.melvonex.ricerecipes;

public class ItemObjectImage {

    private String id;
    private String recipeid;
    private String imageurl;
    /**
     * Kept as a raw string; this class gives its values no meaning and accepts any, including
     * null.
     */
    private String imagestatus;

    public ItemObjectImage(String id, String recipeid, String imageurl, String imagestatus) {
        this.id = id;
        this.recipeid = recipeid;
        this.imageurl = imageurl;
        this.imagestatus = imagestatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecipeid() {
        return recipeid;
    }

    public void setRecipeid(String recipeid) {
        this.recipeid = recipeid;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getImagestatus() {
        return imagestatus;
    }

    public void setImagestatus(String imagestatus) {
        this.imagestatus = imagestatus;
    }
}
