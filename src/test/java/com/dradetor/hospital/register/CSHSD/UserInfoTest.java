/*
 * Checks that CommonFunction.writeUserInfo stores a user under the key "user" in the "UserInfo"
 * preferences of the host's app, without the plain ID text, and that reloadUserInfo returns the
 * same fields. One test checks the ID, password and legal flag; the other checks a password
 * containing a comma and a masked name with asterisks.
 */
package com.dradetor.hospital.register.CSHSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.data.UserInfo;

import org.junit.Test;

public class UserInfoTest extends AppTest {

    @Test
    public void storedUserReadsBackThroughTheNativeKeys() {
        CommonFunction cf = new CommonFunction("test", host.app);
        UserInfo user = new UserInfo();
        user.setUserID("A123456789");
        user.setPassword("pw1234");
        user.setLegal(true);
        cf.writeUserInfo(user);

        String stored = host.app.getSharedPreferences("UserInfo", 0).getString("user", "");
        assertNotEquals("", stored);
        // An indexOf of -1 means the ID never appears as plain text in the stored string, while
        // the assertion above requires that something was stored.
        assertEquals(-1, stored.indexOf("A123456789"));

        UserInfo back = cf.reloadUserInfo();
        assertEquals("A123456789", back.getUserID());
        assertEquals("pw1234", back.getPassword());
        assertEquals(true, back.isLegal());
    }

    @Test
    public void aPasswordWithACommaReadsBackWhole() {
        CommonFunction cf = new CommonFunction("test", host.app);
        UserInfo user = new UserInfo();
        user.setUserID("A123456789");
        // The comma here, and the asterisks in the name below, check that reloadUserInfo gives
        // these values back whole rather than cut at a separator in the stored text.
        user.setPassword("pw,12");
        user.setUserName("A12****789");
        cf.writeUserInfo(user);

        UserInfo back = cf.reloadUserInfo();
        assertEquals("pw,12", back.getPassword());
        assertEquals("A12****789", back.getUserName());
    }
}
