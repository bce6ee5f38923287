package com.galsavik.mhood.services.api.authorization;

import com.galsavik.mhood.services.api.common.JioError;
import com.galsavik.mhood.services.api.common.JioException;

import java.util.List;

/**
 * Thrown when a value is read that the companion has not made visible to this caller.
 */
public class JioSecurityException extends JioException {
    private static final long serialVersionUID = 1L;

    public JioSecurityException() {
        super((List<JioError>) null);
    }
}
