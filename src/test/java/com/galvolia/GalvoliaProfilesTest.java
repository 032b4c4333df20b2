/*
 * Checks profiles, groups and phone contacts of the Galvolia SDK with the engine online. A deleted
 * profile must come back from the engine with its name cleared, and a customization listener must
 * give no profile for a group member's address in an unknown group. Inactive groups may be hidden
 * from the sorted list only on request, and failed group image uploads must allow a fixed number
 * of saves. A contacts manager with sync off must read nothing and ignore address-book changes.
 * Listeners added by a test are removed in finally blocks or at its end, so they do not reach
 * later tests.
 */
package com.galvolia;

import static com.galvolia.GalvoliaSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.galvolia.api.Galvolia;
import com.galvolia.api.GalvoliaFileTransfer;
import com.galvolia.api.GalvoliaPhoneContactsListener;
import com.galvolia.api.GalvoliaPhoneContactsManager;
import com.galvolia.api.GalvoliaProfile;
import com.galvolia.api.PhoneContactsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Profiles, groups and phone contacts of the Galvolia SDK, on the engine stand-in (see GalvoliaSdkTest). */
@RunWith(RobolectricTestRunner.class)
public class GalvoliaProfilesTest {

    @Before
    public void setUp() {
        // Every test here needs the SDK online before it touches profiles.
        GalvoliaSdkTest.online();
    }

    /**
     * Creates a group and blocks until the engine's onGroupCreated callback delivers it; the
     * listener extends GalvoliaSdkTest.Groups and overrides only that callback.
     */
    static GalvoliaProfile createdGroup(String name) {
        List<GalvoliaProfile> created = new CopyOnWriteArrayList<>();
        Galvolia.GroupListener l = new GalvoliaSdkTest.Groups() {
            @Override
            public void Galvolia_onGroupCreated(GalvoliaProfile group) {
                created.add(group);
            }
        };
        // createGroup returns true when the request is accepted; the group itself arrives later
        // through the callback.
        assertTrue(Galvolia.createGroup(name, 0, l));
        await(() -> !created.isEmpty());
        return created.get(0);
    }

    // ---- profiles

    @Test
    public void deletedProfileIsClearedInTheEngine() {
        GalvoliaProfile p = Galvolia.getProfile("rosa");
        p.setName("Rosa");
        assertTrue(p.save());
        p.deleteUserProfile();
        // Runs the deletion work posted to the main looper before the restart.
        shadowOf(Looper.getMainLooper()).idle();
        List<GalvoliaProfile> updated = new CopyOnWriteArrayList<>();
        // ProfileListener takes a method reference, so it has a single abstract method; each
        // updated profile is recorded.
        Galvolia.ProfileListener l = updated::add;
        Galvolia.addListener(l);

        Galvolia.stop(false);
        // Stop then start makes the engine report the profiles it keeps, which reaches the
        // listener.
        Galvolia.start(); // the engine reports the profiles it keeps
        await(() -> updated.contains(p));
        // The deleted profile comes back with its name cleared to empty.
        assertEquals("", p.getName());
        Galvolia.removeListener(l);
    }

    @Test
    public void customizedLookupOfAGroupMemberAddressGivesNoProfile() {
        // Claims to customize every profile but gives no name and no image.
        Galvolia.addListener(new Galvolia.ProfileCustomizationListener() {
            public String Galvolia_onGetProfileName(GalvoliaProfile up) { return null; }
            public Bitmap Galvolia_onGetProfileImage(GalvoliaProfile up) { return null; }
            public boolean Galvolia_onCustomizeProfile(GalvoliaProfile up) { return true; }
        });
        // The finally block clears the customization listener through the profile store, so later
        // tests get ordinary profile lookups.
        try {
            // a member's address with a group not known yet, as getProfile(message) asks for a group message
            assertNull(Galvolia.getProfile("luis", 4242));
        } finally {
            Galvolia.getProfileStore().setCustomizationListener(null);
        }
    }

