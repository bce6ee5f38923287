/*
 * Builds a static lookup table that turns each SyncServiceOperationType constant into a small int,
 * indexed by the constant's ordinal. The values run from 1 for GET_LAST_SYNC_STATUS up to 41 for
 * GET_ACCOUNT_MDN_LIST. The table is filled once, when the class is first initialized, and nothing
 * here reads it. Code that branches on an operation type can index it with op.ordinal() and branch
 * on the int it gets back. Each entry is set in its own try block, so a constant missing at run
 * time leaves the rest of the table intact.
 */
package com.bridato.syncdrive.android.model.nab;

class SyncManagerService$10 {
    /**
     * One slot per enum constant, indexed by ordinal(). A slot holds the label assigned below, or
     * 0 when its constant is not listed or its assignment failed. The labels start at 1, so a 0
     * never equals any of them, and a lookup on such a constant matches none of the numbered
     * cases.
     */
    static final int[] $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType;

    static {
        // The array is sized from values().length at initialization, so every ordinal of the enum
        // as loaded at run time is a valid index. For example, with 41 constants, indices 0 to 40
        // exist, and new int[] leaves them all 0 until they are assigned.
        $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType = new int[SyncServiceOperationType.values().length];
        // Referencing a constant that the loaded enum class lacks throws NoSuchFieldError.
        // Catching it and doing nothing leaves that slot at 0 and lets the remaining assignments
        // and the class initialization finish instead of failing.
        try {
            // Worked case: if GET_LAST_SYNC_STATUS.ordinal() is 0, slot 0 becomes 1, and a later
            // lookup of table[GET_LAST_SYNC_STATUS.ordinal()] yields 1. The label depends only on
            // this listing, not on where the constant sits in the enum, so reordering the enum's
            // constants changes which slot is written but not the label read back.
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.GET_LAST_SYNC_STATUS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Labels rise by one per entry in the order written, so the n-th assignment stores n:
            // GET_ACCOUNT_SUMMARY, second in the list, gets 2 whatever its ordinal is.
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.GET_ACCOUNT_SUMMARY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.UPDATE_ACCOUNT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.GET_TOKENS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.DEDUPE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.CREATE_ASSOSIATE_TOKEN.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.CREATE_ACCOUNT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.REMOVE_ACCOUNT_ASSOSIATION.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.RESET_APP.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.APPLY_SETTINGS.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.DO_UPDATES_CHECK.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.PREPARE_ROLL_BACK.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.APPLY_ROLLBACK.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            // SYNC_NOW is the fourteenth entry and maps to 14. Any code reading this table must
            // use the same numbering, so inserting a new entry in the middle shifts the labels of
            // every entry after it.
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.SYNC_NOW.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.VALIDATE_MDN.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.GET_GOOGLE_ENDPOINT.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.DELETE_GOOGLE_ENDPOINT.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.GET_CLOUD_CONTACTS.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.BUDDY_SET_PREFERENCE.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.BUDDY_GET_PREFERENCE.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.SET_PROFILE_CONTACT.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.GET_PROFILE_CONTACT.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.MODIFY_BUDDY_STATUS.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.GET_BUDDIES.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.GET_ALERTS.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            // No two constants share a label, since each assignment uses a distinct value; a
            // duplicate would make two operations indistinguishable to anything reading the table.
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.ADD_GROUPS.ordinal()] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.ADD_GROUP_CONTACT.ordinal()] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.DELETE_GROUP_CONTACT.ordinal()] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.DELETE_GROUPS.ordinal()] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.MODIFY_CLOUD_CONTACT.ordinal()] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.GET_GROUPS.ordinal()] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.DOWNLOAD_SHARE_CONTACT.ordinal()] = 32;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.GET_SHARED_CONTACT_OR_GROUP.ordinal()] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.SET_PROFILE_VIEW_CONTACT.ordinal()] = 34;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.GET_PROFILE_VIEW_CONTACT.ordinal()] = 35;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.VALIDATE_PROFILE_MDN.ordinal()] = 36;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.GET_END_POINT.ordinal()] = 37;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.UPDATE_CLOUD_CONTACT.ordinal()] = 38;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.GET_END_POINT_DETAIL.ordinal()] = 39;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.DELETE_END_POINT_DETAIL.ordinal()] = 40;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Last of the 41 assignments; after it, any ordinal not covered above still reads 0.
            $SwitchMap$com$bridato$syncdrive$android$model$nab$SyncServiceOperationType[SyncServiceOperationType.GET_ACCOUNT_MDN_LIST.ordinal()] = 41;
        } catch (NoSuchFieldError e) {
        }
    }
}
