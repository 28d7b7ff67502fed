package com.cylelor.mocehatstore.gcm;

public interface GCMRegistrationListener {
    void registrationCallback(String id);
}
