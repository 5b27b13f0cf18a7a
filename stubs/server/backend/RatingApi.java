// Stand-in backend, ratings and complaints (see Backend).
package backend;

class RatingApi {

    static void register(Backend b) {
    }
}
