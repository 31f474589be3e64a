/*
 * Links profiles to roles in a many-to-many join table, one row per pair, holding both foreign
 * keys. The static queries follow the join in either direction and filter by the other side's
 * local Id, so that entity must already be saved.
 */
package com.pelnolin.app.models.db.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "ProfileRoleJoins")
public class ProfileRoleJoinTable extends Model {

    /**
     * Deleting the referenced profile or role row deletes this join row too; both columns share
     * the index group complex_key.
     */
    @Column(name = "profile", onDelete = Column.ForeignKeyAction.CASCADE, indexGroups = { "complex_key" })
    public ProfileEntity profile;

    @Column(name = "role", onDelete = Column.ForeignKeyAction.CASCADE, indexGroups = { "complex_key" })
    public RoleEntity role;

    /**
     * ActiveAndroid needs the no-argument constructor to build instances when it loads rows.
     */
    public ProfileRoleJoinTable() {
        super();
    }

    public ProfileRoleJoinTable(ProfileEntity profile, RoleEntity role)
    {
        this.profile = profile;
        this.role = role;
    }

    public static List<ProfileEntity> profiles(RoleEntity role) {
        return new Select()
                .from(ProfileEntity.class)
                .join(ProfileRoleJoinTable.class)
                .on("ProfileRoleJoins.profile = Profiles.Id")
                .where("ProfileRoleJoins.role =? ", role.getId())
                .execute();
    }

    public static List<RoleEntity> roles(ProfileEntity profile)
    {
        return new Select()
                .from(RoleEntity.class)
                .join(ProfileRoleJoinTable.class)
                .on("ProfileRoleJoins.role = Roles.Id")
                .where("ProfileRoleJoins.profile =? ", profile.getId())
                .execute();
    }

}
