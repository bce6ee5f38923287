package com.bridato.syncdrive.android.model.datalayer.conn.dto;

import java.io.Serializable;

/**
 * How a listing is sorted: the field and "asc" or "desc".
 */
public class SortInfoDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String field;
    private String sortType;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void appendSortInfoDto(StringBuilder contents) {
        contents.append(field).append(':').append(sortType);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SortInfoDto)) {
            return false;
        }
        SortInfoDto s = (SortInfoDto) o;
        return String.valueOf(field).equals(String.valueOf(s.field))
                && String.valueOf(sortType).equals(String.valueOf(s.sortType));
    }

    @Override
    public int hashCode() {
        return (field + ":" + sortType).hashCode();
    }
}
