/*
 * Maps a group JSON object with name, role and weight onto the Groups table, owned by a profile
 * through a cascading foreign key. Equality and hashing use the name alone.
 */
package com.pelnolin.app.models.db.entities;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.pelnolin.utils.FLog;
import com.google.gson.annotations.SerializedName;

/**
 * Groups.
 */
@Table(name = "Groups")
public class GroupEntity extends Model {
    private static final String TAG = "GroupEntity";

    @SerializedName("name")
    @Column(name = "name")
    private String name;

    @SerializedName("role")
    @Column(name = "role")
    private String role;

    @SerializedName("weight")
    @Column(name = "weight")
    private Integer weight;

    /**
     * This column has no JSON name; the owning profile is attached through setMyProfile, and
     * deleting that profile row deletes its groups.
     */
    @Column(name = "my_profile", onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    private ProfileEntity myProfile;

    public GroupEntity() {
        super();
    }

    public GroupEntity(String name, String role, Integer weight) {
        super();

        this.name = name;
        this.role = role;
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public Integer getWeight() {
        return weight;
    }

    public ProfileEntity getMyProfile() {
        return myProfile;
    }

    public void setMyProfile(ProfileEntity myProfile) {
        FLog.d(TAG, "Setting my profile to: " + myProfile);
        this.myProfile = myProfile;
    }

    /**
     * Groups are unique by name
     */
    @Override
    public int hashCode() {
        // A null name hashes to 0, which is consistent with equals treating two null-named groups
        // as equal.
        if (name != null) {
            return name.hashCode();

        } else {
            return 0;
        }

    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof GroupEntity)) {
            return false;
        } else {
            // TextUtils.equals is null-safe, so groups with the same name match even when role or
            // weight differ, and they collapse to one entry in a hash set.
            return TextUtils.equals(((GroupEntity) o).name, this.name);
        }
    }

    @Override
    public String toString() {
        // For example, name Staff, role admin and weight 3 give "(Staff, admin, 3,)"; a null
        // weight prints as null.
        return "(" + getName() + ", " + getRole() + ", " + getWeight() + ",)";
    }


}
