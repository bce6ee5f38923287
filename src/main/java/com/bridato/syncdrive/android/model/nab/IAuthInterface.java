package com.bridato.syncdrive.android.model.nab;

import java.io.Serializable;

/**
 * Answer of a token request (getAppTokens): handed through intents, so it is Serializable.
 */
public interface IAuthInterface extends Serializable {

    void success();

    void failure(int errorCode);
}
