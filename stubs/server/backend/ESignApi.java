// Stand-in backend, e-sign (see Backend).
package backend;

class ESignApi {

    static void register(Backend b) {
    }
}
