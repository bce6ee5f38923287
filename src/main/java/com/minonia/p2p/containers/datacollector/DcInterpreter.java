package com.minonia.p2p.containers.datacollector;

/**
 * Writes a table schema and its rows as the upload engine takes them: the schema is the columns
 * as "name:type" joined by commas; a row is the record's values in column order, joined by tabs
 * and ended by a newline, a missing value written empty. Tabs and newlines inside a value become
 * spaces.
 */
public final class DcInterpreter {
    private DcInterpreter() {
    }

    public static String schemaOf(DcColumnInfo[] columns) {
        StringBuilder schema = new StringBuilder();
        for (DcColumnInfo column : columns) {
            if (schema.length() > 0) {
                schema.append(',');
            }
            schema.append(column.getName()).append(':').append(column.getType());
        }
        return schema.toString();
    }

    public static String dataOf(Base record, DcColumnInfo[] columns) {
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                row.append('\t');
            }
            Object value = record.get(columns[i].getName());
            if (value != null) {
                row.append(String.valueOf(value).replace('\t', ' ').replace('\n', ' '));
            }
        }
        return row.append('\n').toString();
    }
}
