/*
 * Checks the plain rules the login flow relies on, without opening its screens. It covers
 * ID-number validation in the 18- and 15-digit forms, and the phone-or-email check. It also checks
 * that the DAO stores the kept account so that the raw columns hold neither the plain name nor the
 * plain password, while reads through the DAO give both back unchanged. The stored file is
 * inspected through a second, read-only handle opened beside the DAO.
 */
package com.welvitor.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvalio.example.GameTestCase;
import com.welvitor.sdk.engine.DatabaseContext;
import com.welvitor.sdk.engine.UserDao;
import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.utils.AppUtil;
import com.welvitor.sdk.utils.IDcardUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The plain rules under the login flow: ID numbers, phone numbers, the kept account. */
public class RulesTest extends GameTestCase {

    @Test
    public void idNumbers() {
        // This number and the one two lines down differ only in the last character, so rejecting
        // the other one shows that the check digit is computed, not just the format.
        assertTrue(IDcardUtil.isValidatedAllIdcard("110101199003071233"));
        // A lower-case x is accepted as the final check character.
        assertTrue(IDcardUtil.isValidatedAllIdcard("11010519491231002x"));
        assertFalse(IDcardUtil.isValidatedAllIdcard("110101199003071234")); // check digit
        assertTrue(IDcardUtil.isValidatedAllIdcard("110101900307123")); // 15 digits
        // In the 15-digit form the six digits after the area code are read as yymmdd, so a birth
        // date of 30 February is refused.
        assertFalse(IDcardUtil.isValidatedAllIdcard("110101900230123")); // 30 Feb
        // The same impossible date in the 18-digit form, with the full year 1990, is refused too.
        assertFalse(IDcardUtil.isValidatedAllIdcard("110101199002301230"));
        // Sixteen digits matches neither accepted length.
        assertFalse(IDcardUtil.isValidatedAllIdcard("1101011990030712"));
    }

    @Test
    public void phoneNumbersOrEmail() {
        assertTrue(AppUtil.checkPhoneNumberOrEmail("13800000001"));
        assertTrue(AppUtil.checkPhoneNumberOrEmail("player@example.com"));
        // Eleven digits but a 12 prefix is refused, while the 138 number above passes.
        assertFalse(AppUtil.checkPhoneNumberOrEmail("12800000001"));
        assertFalse(AppUtil.checkPhoneNumberOrEmail("138000000012"));
        assertFalse(AppUtil.checkPhoneNumberOrEmail(""));
    }

    @Test
    public void keptAccountIsEncryptedAndReadBack() {
        UserDao dao = UserDao.getInstance(RuntimeEnvironment.getApplication());
        dao.insertUser(new UserInfo("player01", "secret1"));
        UserInfo last = dao.findOneUser();
        assertEquals("player01", last.uid);
        assertEquals("secret1", last.password);
        // DatabaseContext gives the path of the database file, so this read-only handle opens the
        // same file the DAO wrote to.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new DatabaseContext(RuntimeEnvironment.getApplication())
                .getDatabasePath("qmsdk_user.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT name, sid FROM user", null)) {
            assertTrue(c.moveToFirst());
            // Neither raw column may contain the plain value, even though findOneUser returned
            // both values in clear just above.
            assertFalse(c.getString(0).contains("player") || c.getString(1).contains("secret"));
        } finally {
            db.close();
        }
        // After a second insert, getCurrentUser must return the newer account, player02.
        dao.insertUser(new UserInfo("player02", "secret2"));
        assertEquals("player02", dao.getCurrentUser().uid);
    }
}
