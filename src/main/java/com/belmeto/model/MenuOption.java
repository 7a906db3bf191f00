/*
 * Immutable row of an info legend; the constructor fixes the icon resource id, title and colour,
 * and the getters return them unchanged.
 */
package com.belmeto.model;

/** One row of a screen's info legend: an icon, a title and a colour ("" for none). */
public class MenuOption {

    private final int iconResId;
    private final String title;
    /**
     * Stored as text with no parsing; "" means no colour, so a caller has to test for "" before
     * turning the value into a colour.
     */
    private final String colorHex;

    public MenuOption(int iconResId, String title, String colorHex) {
        this.iconResId = iconResId;
        this.title = title;
        this.colorHex = colorHex;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    /** A colour such as "#FA8072", or "" when the option has none. */
    public String getColorHex() {
        return colorHex;
    }
}
