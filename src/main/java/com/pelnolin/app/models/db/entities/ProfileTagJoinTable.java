/*
 * Links profiles to tags in a many-to-many join table, one row per pair, written by
 * ProfileEntity.saveFullDepth. profileForTag and tagsForProfile follow the join in each direction
 * by the other side's local Id, so that entity must already be saved.
 */
package com.pelnolin.app.models.db.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "ProfileTagJoins")
public class ProfileTagJoinTable extends Model {

    /**
     * Cascade removes this row when its profile or tag row is deleted; both columns share the
     * index group complex_key.
     */
    @Column(name = "profile", onDelete = Column.ForeignKeyAction.CASCADE, indexGroups = { "complex_key" })
    public ProfileEntity profile;

    @Column(name = "tag", onDelete = Column.ForeignKeyAction.CASCADE, indexGroups = { "complex_key" })
    public TagEntity tag;

    /**
     * ActiveAndroid needs the no-argument constructor to build instances when it loads rows.
     */
    public ProfileTagJoinTable() {
        super();
    }

    public ProfileTagJoinTable(ProfileEntity profile, TagEntity tag)
    {
        this.profile = profile;
        this.tag = tag;
    }

    public static List<ProfileEntity> profileForTag(TagEntity tag) {
        return new Select()
                .from(ProfileEntity.class)
                .join(ProfileTagJoinTable.class)
                .on("ProfileTagJoins.profile = Profiles.Id")
                .where("ProfileTagJoins.tag = ? ", tag.getId())
                .execute();
    }

    public static List<TagEntity> tagsForProfile(ProfileEntity profile) {
        return new Select()
                .from(TagEntity.class)
                .join(ProfileTagJoinTable.class)
                .on("ProfileTagJoins.tag = Tags.Id")
                .where("ProfileTagJoins.profile = ? ", profile.getId())
                .execute();
    }

}
