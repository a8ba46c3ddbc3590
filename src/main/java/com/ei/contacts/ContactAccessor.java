/*
 * Starts the system contact picker with request code PICK_CONTACT, so the result arrives in the
 * caller's onActivityResult. retreiveEmails then takes the returned URI, reads contact ids from it
 * and collects every email address linked to each id.
 */
package com.ei.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class ContactAccessor {

    /**
     * The request code callers match in onActivityResult.
     */
    public static final int PICK_CONTACT = 1001;
    protected Fragment fragment;
    protected Activity activity;

    public ContactAccessor(Activity activity) {
        this(null, activity);
    }

    public ContactAccessor(Fragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public void pickUpContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        if (fragment != null) {
            // Launching from the fragment routes the result to the fragment's onActivityResult
            // rather than the activity's.
            fragment.startActivityForResult(intent, PICK_CONTACT);
        } else {
            activity.startActivityForResult(intent, PICK_CONTACT);
        }
    }

    public ArrayList<String> retreiveEmails(Uri data) {

        // The activity's content resolver is used even when a fragment was given, so the activity
        // must not be null.
        Cursor cursor = this.activity.getContentResolver().query(data, null, null, null, null);

        ArrayList<String> emails = new ArrayList<>();

        while (cursor.moveToNext()) {

            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            // The contact id is bound through the ? placeholder.
            Cursor emailCursor = this.activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);

            while (emailCursor.moveToNext()) {

                String str = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                // Duplicates are kept, order follows the cursors, and the list is empty when no
                // emails are found.
                emails.add(str);
            }
            // Each inner cursor is closed before moving to the next contact.
            emailCursor.close();
        }

        cursor.close();
        return emails;

    }
}
