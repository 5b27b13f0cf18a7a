// Stand-in for the CDP identity SDK's Constant: the extra names of the liveness camera's API key and secret.
package library.cdpdata.com.cdplibrary.util;

public class Constant {

    public static final String APIKEYKEY = "extra_api_key";
    public static final String APISECRETKEY = "extra_api_secret";

    private Constant() {
    }
}
