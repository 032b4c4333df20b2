/*
 * Address-book change callbacks: a general change notice plus the numbers added or deleted, each
 * answer deciding whether sync continues.
 */
package com.galvolia.api;

/**
 * Address-book sync callbacks; returning true lets the sync go on.
 */
public interface GalvoliaPhoneContactsListener {
    boolean Galvolia_onPhoneContactsChanged();
    boolean Galvolia_onPhoneContactsAdded(String[] phoneNumbers);
    boolean Galvolia_onPhoneContactsDeleted(String[] phoneNumbers);
}