    @Test
    public void sortedProfilesHideInactiveGroupsOnlyWhenAsked() {
        GalvoliaProfile eva = Galvolia.getProfile("eva");
        eva.setName("Eva");
        // A group profile, looked up by its int id, then marked deleted so it counts as inactive.
        GalvoliaProfile gone = Galvolia.getProfile(5151);
        gone.setName("Antigua");
        gone.setDeleted();

        assertTrue(Galvolia.getSortedUserProfiles().contains(eva));
        // By default even the deleted group is listed.
        assertTrue(Galvolia.getSortedUserProfiles().contains(gone));
        Galvolia.hideInactiveGroupProfiles(true);
        // Hiding removes only the inactive group; eva stays.
        assertFalse(Galvolia.getSortedUserProfiles().contains(gone));
        assertTrue(Galvolia.getSortedUserProfiles().contains(eva));
        Galvolia.hideInactiveGroupProfiles(false);
        // Turning hiding off lists the deleted group again.
        assertTrue(Galvolia.getSortedUserProfiles().contains(gone));
    }

    // ---- groups

    @Test
    public void failedGroupImageUploadsLetTheGroupSaveAgain() {
        GalvoliaProfile g = createdGroup("Fotos");
        Galvolia.FileTransferHandler failing = new Galvolia.FileTransferHandler() {
            public boolean Galvolia_onStartFileTransfer(GalvoliaFileTransfer t) {
                // Reports each upload as failed as soon as it starts.
                t.setResult(false); // the app's own uploader could not reach its server
                return true;
            }
            public boolean Galvolia_onStopFileTransfer(GalvoliaFileTransfer t) { return true; }
        };
        Galvolia.addListener(failing);
        try {
            // Any bitmap serves; 8 × 8 keeps it small.
            g.setImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 3; i++) {
                assertTrue(g.save());
                // Each failed upload must leave the group updatable again before the next save.
                await(g::canUpdate);
            }
            // past the retry limit the upload is refused, and the save says so
            assertFalse(g.save());
            // The refused fourth save still leaves the group updatable.
            assertTrue(g.canUpdate());
        } finally {
            Galvolia.removeListener(failing);
        }
    }

    // ---- phone contacts

    /** The phone's contacts: one entry. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows follow the caller's projection; addRow needs exactly as many values as the
            // projection has columns, here three.
            MatrixCursor c = new MatrixCursor(projection);
            // One contact: id 1, number 600123456, name Eva, in that column order.
            c.addRow(new Object[]{1L, "600123456", "Eva"});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactSyncTurnedOffReadsNoContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers the provider under the contacts authority, so contact queries reach it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        GalvoliaPhoneContactsManager contacts = Galvolia.getPhoneContactsManager();
        assertTrue(contacts.start(false));
        // With sync on, a full sync succeeds.
        assertTrue(contacts.syncAll(null));

        List<String> asked = new CopyOnWriteArrayList<>();
        contacts.setListener(new GalvoliaPhoneContactsListener() {
            // Records each change notice; add returns true, which is the callback's answer.
            public boolean Galvolia_onPhoneContactsChanged() { return asked.add("changed"); }
            public boolean Galvolia_onPhoneContactsAdded(String[] phoneNumbers) { return true; }
            public boolean Galvolia_onPhoneContactsDeleted(String[] phoneNumbers) { return true; }
        });
        // The first argument false turns sync off; the later call with true turns it back on.
        contacts.setSyncConfig(false, true, 0);
        // With sync off, a full sync is refused.
        assertFalse(contacts.syncAll(null));
        // a change in the address book triggers no sync either
        PhoneContactsManager.onContactsChange(contacts, null);
        // No change notice reached the listener while sync was off.
        assertTrue(asked.isEmpty());
        contacts.setSyncConfig(true, true, 0);
        PhoneContactsManager.onContactsChange(contacts, null);
        // The listener is cleared before the count check, which works only because
        // onContactsChange delivered the notice synchronously.
        contacts.setListener(null);
        // Exactly one notice, from the change made after sync was turned back on.
        assertEquals(1, asked.size());
    }
}
