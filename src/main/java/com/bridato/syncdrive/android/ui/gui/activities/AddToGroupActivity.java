package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridato.syncdrive.android.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds contacts to a group: lists the phone's contact groups (of the account named by the
 * "accountName" extra, where given); the tapped group gets each raw contact of the "_id" extra as
 * a member, and the screen closes with RESULT_OK.
 */
public class AddToGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private final List<Long> groupIds = new ArrayList<Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setActionBarTitle(R.string.add_to_group_title);
        List<String> titles = new ArrayList<String>();
        String account = getIntent().getStringExtra("accountName");
        String selection = ContactsContract.Groups.DELETED + "=0"
                + (account != null ? " AND " + ContactsContract.Groups.ACCOUNT_NAME + "=?" : "");
        Cursor cursor = getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                new String[] {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE}, selection,
                account != null ? new String[] {account} : null, ContactsContract.Groups.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                groupIds.add(cursor.getLong(0));
                titles.add(cursor.getString(1));
            }
            cursor.close();
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<String> contactIds = getIntent().getStringArrayListExtra("_id");
        if (contactIds != null) {
            for (String rawContactId : contactIds) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(rawContactId));
                values.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupIds.get(position));
                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }
        setResult(RESULT_OK);
        finish();
    }
}
