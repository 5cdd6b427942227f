/*
 * Holds one mode's display data as Android resource ids: an image for the icon, a string for the
 * title and a color for the title text, all read by ModesAdapter.
 */
package com.valsato.glassifier.model;

public class ModeItem {
    private int icon;
    private int title;
    private int color;

    public int getIcon() {
        return this.icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getTitle() {
        return this.title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
