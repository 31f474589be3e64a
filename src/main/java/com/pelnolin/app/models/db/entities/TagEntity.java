/*
 * Maps the Tags table, which Gson also fills from JSON objects with id, value and weight fields.
 * The remote id is kept in my_id and can be looked up again with getByRemoteId. Equality and
 * hashing go by the tag's value alone.
 */
package com.pelnolin.app.models.db.entities;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

@Table(name = "Tags")
public class TagEntity extends Model {
    public static final String TAG = "TagEntity";

    /**
     * The JSON id is stored as my_id, a column separate from the row id that Model keeps itself.
     * With IGNORE, a tag whose my_id is already stored is not inserted again.
     */
    @Column(name = "my_id", uniqueGroups = "id", onUniqueConflicts = Column.ConflictAction.IGNORE)
    @SerializedName("id")
    private String myId;

    @Column(name = "value")
    @SerializedName("value")
    private String value;

    @Column(name = "weight")
    @SerializedName("weight")
    private Integer weight;

    public static TagEntity getByRemoteId(String id) {
        return new Select()
                .from(TagEntity.class)
                .where("my_id = ?", id)
                .executeSingle();
    }

    public TagEntity() {
    }

    public TagEntity(String id, String value, Integer weight) {
        this.myId = id;
        this.value = value;
        this.weight = weight;
    }

    public String getMyId() {
        return myId;
    }

    public String getValue() {
        return value;
    }

    public Integer getWeight() {
        return weight;
    }

    @Override
    public int hashCode() {
        // Without a value, the hash falls back to Model's own hashCode.
        return value != null ? value.hashCode() : super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Two tags with different remote ids but the same value count as equal.
        return o != null && o instanceof TagEntity && TextUtils.equals(((TagEntity)o).value, value);
    }

    @Override
    public String toString() {
        // For a value of "java" and a weight of 3, this gives "(java, 3,)".
        return "("+getValue()+", "+getWeight()+",)";
    }
}
