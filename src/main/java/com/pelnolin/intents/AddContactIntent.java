package com.pelnolin.intents;

import android.content.Intent;
import android.provider.ContactsContract;

import com.pelnolin.app.models.db.entities.ProfileEntity;

public class AddContactIntent extends Intent {
    public AddContactIntent(ProfileEntity profile) {
        // Opens the system contact editor prefilled from this profile, so the user can create a
        // new contact or merge into an existing one.
        super(Intent.ACTION_INSERT_OR_EDIT);

        setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        // getFullName leaves a missing first or last name out rather than writing the word null.
        putExtra(ContactsContract.Intents.Insert.NAME, profile.getFullName());
        putExtra(ContactsContract.Intents.Insert.PHONE, profile.getPhone());
        putExtra(ContactsContract.Intents.Insert.EMAIL, profile.getEmail());
        putExtra(ContactsContract.Intents.Insert.NOTES, "");
    }

}
