/*
 * A lightweight action record with a code, a package name and a launch activity, whose equality
 * and hash use only the action code.
 */
package com.calrinia.iosphonex.datamodel;

public class ActionItemSimple {
    public int action;
    /**
     * Public, so callers can read and change it without the setter.
     */
    public String packageName;
    private String activityLaunch;

    public ActionItemSimple(int action, String packageName, String activityLaunch) {
        this.action = action;
        this.packageName = packageName;
        this.activityLaunch = activityLaunch;

    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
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
        ActionItemSimple actionItem = (ActionItemSimple) obj;
        // Unlike ActionItem, this ignores packageName, so two app-launch records for different
        // apps compare equal and collapse into one entry in a set.
        return (this.action == actionItem.getAction());
    }

    @Override
    public int hashCode() {
        return this.action;
    }

}
