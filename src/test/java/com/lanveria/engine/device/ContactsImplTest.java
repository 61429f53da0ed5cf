/*
 * Backs ContactsImpl with an in-memory SQLite content provider registered under the contacts
 * authority, then checks counting, paging and search. Book takes the table name from the last path
 * segment of the Uri, so it answers only for Uris that end in contacts or phones.
 */
package com.lanveria.engine.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lanveria.engine.made.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.*;

public class ContactsImplTest extends AppTest {
    /** Contacts and phones (type 1 home, 2 mobile, 3 work) in SQLite, by the URI's last segment. */
    public static class Book extends ContentProvider {
        /**
         * create(null) opens a new in-memory database for each provider instance.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);

        public boolean onCreate() {
            db.execSQL("create table contacts(_id,display_name,contact_last_updated_timestamp)");
            db.execSQL("insert into contacts values(1,'Ann',11),(2,'Bob',12),(3,'Cy',13)");
            db.execSQL("create table phones(contact_id,display_name,data1,data2,last_time_contacted)");
            // Ann has mobile 100 and home 101, Bob has work 200, and Cy's type 7 matches none of
            // the three, so it shows up as otherNumber.
            db.execSQL("insert into phones values(1,'Ann','100',2,5),(1,'Ann','101',1,5),(2,'Bob','200',3,6),(3,'Cy','300',7,7)");
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Projection, selection, selection arguments and sort order go straight to SQLite,
            // while grouping and having are always null.
            return db.query(u.getLastPathSegment(), p, s, a, null, null, o);
        }

        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Builds one string per contact: id, name and timestamp, then the home, mobile, work and other
     * numbers, with null where a number is absent.
     */
    static String all(List<Contact> l) {
        return l.stream().map(c -> String.join(" ", c.id, c.name, "" + c.timestamp,
                c.homeNumber, c.mobileNumber, c.workNumber, c.otherNumber)).toList().toString();
    }

    @Test
    public void countPagesAndSearch() {
        Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
        assertEquals(3, ContactsImpl.getCount());
        // read(1, 2, 0) yields Bob and Cy, and read(-1, 5, 0) below yields only Cy, each with its
        // contacts-table timestamp.
        assertEquals("[2 Bob 12 null null 200 null, 3 Cy 13 null null null 300]", all(ContactsImpl.read(1, 2, 0)));
        assertEquals("[3 Cy 13 null null null 300]", all(ContactsImpl.read(-1, 5, 0)));
        // Search matches on names ("nn" finds Ann) and on numbers ("30" finds Cy). Its results
        // carry last_time_contacted (5 and 7) as the timestamp, and both of Ann's numbers are
        // merged into one entry.
        assertEquals("[1 Ann 5 101 100 null null]", all(ContactsImpl.search("nn")));
        assertEquals("[3 Cy 7 null null null 300]", all(ContactsImpl.search("30")));
    }
}
