package com.bridato.syncdrive.android.model.util;

/** Units of a byte count, each 1024 times the one before, with the label shown after a value. */
public enum ByteUnit {
    BYTES("B"), KILO_BYTES("KB"), MEGA_BYTES("MB"), GIGA_BYTES("GB"), TERA_BYTES("TB");

    private final String label;

    ByteUnit(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
