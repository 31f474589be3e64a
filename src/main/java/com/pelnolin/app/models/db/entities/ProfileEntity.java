/*
 * Maps one row of the Profiles table, filled both from server JSON through Gson and from the
 * ActiveAndroid database. The static queries load profiles by remote id, by a list of remote ids,
 * by event and role types through the ProfileRoleJoins and Roles tables, or all at once. Nested
 * JSON data (roles, tags, social fields, groups, links) waits in plain fields until saveFullDepth
 * saves the profile first and then each child row and join row that points at it. The getters for
 * those children read the database, not the in-memory lists.
 */
package com.pelnolin.app.models.db.entities;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.pelnolin.utils.FLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Table(name = "Profiles")
public class ProfileEntity extends Model {

    private static final String TAG = "ProfileEntity";

    private static final String SERVER_DATE_EXAMPLE = "2014-04-24T03:35:52+00:00";

    /*
    Loads a single profile by myId. myId is the remote ID. That is the
    ID of the profile on the server. The local DB ID is effectively the
    row id and is assigned when you call save()
     */
    public static ProfileEntity getByRemoteId(String remoteId) {
        // executeSingle gives the first matching row, or null when no profile has that remote id.
        return new Select().from(ProfileEntity.class).where("my_id = ?", remoteId).executeSingle();
    }

    // Loads all profiles with the given ids.
    public static List<ProfileEntity> loadGroup(String... profileIds) {
        List<ProfileEntity> profiles;
        // Null or empty input returns an empty list without running a query.
        if (profileIds == null || profileIds.length == 0) {
            profiles = new ArrayList<ProfileEntity>(0);
        } else {
            From query = new Select().from(ProfileEntity.class);
            for (int i = 0; i < profileIds.length; i++) {
                // Each id adds one OR term, so ids "7" and "9" give my_id = ? OR my_id = ?; an id
                // with no stored row is simply absent from the result.
                query.or("my_id = ?", profileIds[i]);
            }
            query.orderBy("first_name");
            profiles = query.execute();
        }
        return profiles;
    }

    /**
     * Returns the profiles of one event that hold any of the given role types, joining Profiles to
     * Roles through ProfileRoleJoins.
     */
    public static List<ProfileEntity> load(String eventId, String[] roles) {
        StringBuilder where = new StringBuilder("Profiles.event_id = ? AND (");

        // For roles {"a", "b"} the loop builds "Profiles.event_id = ? AND (Roles.type = ? OR
        // Roles.type = ?)", with OR placed only between terms.
        for (int i = 0; i < roles.length; i++) {
            where.append("Roles.type = ?");
            if (i < roles.length - 1)
                where.append(" OR ");
        }

        where.append(")");

        // First argument is the event id, followed by the roles
        Object[] args = new Object[roles.length + 1];
        // String.valueOf turns a null eventId into the text "null" rather than a null argument.
        args[0] = String.valueOf(eventId);
        // Copying the roles from index 1 keeps each value aligned with the Roles.type placeholder
        // the loop wrote for it, so {"a", "b"} gives args [eventId, "a", "b"].
        System.arraycopy(roles, 0, args, 1, roles.length);

        FLog.d(TAG, "Querying for Profiles. Event: " + eventId + ", where: " + where.toString() + " - " + Arrays.toString(roles));

        // Sorting by first and then last name breaks ties on first name by surname.
        return new Select()
                .from(ProfileEntity.class)
                .innerJoin(ProfileRoleJoinTable.class)
                .on("Profiles.Id = ProfileRoleJoins.profile")
                .innerJoin(RoleEntity.class)
                .on("Roles.Id = ProfileRoleJoins.role")
                .where(where.toString(), args)
                .orderBy("first_name, last_name")
                .execute();
    }

    // Load all profiles and sort by name
    public static List<ProfileEntity> loadAll() {
        return new Select()
                .from(ProfileEntity.class)
                .orderBy("first_name")
                .execute();
    }

