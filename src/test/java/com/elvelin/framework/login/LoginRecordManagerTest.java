/*
 * Records six logins through the singleton manager: three for one account, one for a second, one
 * empty and one null. It then checks that today's distinct count is 2, and checks the per-account
 * counts of 3 and 0.
 */
package com.elvelin.framework.login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The login screen allows a login only while today's distinct accounts stay within the limit.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRecordManagerTest {

    @Test
    public void todayCountsDistinctAccountsAndEachAccountsLogins() {
        LoginRecordManager manager = LoginRecordManager.getInstance();
        manager.addLoginRecord("buyer01");
        manager.addLoginRecord("buyer01");
        manager.addLoginRecord("buyer01");
        manager.addLoginRecord("buyer02");
        // The empty and null accounts are not counted as accounts, which is why the distinct total
        // below is 2 rather than 3 or 4.
        manager.addLoginRecord("");
        manager.addLoginRecord(null);

        assertEquals(2, manager.countTodayRecords());
        assertEquals(3, manager.countTodayRecordsByAccount("buyer01"));
        assertEquals(0, manager.countTodayRecordsByAccount("nobody"));
    }
}
