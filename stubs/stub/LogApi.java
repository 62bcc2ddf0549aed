/* Part of the stand-in backend (see StubServer): the endpoints of this area. */
package stub;

final class LogApi {
    private LogApi() {
    }

    static void register(StubServer server) {
    }
}
