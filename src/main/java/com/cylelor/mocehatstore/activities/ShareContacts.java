/*
 * Declares ShareContacts as an empty public class with no members.
 */
package com.cylelor.mocehatstore.activities;

public class ShareContacts {
}
