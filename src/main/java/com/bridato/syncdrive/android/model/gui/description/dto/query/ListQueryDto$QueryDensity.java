package com.bridato.syncdrive.android.model.gui.description.dto.query;

/**
 * How much of each item a list query asks for: all fields, or only those a count or check needs.
 */
public enum ListQueryDto$QueryDensity {
    FULL_QUERY,
    SLIM_QUERY
}
