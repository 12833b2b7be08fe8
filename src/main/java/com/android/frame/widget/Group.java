/*
 * Observable that links GroupWidgets. create registers every given widget with one new Group.
 * setChanged marks the group changed and notifies all observers, passing the widget that changed.
 */
package com.android.frame.widget;

import java.util.Observable;

public class Group extends Observable {


    public void setChanged(GroupWidget object) {
        setChanged();
        notifyObservers(object);
    }

    public static void create(GroupWidget... widget) {
        Group group = new Group();
        for (GroupWidget item : widget) {
            item.setGroup(group);
        }
    }

}
