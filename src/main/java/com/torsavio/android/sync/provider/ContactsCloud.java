package com.torsavio.android.sync.provider;

import android.net.Uri;

/**
 * Contract of the cloud contacts provider (ContactsProvider, authority com.minonia.contactsprovider).
 */
public final class ContactsCloud {

    public static final String CONTENT_AUTHORITY = "com.minonia.contactsprovider";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final Uri PRAGMA_URI = Uri.withAppendedPath(AUTHORITY_URI, "reset_sequences");

    private ContactsCloud() {
    }

    public static final class Contacts {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "contacts");
        public static final Uri CONTENT_FILTER_URI = Uri.withAppendedPath(CONTENT_URI, "filter");
        public static final Uri CONTENT_LOOKUP_URI = Uri.withAppendedPath(CONTENT_URI, "lookup");
        public static final Uri CONTENT_GROUP_URI = Uri.withAppendedPath(CONTENT_URI, "group");

        private Contacts() {
        }
    }

    public static final class Data {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "data");

        private Data() {
        }
    }

    public static final class Groups {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "groups");
        public static final Uri CONTENT_FILTER_URI = Uri.withAppendedPath(CONTENT_URI, "filter");

        private Groups() {
        }
    }

    public static final class GroupsMembership {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "group_membership");
        public static final Uri CONTENT_LOOKUP_URI = Uri.withAppendedPath(CONTENT_URI, "lookup");

        private GroupsMembership() {
        }
    }

    public static final class Accounts {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "accounts");

        private Accounts() {
        }
    }
}
