/* Part of the stand-in backend (see StubServer): the endpoints of this area. */
package stub;

final class InitApi {
    private InitApi() {
    }

    static void register(StubServer server) {
    }
}
