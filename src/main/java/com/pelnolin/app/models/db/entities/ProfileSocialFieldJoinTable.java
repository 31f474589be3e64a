/*
 * Links profiles to their social fields in a many-to-many join table, one row per pair.
 * ProfileEntity writes these rows when it adds fields or saves at full depth, and deletes one when
 * it removes a field by type. Each query filters on the other side's local Id, so that entity must
 * be saved first.
 */
package com.pelnolin.app.models.db.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.pelnolin.utils.FLog;

import java.util.List;

@Table(name = "ProfileSocialFieldJoins")
public class ProfileSocialFieldJoinTable extends Model {

    private static final String TAG = "ProfileSocialFieldJoinTable";

    /**
     * Cascade deletes this row when its profile or social field row is deleted; both columns share
     * the index group complex_key.
     */
    @Column(name = "profile", onDelete = Column.ForeignKeyAction.CASCADE, indexGroups = { "complex_key" })
    public ProfileEntity profile;

    @Column(name = "social_field", onDelete = Column.ForeignKeyAction.CASCADE, indexGroups = { "complex_key" })
    public SocialFieldEntity socialField;

    /**
     * ActiveAndroid needs the no-argument constructor to build instances when it loads rows.
     */
    public ProfileSocialFieldJoinTable() {
        super();
    }

    public ProfileSocialFieldJoinTable(ProfileEntity profile, SocialFieldEntity socialField)
    {
        this.profile = profile;
        this.socialField = socialField;
    }

    public static List<ProfileEntity> profiles(SocialFieldEntity socialField) {
        return new Select()
                .from(ProfileEntity.class)
                .join(ProfileSocialFieldJoinTable.class)
                .on("ProfileSocialFieldJoins.profile = Profiles.Id")
                .where("ProfileSocialFieldJoins.social_field =? ", socialField.getId())
                .execute();
    }

    public static List<SocialFieldEntity> socialFields(ProfileEntity profile)
    {
        // Logs the local Id that the query filters on.
        FLog.d(TAG, "Profile id: " + profile.getId());

        return new Select()
                .from(SocialFieldEntity.class)
                .join(ProfileSocialFieldJoinTable.class)
                .on("ProfileSocialFieldJoins.social_field = SocialFields.Id")
                .where("ProfileSocialFieldJoins.profile =? ", profile.getId())
                .execute();
    }

}
