package com.bridato.syncdrive.android.model.util;

import javax.inject.Inject;

/**
 * Maps files to their content.
 */
public class FileContentMapper {
    @Inject
    public FileContentMapper() {
    }
}
