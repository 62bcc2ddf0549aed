/* Part of the stand-in backend (see StubServer): the endpoints of this area. */
package stub;

final class DetailApi {
    private DetailApi() {
    }

    static void register(StubServer server) {
    }
}
