// Stand-in backend, certification: authenticate*, bank list (see Backend).
package backend;

class CertApi {

    static void register(Backend b) {
    }
}
