package com.torsavio.android.sync.glue.dao2x;

/**
 * One sync field (a vCard field id) in the phone's contacts database: the table ("raw_contacts" or
 * "data"), for data rows the mime type and the type value in the type column, the column of a
 * simple value, or the columns of the parts of a compound value.
 */
public class AndroidDBMappingItem2 {

    private final int id;
    private final String table;
    private final String mimetype;
    private final String column;
    private final String typeColumn;
    private final int type;
    private final int[] subIds;
    private final String[] subColumns;

    public AndroidDBMappingItem2(int id, String table, String mimetype, String column, String typeColumn, int type,
            int[] subIds, String[] subColumns) {
        this.id = id;
        this.table = table;
        this.mimetype = mimetype;
        this.column = column;
        this.typeColumn = typeColumn;
        this.type = type;
        this.subIds = subIds;
        this.subColumns = subColumns;
    }

    public int getId() {
        return id;
    }

    public String getTable() {
        return table;
    }

    public String getMimetype() {
        return mimetype;
    }

    public String getColumn() {
        return column;
    }

    public String getTypeColumn() {
        return typeColumn;
    }

    public int getType() {
        return type;
    }

    public int[] getSubIds() {
        return subIds;
    }

    public String[] getSubColumns() {
        return subColumns;
    }
}
