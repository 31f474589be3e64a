/*
 * Navigation entries identified by a string id. NavItemSimple adds an int icon id and a title, and
 * NavItemProfile adds a ProfileEntity. Equality looks only at the id.
 */
package com.pelnolin.app.models;

import com.pelnolin.app.models.db.entities.ProfileEntity;

public class NavItem {
    private String id;

    public NavItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // Only ids are compared, across subclasses too: a NavItemSimple and a NavItemProfile both
        // with id "home" are equal.
        if (obj != null && obj instanceof NavItem) {
            NavItem item = (NavItem) obj;
            return id.equals(item.getId());
        }
        return false;
    }

    public static class NavItemSimple extends NavItem {
        private int iconId;
        private String title;

        public NavItemSimple(String id, int iconId, String title) {
            super(id);
            this.iconId = iconId;
            this.title = title;
        }

        public int getIconId() {
            return iconId;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class NavItemProfile extends NavItem {
        private ProfileEntity profile;

        public NavItemProfile(String id, ProfileEntity profile) {
            super(id);
            this.profile = profile;
        }

        public ProfileEntity getProfile() {
            return profile;
        }
    }
}
