// Stand-in backend, drivers (see Backend).
package backend;

class DriverApi {

    static void register(Backend b) {
    }
}
