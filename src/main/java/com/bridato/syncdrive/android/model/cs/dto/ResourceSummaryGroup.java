package com.bridato.syncdrive.android.model.cs.dto;

/**
 * A resource group as a share's summary lists it.
 */
public class ResourceSummaryGroup extends ResourceGroup {
    private static final long serialVersionUID = 1L;

    public ResourceSummaryGroup(String category) {
        super(category);
    }
}
