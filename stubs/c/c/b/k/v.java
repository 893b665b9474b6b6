package c.c.b.k;

/** Stand-in for the credential made from a sign-in account's ID token (the access token is unused). */
public class v {
    public final String idToken;

    public v(String idToken, String accessToken) {
        this.idToken = idToken;
    }
}
