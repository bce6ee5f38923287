package com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query;

import java.io.Serializable;

/**
 * A range filter of a list query: a field and its lower and upper bound.
 */
public class RangeInfoDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String field;
    private String from;
    private String to;

    public RangeInfoDto() {
    }

    public RangeInfoDto(String field, String from, String to) {
        this.field = field;
        this.from = from;
        this.to = to;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void appendRangeInfoDto(StringBuilder contents) {
        contents.append(field).append(':').append(from).append('-').append(to);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RangeInfoDto)) {
            return false;
        }
        RangeInfoDto r = (RangeInfoDto) o;
        return String.valueOf(field).equals(String.valueOf(r.field)) && String.valueOf(from).equals(String.valueOf(r.from))
                && String.valueOf(to).equals(String.valueOf(r.to));
    }

    @Override
    public int hashCode() {
        StringBuilder sb = new StringBuilder();
        appendRangeInfoDto(sb);
        return sb.toString().hashCode();
    }
}
