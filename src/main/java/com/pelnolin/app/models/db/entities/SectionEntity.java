/*
 * Maps the Sections table, whose single column is a unique section type, and looks a section up by
 * that type. Inserting a type that already exists is silently ignored, and two instances are equal
 * when their types match.
 */
package com.pelnolin.app.models.db.entities;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "Sections")
public class SectionEntity extends Model {
    private static final String TAG = "SectionEntity";

    /**
     * With IGNORE on conflict, saving a second row with the same type keeps the first row.
     */
    @Column(name = "type", unique = true, onUniqueConflict = Column.ConflictAction.IGNORE)
    private String type;

    /**
     * Because type is unique, the query can match at most one row.
     */
    public static SectionEntity getByType(String type) {
        return new Select()
                .from(SectionEntity.class)
                .where("type = ?", type)
                .executeSingle();
    }

    public SectionEntity() {
    }

    public SectionEntity(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals also treats two null types as equal, which matches the hashCode of zero
        // for a null type.
        return o != null && o instanceof SectionEntity && TextUtils.equals(((SectionEntity)o).type, type);
    }
}
