// Stand-in backend, vehicles (see Backend).
package backend;

class VehicleApi {

    static void register(Backend b) {
    }
}
