/*
 * Mutable record of one story item, made of seven string fields for its link, image, title,
 * description, author, author image and type, with a getter and setter for each and no validation
 * or derived values.
 */
package com.melvonex.ricerecipes;

public class ItemObjectVideo {

    private String storyurl, storyimgurl, storytitle, storydesc, auther, autherimg, storytype;

    /**
     * All seven parameters are Strings, so passing them out of order compiles; the order is
     * storyurl, storyimgurl, storytitle, storydesc, auther, autherimg, storytype.
     */
    public ItemObjectVideo(String storyurl, String storyimgurl, String storytitle, String storydesc, String auther, String autherimg, String storytype) {
        this.storyurl = storyurl;
        this.storyimgurl = storyimgurl;
        this.storytitle = storytitle;
        this.storydesc = storydesc;
        this.auther = auther;
        this.autherimg = autherimg;
        this.storytype = storytype;
    }

    public String getStoryurl() {
        return storyurl;
    }

    public void setStoryurl(String storyurl) {
        this.storyurl = storyurl;
    }

    public String getStoryimgurl() {
        return storyimgurl;
    }

    public void setStoryimgurl(String storyimgurl) {
        this.storyimgurl = storyimgurl;
    }

    public String getStorytitle() {
        return storytitle;
    }

    public void setStorytitle(String storytitle) {
        this.storytitle = storytitle;
    }

    public String getStorydesc() {
        return storydesc;
    }

    public void setStorydesc(String storydesc) {
        this.storydesc = storydesc;
    }

    public String getAuther() {
        return auther;
    }

    public void setAuther(String auther) {
        this.auther = auther;
    }

    public String getAutherimg() {
        return autherimg;
    }

    public void setAutherimg(String autherimg) {
        this.autherimg = autherimg;
    }

    /**
     * storytype is returned as given, and this class attaches no meaning to its values.
     */
    public String getStorytype() {
        return storytype;
    }

    public void setStorytype(String storytype) {
        this.storytype = storytype;
    }
}
