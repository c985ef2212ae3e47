// Stands in for the Facebook sign-in client; Facebook sign-in is a host service that is not rebuilt
// here. logIn hands the access token of a test identity in the form the backend stand-in reads
// (stubs/server, Members.facebookAuth): "fbtest:EMAIL[:male|female[:MM/dd/yyyy]]". The identity is
// what the person signing in gives, as a test or a person trying the app sets it.
package standin.facebook;

public class FacebookLogin {

    private static final String TOKEN_PREFIX = "fbtest:";

    /**
     * The access token of the identity EMAIL[:male|female[:MM/dd/yyyy]]; null, as for a cancelled
     * sign-in, when none is given.
     */
    public static String logIn(String identity) {
        if (identity == null || identity.trim().isEmpty()) {
            return null;
        }
        return TOKEN_PREFIX + identity.trim();
    }
}
