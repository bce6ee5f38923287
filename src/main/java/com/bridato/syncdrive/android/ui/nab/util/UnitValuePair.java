package com.bridato.syncdrive.android.ui.nab.util;

import com.bridato.syncdrive.android.model.util.ByteUnit;

import java.util.Locale;

/**
 * A byte count expressed in the largest unit in which it is at least 1 (1536 bytes read "1.5 KB"),
 * with the display options of the quota and data-class screens.
 */
public class UnitValuePair {

    private final long bytes;
    private final double value;
    private final ByteUnit unit;
    private boolean forceNoDecimals;
    private boolean forceNoBytesOrKBytes;
    private boolean forceNoBytesOrKBytesZero;

    private UnitValuePair(long bytes, double value, ByteUnit unit) {
        this.bytes = bytes;
        this.value = value;
        this.unit = unit;
    }

    /** Picks the unit for this many bytes; negative counts read as 0 bytes. */
    public static UnitValuePair truncateSize(long bytes) {
        long size = Math.max(0, bytes);
        double value = size;
        ByteUnit[] units = ByteUnit.values();
        int index = 0;
        while (value >= 1024 && index < units.length - 1) {
            value /= 1024;
            index++;
        }
        return new UnitValuePair(size, value, units[index]);
    }

    public long getByte() {
        return bytes;
    }

    public double getValue() {
        return value;
    }

    public ByteUnit getUnit() {
        return unit;
    }

    public void setForceNoDecimals(boolean forceNoDecimals) {
        this.forceNoDecimals = forceNoDecimals;
    }

    /** Shows counts under a megabyte in MB, e.g. 512 KB as "0.5 MB". */
    public void setForceNoBytesOrKBytes(boolean forceNoBytesOrKBytes) {
        this.forceNoBytesOrKBytes = forceNoBytesOrKBytes;
    }

    /** Shows a count of 0 as "0 KB" rather than "0 B". */
    public void setForceNoBytesOrKBytesZero(boolean forceNoBytesOrKBytesZero) {
        this.forceNoBytesOrKBytesZero = forceNoBytesOrKBytesZero;
    }

    @Override
    public String toString() {
        double shown = value;
        ByteUnit shownUnit = unit;
        if (forceNoBytesOrKBytes && unit.ordinal() < ByteUnit.MEGA_BYTES.ordinal()) {
            shown = bytes / (1024.0 * 1024.0);
            shownUnit = ByteUnit.MEGA_BYTES;
        } else if (forceNoBytesOrKBytesZero && bytes == 0) {
            shownUnit = ByteUnit.KILO_BYTES;
        }
        String number;
        if (forceNoDecimals || shown == Math.floor(shown)) {
            number = String.valueOf(Math.round(shown));
        } else {
            number = String.format(Locale.US, "%.2f", shown).replaceAll("\\.?0+$", "");
        }
        return number + " " + shownUnit.getLabel();
    }
}
