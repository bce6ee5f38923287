package com.torsavio.android.sync.glue.dao1x;

/**
 * One sync field in the API 1.x contacts database (android.provider.Contacts): its table (null for
 * the people row), the contact method kind, the type, the IM protocol (aux), the column of the
 * value and how many of the field a contact holds. -1 marks an unset kind, type or aux.
 */
public class AndroidDBMappingItem implements Comparable<AndroidDBMappingItem> {

    private final int id;
    private final String table;
    private final int kind;
    private final int type;
    private final int aux;
    private final String dataColumnName;
    private final int limit;

    public AndroidDBMappingItem(int id, String table, int kind, int type, String dataColumnName, int limit) {
        this(id, table, kind, type, MappingProcessor.NO_VALUE, dataColumnName, limit);
    }

    public AndroidDBMappingItem(int id, String table, int kind, int type, int aux, String dataColumnName, int limit) {
        this.id = id;
        this.table = table;
        this.kind = kind;
        this.type = type;
        this.aux = aux;
        this.dataColumnName = dataColumnName;
        this.limit = limit;
    }

    public int getId() {
        return id;
    }

    public String getTable() {
        return table;
    }

    public int getKind() {
        return kind;
    }

    public int getType() {
        return type;
    }

    public int getAux() {
        return aux;
    }

    public String getDataColumnName() {
        return dataColumnName;
    }

    public int getLimit() {
        return limit;
    }

    /** Ordered by field id. */
    @Override
    public int compareTo(AndroidDBMappingItem other) {
        return Integer.compare(id, other.id);
    }

    /** Compares this item's table, column, kind and type with the given ones, in that order. */
    public int compareByContent(String otherTable, String otherColumn, int otherKind, int otherType) {
        int diff = compare(table, otherTable);
        if (diff == 0) {
            diff = compare(dataColumnName, otherColumn);
        }
        if (diff == 0) {
            diff = Integer.compare(kind, otherKind);
        }
        return diff != 0 ? diff : Integer.compare(type, otherType);
    }

    private static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }
}
