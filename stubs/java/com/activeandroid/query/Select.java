// Stand-in for the ActiveAndroid ORM (not served), written from the app's calls: a query that loads
// entities, as new Select().from(X.class)...execute().
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
