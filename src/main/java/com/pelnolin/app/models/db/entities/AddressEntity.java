/*
 * Maps an address JSON object onto a row of the Addresses table. Gson fills the fields by their
 * serialized names and ActiveAndroid persists them as columns. The getters are read-only, and
 * toString joins the parts into one display line.
 */
package com.pelnolin.app.models.db.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

/**
 * Address entity maps from an Address json object
 */

@Table(name = "Addresses")
public class AddressEntity extends Model {

    /**
     * The remote id is unique, so saving another row with the same id replaces the stored row
     * instead of adding a second one.
     */
    @SerializedName("id")
    @Column(name = "my_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String myId;

    @SerializedName("name")
    @Column(name = "name")
    private String name;

    @SerializedName("street")
    @Column(name = "street")
    private String street;

    @SerializedName("city")
    @Column(name = "city")
    private String city;

    @SerializedName("zip_code")
    @Column(name = "zip_code")
    private String zip;

    @SerializedName("state")
    @Column(name = "state")
    private String state;

    @SerializedName("country")
    @Column(name = "country")
    private String country;

    /**
     * These are primitive doubles, so a coordinate missing from the JSON reads as 0.0 rather than
     * null.
     */
    @SerializedName("latitude")
    @Column(name = "latitude")
    private double latitude;

    @SerializedName("longitude")
    @Column(name = "longitude")
    private double longitude;


    // constructor for ActiveAndroid
    public AddressEntity() {
        super();
    }


    public String getMyId() {
        return myId;
    }


    public String getName() {
        return name;
    }


    public String getStreet() {
        return street;
    }


    public String getCity() {
        return city;
    }


    public String getZip() {
        return zip;
    }


    public String getState() {
        return state;
    }


    public String getCountry() {
        return country;
    }


    public double getLatitude() {
        return latitude;
    }


    public double getLongitude() {
        return longitude;
    }


    @Override
    public String toString() {
        // Each part goes through getValueOrBlank, so a null part prints empty while its separators
        // stay. For example, street 1 Main, city Springfield, no state, zip 12345 and country US
        // give "1 Main, Springfield,  12345, US", with a double space.
        return getValueOrBlank(getStreet()) + ", " + getValueOrBlank(getCity())  + ", " + getValueOrBlank(getState()) + " " + getValueOrBlank(getZip()) + ", " + getValueOrBlank(getCountry());
    }

    private String getValueOrBlank(String value) {
        return value == null ? "" : value;
    }
}
