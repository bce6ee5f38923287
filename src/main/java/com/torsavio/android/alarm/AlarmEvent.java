/*
 * Value object that pairs a trigger Date with a long offset and a string key. Equality and hashing
 * use only the date and the offset, so two events that differ only in key are equal.
 */
package com.torsavio.android.alarm;

import java.util.Date;

public class AlarmEvent {
    private Date triggerAt;
    private long offset;
    private String key;

    /**
     * The Date is built from period, read as milliseconds since the epoch, and offset starts at
     * zero.
     */
    public AlarmEvent(long period, long delay, String key) {
        this.triggerAt = new Date(period);
        this.offset = 0L;
        this.key = key;
    }

    public final Date getDate() {
        return this.triggerAt;
    }

    @Override
    public int hashCode() {
        // With offset 0, the offset term adds nothing and the result is (date hash + 31) * 31.
        return (((this.triggerAt == null ? 0 : this.triggerAt.hashCode()) + 31) * 31) + ((int) (this.offset ^ (this.offset >>> 32)));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AlarmEvent other = (AlarmEvent) obj;
        if (this.triggerAt == null) {
            if (other.triggerAt != null) {
                return false;
            }
        } else if (!this.triggerAt.equals(other.triggerAt)) {
            return false;
        }
        if (this.offset != other.offset) {
            return false;
        }
        return true;
    }
}
