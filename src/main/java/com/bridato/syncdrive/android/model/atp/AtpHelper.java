package com.bridato.syncdrive.android.model.atp;

import com.bridato.syncdrive.android.model.ModelException;

/**
 * The carrier login (ATP): logs the user in and registers new users.
 */
public interface AtpHelper {

    void login(String userName, String password, String opco) throws ModelException;

    void loginWithSsoToken(String ssoAuthToken) throws ModelException;

    AtpVerifyAndRegisterDetails.VerifyAndRegReturnData verifyAndRegister(int carrierId, String secureToken,
            String email, String msisdn, String password) throws ModelException;
}
