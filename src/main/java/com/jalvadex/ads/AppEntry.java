/*
 * Holds one app's name, icon resource and store URL; toString gives the name, which an
 * ArrayAdapter row shows as its text.
 */
package com.jalvadex.ads;

public class AppEntry {

    private String name;
    private int icon;
    private String url;

    public AppEntry(String name, int icon, String url) {
        this.name = name;
        this.icon = icon;
        this.url = url;
    }

    public int getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return name;
    }
}
