/*
 * Inbox page model holding a navigation object and a list of Items. The nested Type enum names
 * which box to load.
 */
package com.belvator.mobile.service;

import java.util.ArrayList;
import java.util.List;

public class Inbox {

    public enum Type {
        RECEIVED("Received"), SENT("Sent"), BOTH("Both");

        String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    protected SearchResult.Navigation nav;

    public SearchResult.Navigation getNavigation() {
        return nav;
    }

    protected List<Item> list;

    public List<Item> getList() {
        // A null list yields a new empty list on each call, so additions to that returned list are
        // not stored in the inbox.
        return list == null ? new ArrayList<Item>() : list;
    }

    @Override
    public String toString() {
        return "Inbox [statsList=" + list + "]";
    }

}
