/*
 * Logs a newly signed-up member in through the Retrofit client twice. With the right password the
 * body carries a session other than "-1". With a wrong password the session is the string "-1",
 * which is how the login answer marks a failed login.
 */
package com.belvator.mobile.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.belvator.mobile.BackendTestCase;
import com.belvator.mobile.network.pojo.PojoUserLogin;

import org.junit.Test;

public class RetrofitClientTest extends BackendTestCase {

    @Test
    public void loginUserGivesAMemberASessionAndAWrongPasswordMinusOne() throws Exception {
        String email = signUp("Rita");

        String session = RetrofitClient.get().loginUser(new PojoUserLogin(email, PASSWORD)).execute().body().getSession();
        assertNotNull(session);
        assertNotEquals("-1", session);
        assertEquals("-1", RetrofitClient.get().loginUser(new PojoUserLogin(email, "wrong")).execute().body().getSession());
    }
}
