/* Part of the stand-in backend (see StubServer): the endpoints of this area. */
package stub;

final class ReaderApi {
    private ReaderApi() {
    }

    static void register(StubServer server) {
    }
}
