// Stand-in backend, cargo listings and taking an order (see Backend).
package backend;

class GoodsApi {

    static void register(Backend b) {
    }
}
