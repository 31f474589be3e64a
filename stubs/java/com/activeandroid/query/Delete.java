// Stand-in for the ActiveAndroid ORM (not served), written from the app's calls: deletes the rows
// that new Delete().from(X.class).where(...).execute() matches.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
