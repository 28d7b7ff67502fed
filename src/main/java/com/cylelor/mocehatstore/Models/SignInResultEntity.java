/*
 * Status, message and account identifiers; Response is of this same type, so one result can wrap
 * another.
 */
package com.cylelor.mocehatstore.Models;

public class SignInResultEntity {
    public String Status;
    public SignInResultEntity Response;
    public String Message;
    public boolean IsSecurityVerified;
    public String  PharmacyId;
    public String  PasswordSalt;
}
