/*
 * Holds one recipe tile's id, name and photo, fixed at construction; RecyclerViewAdapterFav shows
 * the name and photo and opens the recipe by its id.
 */
package com.melvonex.ricerecipes;

public class ItemObjectFav {

    private String id;
    private String name;
    private String photo;

    public ItemObjectFav(String id, String name, String photo) {
        this.id = id;
        this.name = name;
        this.photo = photo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
