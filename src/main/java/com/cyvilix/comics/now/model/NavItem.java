/*
 * Mutable description of a navigation entry: the Intent to launch, a title, an icon and a sort
 * order, all settable after construction.
 */
package com.cyvilix.comics.now.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class NavItem {

    private Intent intent;
    private String title;
    private Drawable icon;
    /**
     * The default of 100 applies only to the no-argument constructor; the four-argument
     * constructor overwrites it with the value passed.
     */
    private int order = 100;

    public NavItem() {

    }

    public NavItem(Intent intent, String title, Drawable icon, int order) {
        this.intent = intent;
        this.title = title;
        this.icon = icon;
        this.order = order;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
