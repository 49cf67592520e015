/*
 * Describes one selectable action: an integer action code with a display name and icon, a checked
 * flag, and, for app-launch actions, the package and activity to start. Several constructors fill
 * different subsets of these fields, and the fields they skip stay null or false. equals and
 * hashCode let lists and hash sets treat two items with the same code as the same item, except
 * that app-launch items must also have matching package names.
 */
package com.calrinia.iosphonex.datamodel;

import android.graphics.drawable.Drawable;

import com.calrinia.iosphonex.database.ACTION;

import java.io.Serializable;

public class ActionItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private boolean isChecked = false;
    private int action;
    private String actionName;
    private Drawable icon;
    /**
     * Set only by the constructors that take a package name or by setPackageName, and equals reads
     * it when comparing app-launch items.
     */
    private String packageName;
    private String activityLaunch;

    public ActionItem() {

    }

    public ActionItem(int action, String actionName, Drawable icon) {
        this.action = action;
        this.actionName = actionName;
        this.icon = icon;
    }

    public ActionItem(int action, String actionName, Drawable icon, boolean isChecked, String packageName) {
        this.action = action;
        this.actionName = actionName;
        this.icon = icon;
        this.isChecked = isChecked;
        this.packageName = packageName;
    }

    /**
     * Sets the same fields as the five-argument form plus activityLaunch, with isChecked moved to
     * the last argument.
     */
    public ActionItem(int action, String actionName, Drawable icon, String packageName, String activityLaunch, boolean isChecked) {
        this.action = action;
        this.actionName = actionName;
        this.icon = icon;
        this.packageName = packageName;
        this.activityLaunch = activityLaunch;
        this.isChecked = isChecked;

    }

    public ActionItem(int action, String actionName, Drawable icon, boolean isChecked) {
        this.action = action;
        this.actionName = actionName;
        this.icon = icon;
        this.isChecked = isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getName() {
        return actionName;
    }

    public void setName(String name) {
        this.actionName = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityLaunch() {
        return activityLaunch;
    }

    public void setActivityLaunch(String activityLaunch) {
        this.activityLaunch = activityLaunch;
    }

    @Override
    public boolean equals(Object obj) {
        ActionItem actionItem = (ActionItem) obj;
        // app-launch actions (2000) are also told apart by package name
        return (this.action == actionItem.getAction() && (this.action != ACTION.LAUNCH_APP_KEY || this.packageName.equals(actionItem.getPackageName())));
    }

    @Override
    public int hashCode() {
        // Hashing by the code alone keeps equal items in the same bucket. Two app-launch items
        // with different packages share a hash but are not equal, which hash sets allow.
        return this.action;
    }

}
