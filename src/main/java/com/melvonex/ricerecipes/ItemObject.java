/*
 * Holds one recipe entry as six strings fixed at construction, with read-only getters. Numbers
 * such as calories and duration stay text and are not parsed here.
 */
package com.melvonex.ricerecipes;

public class ItemObject {

    private String id;
    private String qsource;
    private String calories;
    private String duration;
    private String favcount;
    private String source;

    /**
     * The arguments are all strings, so passing two of them in the wrong order still compiles and
     * silently swaps the fields.
     */
    public ItemObject(String id, String qsource, String calories, String duration, String favcount, String source) {
        this.id = id;
        this.qsource = qsource;
        this.calories = calories;
        this.duration = duration;
        this.favcount = favcount;
        this.source = source;
    }

    public String getId() {
        return id;
    }

    public String getQsource() {
        return qsource;
    }

    public String getCalories() {
        return calories;
    }

    public String getDuration() {
        return duration;
    }

    public String getFavcount() {
        return favcount;
    }

    public String getSource() {
        return source;
    }
}
