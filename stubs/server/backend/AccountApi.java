// Stand-in backend, account: version and apk, withdrawals (see Backend).
package backend;

class AccountApi {

    static void register(Backend b) {
    }
}
