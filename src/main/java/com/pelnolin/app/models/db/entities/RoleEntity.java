package com.pelnolin.app.models.db.entities;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Stored roles keyed by type; each type has at most one row. Profiles are linked to them through
 * ProfileRoleJoins.
 */
@Table(name = "Roles")
public class RoleEntity extends Model {
    private static final String TAG = "RoleEntity";

    /**
     * Saving a second role with an existing type is ignored and save() returns -1, so
     * ProfileEntity.saveFullDepth looks the stored role up by type.
     */
    @Column(name = "type", unique = true, onUniqueConflict = Column.ConflictAction.IGNORE)
    private String type;

    public RoleEntity() {
    }

    public RoleEntity(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Equality and hash follow type only, so a role built from its type alone matches a stored one.
     */
    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof RoleEntity && TextUtils.equals(((RoleEntity)o).type, type);
    }
}
