package com.bridato.syncdrive.android.model.cs.dto;

import java.io.Serializable;

/**
 * A person of a share: its owner or a member.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String email;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
