// Stand-in backend, gas stations, orders and payment (see Backend).
package backend;

class GasApi {

    static void register(Backend b) {
    }
}
