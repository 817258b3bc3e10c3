/*
 * Bundles seven string arrays in two groups: tm (strings, photos, headings) and pm (strings,
 * photos, headings, duration). Plain getters and setters expose them. Arrays are stored and handed
 * out by reference, so a caller that changes a passed or returned array changes what this object
 * holds.
 */
package com.melvonex.ricerecipes;

public class ItemObjectHome {

    /**
     * Nothing here ties the array lengths together, so code that reads one array at another's
     * index depends on the caller passing matching sizes.
     */
    private String[] tmStrings, tmqphotos, tmheadings,pmStrings, pmqphotos, pmheadings,pmduration;

    /**
     * Arguments are positional and all share the type String[], so swapping two of them still
     * compiles.
     */
    public ItemObjectHome(String[] tmStrings, String[] tmqphotos, String[] tmheadings, String[] pmStrings, String[] pmqphotos, String[] pmheadings, String[] pmduration) {
        this.tmStrings = tmStrings;
        this.tmqphotos = tmqphotos;
        this.tmheadings = tmheadings;
        this.pmStrings = pmStrings;
        this.pmqphotos = pmqphotos;
        this.pmheadings = pmheadings;
        this.pmduration = pmduration;
    }

    public String[] getTmStrings() {
        return tmStrings;
    }

    public void setTmStrings(String[] tmStrings) {
        this.tmStrings = tmStrings;
    }

    public String[] getTmqphotos() {
        return tmqphotos;
    }

    public void setTmqphotos(String[] tmqphotos) {
        this.tmqphotos = tmqphotos;
    }

    public String[] getTmheadings() {
        return tmheadings;
    }

    public void setTmheadings(String[] tmheadings) {
        this.tmheadings = tmheadings;
    }

    public String[] getPmStrings() {
        return pmStrings;
    }

    public void setPmStrings(String[] pmStrings) {
        this.pmStrings = pmStrings;
    }

    public String[] getPmqphotos() {
        return pmqphotos;
    }

    public void setPmqphotos(String[] pmqphotos) {
        this.pmqphotos = pmqphotos;
    }

    public String[] getPmheadings() {
        return pmheadings;
    }

    public void setPmheadings(String[] pmheadings) {
        this.pmheadings = pmheadings;
    }

    public String[] getPmduration() {
        return pmduration;
    }

    public void setPmduration(String[] pmduration) {
        this.pmduration = pmduration;
    }
}
