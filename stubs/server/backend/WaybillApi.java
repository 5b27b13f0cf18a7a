// Stand-in backend, waybills, positions and tracks (see Backend).
package backend;

class WaybillApi {

    static void register(Backend b) {
    }
}
