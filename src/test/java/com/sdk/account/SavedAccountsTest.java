/*
 * Exercises BPAccountHelper's saved-account list, which writes DES-encrypted names and passwords
 * to a private app file and a public account file at once. Reads come back newest first, resaving
 * a known name replaces and promotes it, and deletes reach both stores. When the private file is
 * gone, reads fall back to the public store. A public file holding objects of the wrong type reads
 * as null and doesn't hide the private list.
 */
package com.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bp.sdkplatform.application.BPApplication;
import com.sdk.util.BPFileHelper;
import com.sdk.util.DES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = BPApplication.class)
public class SavedAccountsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Encrypts first because the helper takes and stores only encrypted strings.
     */
    private void save(String name, String pwd) throws Exception {
        BPAccountHelper.saveAccount(ctx, DES.encryptDES(name), DES.encryptDES(pwd));
    }

    /**
     * Decrypts each entry into "name:password", space-separated, so an order check is one string
     * comparison.
     */
    private static String names(ArrayList<BPAccount> list) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (BPAccount a : list) {
            sb.append(DES.decryptDES(a.getUserName())).append(':').append(DES.decryptDES(a.getPasswd())).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void saveListReplaceDeleteInBothStores() throws Exception {
        save("alice", "pw1");
        save("bob", "pw2");
        save("carol", "pw3");
        ArrayList<BPAccount> list = BPAccountHelper.getAccounts(ctx);
        assertEquals("carol:pw3 bob:pw2 alice:pw1", names(list));
        // What is stored is ciphertext, not the plain name.
        assertNotEquals("alice", list.get(2).getUserName());

        // saving a known name again replaces it and moves it to the top
        save("alice", "new");
        assertEquals("alice:new carol:pw3 bob:pw2", names(BPAccountHelper.getAccounts(ctx)));
        // a password change finds the account by its re-encrypted name
        BPAccountHelper.updatePasswd(ctx, DES.encryptDES("bob"), DES.encryptDES("pw4"));

        // delete with an entry of another read of the list
        BPAccount carol = BPAccountHelper.getAccounts(ctx).get(1);
        // carol comes from a fresh read, so delAccount has to match the stored entry by its
        // contents, not by object identity.
        BPAccountHelper.delAccount(ctx, carol);
        // Both stores must show carol gone and bob's new password.
        assertEquals("alice:new bob:pw4", names(BPPrivateAccountHelper.getAccounts(ctx)));
        assertEquals("alice:new bob:pw4", names(BPPublicAccountHelper.getAccounts()));

        // the public store is shared by the publisher's games: another game finds the accounts there
        ctx.deleteFile("privateAccounts");
        // With the private file removed, the list comes from the public store.
        assertEquals("alice:new bob:pw4", names(BPAccountHelper.getAccounts(ctx)));

        for (BPAccount a : BPAccountHelper.getAccounts(ctx)) {
            BPAccountHelper.delAccount(ctx, a);
        }
        // Deleting every listed account leaves the helper reporting no accounts.
        assertTrue(BPAccountHelper.isAccountEmpty(ctx));
    }

    @Test
    public void aPublicFileOfOtherObjectsIsNotReadAsAccounts() throws Exception {
        save("alice", "pw1");
        ArrayList<Object> other = new ArrayList<>();
        other.add(new HashMap<String, String>());
        // Overwrites the public account file with a serialized list of HashMaps in place of
        // BPAccount objects.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(BPFileHelper.getAccountFile()))) {
            out.writeObject(other);
        }
        assertNull(BPPublicAccountHelper.getAccounts());
        // The private store still yields the saved account.
        assertEquals("alice:pw1", names(BPAccountHelper.getAccounts(ctx)));
    }
}
