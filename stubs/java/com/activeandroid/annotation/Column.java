// Stand-in for the ActiveAndroid ORM (not served), written from the app's entities: a field stored
// in a column of its entity's table.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /** SQLite's ON CONFLICT clause of a UNIQUE constraint. */
    enum ConflictAction { ABORT, IGNORE, REPLACE }

    /**
     * Declared by the entities, but SQLite's foreign key enforcement stays off: a REPLACE gives
     * the new row a new Id, and cascading the old row's delete would drop rows other entities
     * still use (two events sharing an address, the selected event's sections).
     */
    enum ForeignKeyAction { NO_ACTION, CASCADE }

    String name();

    /** UNIQUE on this column alone, with onUniqueConflict as its ON CONFLICT clause. */
    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.ABORT;

    /** Columns naming the same group are UNIQUE together; the group's first column gives its action. */
    String[] uniqueGroups() default {};

    ConflictAction[] onUniqueConflicts() default {};

    /** Columns naming the same group share one index. */
    String[] indexGroups() default {};

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;
}
