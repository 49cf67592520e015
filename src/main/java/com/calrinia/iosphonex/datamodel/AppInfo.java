package com.calrinia.iosphonex.datamodel;

/**
 * An installed app offered in a picker: the name, icon, package and activity of ActionItem.
 */
public class AppInfo extends ActionItem {

    /**
     * Copies the other app's fields into this object, so holders of this object see the choice.
     */
    public void clone(AppInfo appInfo) {
        setAction(appInfo.getAction());
        setName(appInfo.getName());
        setIcon(appInfo.getIcon());
        setPackageName(appInfo.getPackageName());
        setActivityLaunch(appInfo.getActivityLaunch());
        setChecked(appInfo.isChecked());
    }
}