    /**
     * Remote id from the server; because the column is unique with REPLACE, saving a profile whose
     * remote id is already stored replaces that row instead of failing.
     */
    @Expose
    @SerializedName("id")
    @Column(name = "my_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String myId;

    public String getMyId() {
        return myId;
    }

    public void setMyId(String id) {
        myId = id;
    }

    @Column(name = "first_name")
    @Expose
    @SerializedName("first_name")
    private String firstName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Column(name = "last_name")
    @Expose
    @SerializedName("last_name")
    private String lastName;

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * For first name "Ann" and no last name the joined text is "Ann ", and trim gives "Ann"; if
     * both are missing the result is an empty string.
     */
    public String getFullName() {
        // A missing part is left out rather than shown as "null".
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    @Column(name = "headline")
    @Expose
    @SerializedName("headline")
    private String headline;

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    /**
     * Role type strings from JSON. The field has no column, so it is never stored on the profile
     * row; saveFullDepth turns the strings into RoleEntity rows and then clears the list.
     */
    @SerializedName("roles")
    private List<String> jsonRoles;

    /**
     * Roles waiting to be written by saveFullDepth; getRoles reads the join table, not this set.
     */
    private Set<RoleEntity> roleEntities;

    @Column(name = "phone")
    @Expose
    @SerializedName("phone")
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Column(name = "email")
    @Expose
    @SerializedName("email")
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Column(name = "picture_url")
    @Expose
    @SerializedName("picture_url")
    private String pictureUrl;

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    @Column(name = "venue")
    @Expose
    @SerializedName("venue")
    private String venue;

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    @Column(name = "last_modified")
    @Expose
    @SerializedName("last_modified")
    private String lastModified;

    public String getLastModified() {
        return lastModified;
    }

    @Expose
    @Column(name = "external_id")
    @SerializedName("external_id")
    private String externalid;

    public String getExternalid() {
        return externalid;
    }

    public void setExternalid(String externalid) {
        this.externalid = externalid;
    }

    @Expose
    @Column(name = "about")
    @SerializedName("about")
    private String about;

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    /**
     * This list and the next three are filled from JSON only. They have no column, and
     * saveFullDepth writes their items as separate rows linked back to this profile.
     */
    @Expose
    @SerializedName("social_fields")
    private List<SocialFieldEntity> socialFields;

    @Expose
    @SerializedName("tags")
    private List<TagEntity> tags;

    @Expose
    @SerializedName("links")
    private List<LinkEntity> links;

    @Expose
    @SerializedName("groups")
    private List<GroupEntity> groups;

    /**
     * The value that load filters on when it selects profiles for an event.
     */
    @Column(name = "event_id")
    @SerializedName("event_id")
    private String eventId;

    public String getEventId() {
        return eventId;
    }

    /*
    Getter for roles:

    All roles that are applicable to this profile
     */
    public Set<RoleEntity> getRoles() {
        // Reads the roles through the join table by this profile's local Id; the HashSet drops
        // repeats as RoleEntity's equals and hashCode judge them.
        List<RoleEntity> roles = ProfileRoleJoinTable.roles(this);
        FLog.d(TAG, "getRoles() found " + roles.size() + " roles");
        return new HashSet<>(roles);
    }


    public List<TagEntity> getTags() {
        // Reads from the join table, not from the tags list set from JSON.
        return ProfileTagJoinTable.tagsForProfile(this);
    }

    public List<SocialFieldEntity> getSocialFields() {
        return ProfileSocialFieldJoinTable.socialFields(this);
    }

    /**
     * Adds at most one field per type. The duplicate check looks at the in-memory list, which a
     * profile loaded from the database first fills with its stored fields. The profile must
     * already be saved so the join row can reference its Id.
     */
    public void addSocialFieldAndSave(SocialFieldEntity socialField) {
        boolean exists = false;
        // The list is filled from the database once, so later adds and removes see both the stored
        // fields and the ones added since.
        if (socialFields == null) {
            socialFields = getSocialFields();
        }
        // Stops at the first field of the same type.
        for (int i = socialFields.size() - 1; i >= 0; i--) {
            if (socialFields.get(i).getType().equals(socialField.getType())) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            socialFields.add(socialField);
            // The field is saved before its join row so it has an Id for the join to reference.
            socialField.save();
            new ProfileSocialFieldJoinTable(this, socialField).save();
        } else {
            FLog.w(TAG, "Trying to save social field " + socialField.getType() + " to a profile when there is already an associated social field of that type.");
        }
    }

    /**
     * Takes the field whose type equals name out of the in-memory list and deletes its join row;
     * the social field row itself stays in its table. Returns false and changes nothing when no
     * field of that type exists.
     */
    public boolean removeSocialFieldByNameAndSave(String name) {
        boolean deleted = false;
        SocialFieldEntity field = null;
        if (socialFields == null) {
            socialFields = getSocialFields();
        }
        // Find the field of the given type.
        for (int i = socialFields.size() - 1; i >= 0; i--) {
            // There is no break, so with several matches the loop ends holding the one at the
            // lowest index.
            if (socialFields.get(i).getType().equals(name)) {
                deleted = true;
                field = socialFields.get(i);
            }
        }
        if (deleted) {
            socialFields.remove(field);

            // Delete the join record
            ProfileSocialFieldJoinTable joinRecord = new Select().from(ProfileSocialFieldJoinTable.class).where("profile = ? AND social_field = ?", getId(), field.getId()).executeSingle();
            // The join row is looked up by this profile's Id and the field's Id, so both must
            // already be saved.
            joinRecord.delete();
        }

        return deleted;
    }

    public List<LinkEntity> getLinks() {
        // getMany returns the LinkEntity rows whose my_profile column refers to this profile's Id,
        // which saveFullDepth sets through setMyProfile.
        return getMany(LinkEntity.class, "my_profile");
    }

    public List<GroupEntity> getGroups()
    {
        FLog.d(TAG, "Loading groups for profile");
        // Same lookup as getLinks, on GroupEntity rows.
        return getMany(GroupEntity.class, "my_profile");
    }

    /**
     * Takes the social field entities the user has entered & converts them into links.
     *
     * @return Returns a list of social links whose links are valid (Twitter, LinkedIn, Facebook and Google Plus).
     */
    public List<LinkEntity> getSocialLinks() {
        // Reads the fields from the database, so fields that exist only in memory are ignored.
        List<SocialFieldEntity> socialFields = getSocialFields();
        List<LinkEntity> links = new ArrayList<>();

        for (SocialFieldEntity field : socialFields) {
            // Each type builds its address from a different value: the username for twitter and
            // facebook, the stored url for linkedin, the user id for google_plus. The twitter
            // branch has no emptiness check, and the other three need their value to be non-empty.
            // Unknown types add nothing, and each title starts with the first name.
            if (field.getType().equals("twitter")) {
                LinkEntity twitterLinkEntity = new LinkEntity(LinkEntity.LinkType.WEBSITE, "https://twitter.com/" + field.getUsername(), getFirstName() + " on Twitter",
                        "https://s3.amazonaws.com/athens.pelnolin.co/assets/img/link_twitter@2x.png", null);
                links.add(twitterLinkEntity);
            } else if (field.getType().equals("linkedin") && !TextUtils.isEmpty(field.getUrl())) {
                LinkEntity linkedinLinkEntity = new LinkEntity(LinkEntity.LinkType.WEBSITE, field.getUrl(), getFirstName() + " on LinkedIn",
                        "https://s3.amazonaws.com/athens.pelnolin.co/assets/img/link_linkedin@2x.png", null);
                links.add(linkedinLinkEntity);
            } else if (field.getType().equals("facebook") && !TextUtils.isEmpty(field.getUsername())) {
                LinkEntity facebookLinkEntity = new LinkEntity(LinkEntity.LinkType.WEBSITE, "https://facebook.com/" + field.getUsername(), getFirstName() + " on Facebook",
                        "https://s3.amazonaws.com/athens.pelnolin.co/assets/img/link_facebook@2x.png", null);
                links.add(facebookLinkEntity);
            } else if (field.getType().equals("google_plus") && !TextUtils.isEmpty(field.getUserId())) {
                LinkEntity googlePlusLinkEntity = new LinkEntity(LinkEntity.LinkType.WEBSITE, "https://plus.google.com/" + field.getUserId(), getFirstName() + " on Google Plus",
                        "https://s3.amazonaws.com/athens.pelnolin.co/assets/img/link_google_plus@2x.png", null);
                links.add(googlePlusLinkEntity);
            }
        }

        return links;
    }


    @Override
    public int hashCode() {
        // Uses the remote id as the hash, so myId must be a decimal int string: "42" hashes to 42,
        // and a null or non-numeric id throws NumberFormatException.
        return Integer.parseInt(getMyId());
    }

    @Override
    public boolean equals(Object other) {
        // Equality follows the remote id alone, in line with hashCode, so two objects with the
        // same myId are equal even when their local rows differ.
        if (other != null && other instanceof ProfileEntity) {
            ProfileEntity rOther = (ProfileEntity) other;
            return rOther.getMyId().equals(getMyId());
        } else {
            return false;
        }
    }

    // Saves itself and all of its sub entities. Since all of the sub entities have a reference
    // back to the profile, we have to call save() on the profile entity so that the sub entities
    // know which profile they belong to.
    public long saveFullDepth() {
        FLog.d(TAG, "Saving full Profile model hierarchy");

        //  for each of my jsonRoles, add a new role to my set
        if (roleEntities == null) {
            // Both collections are created on demand so that a profile built without roles still
            // saves.
            roleEntities = new HashSet<>();
        }

        if (jsonRoles == null) {
            jsonRoles = new ArrayList<>();
        }

        for (String rolestr : jsonRoles)
            roleEntities.add(new RoleEntity(rolestr));

        // Clearing the consumed strings keeps a second call from adding the same roles from JSON
        // again.
        jsonRoles.clear();

        //  for each roleEntity in my set, save the role and a join record
        FLog.d(TAG, "Saving myself");
        // The profile is saved before any join or child row so that getId is set for them to
        // reference; the row id returned here is also what this method returns.
        long id = save();
        FLog.d(TAG, "My id: " + id);

        for (RoleEntity role : roleEntities) {
            FLog.d(TAG, "Saving a role");
            long roleId = role.save();
            FLog.d(TAG, "The role's ID: " + roleId);

            RoleEntity storedRole;

            //  if save returned -1, look up the existing role by its type
            if (roleId < 0) {
                // A negative id means no new row was written for this role, so the join must point
                // at the row that is already stored for its type.
                storedRole = new Select()
                        .from(RoleEntity.class)
                        .where("type = ?", role.getType())
                        .executeSingle();
            } else {
                storedRole = role;
            }

            FLog.d(TAG, "Saving a Profile-Role join row");
            new ProfileRoleJoinTable(this, storedRole).save();
        }

        if (tags == null) {
            tags = new ArrayList<>();
        }

        for (TagEntity tag : tags) {
            FLog.d(TAG, "Saving a tag");
            long tagId = tag.save();
            FLog.d(TAG, "tag's id:" + tagId);
            // Same handling as roles, except that an already stored tag is found by its remote id.
            if (tagId < 0) {
                tag = TagEntity.getByRemoteId(tag.getMyId());
            }
            new ProfileTagJoinTable(this, tag).save();
        }

        if (socialFields == null) {
            socialFields = new ArrayList<>();
        }

        // Unlike addSocialFieldAndSave, this makes no per-type duplicate check, and each field
        // gets a new join row.
        for (SocialFieldEntity field : socialFields) {
            FLog.d(TAG, "Saving a social field");
            field.save();
            new ProfileSocialFieldJoinTable(this, field).save();
        }

        if(groups == null)
        {
            groups = new ArrayList<>();
        }

        for(GroupEntity group : groups)
        {
            FLog.d(TAG, "Saving a group: " + group.toString());
            // Groups and links hold a my_profile reference instead of using a join table, so the
            // reference is set before each save.
            group.setMyProfile(this);
            group.save();
        }

        if (links == null) {
            links = new ArrayList<>();
        }

        for (LinkEntity link : links) {
            link.setMyProfile(this);
            link.save();
        }
        return id;
    }

    @Override
    public String toString() {
        // For example "Ann Lee(remote id: 12, event id: 3)".
        return getFullName() + "(remote id: " + getMyId() + ", event id: " + eventId + ")";
    }
}
