/*
 * Holds one feed entry's title, thumbnail, id and duration as plain strings, each read and written
 * through its getter and setter with no checks; every field is null until it is set.
 */
package com.melvonex.ricerecipes;

public class FeedItem {

    private String title;
    private String thumbnail;
    private String id;
    private String duration;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
