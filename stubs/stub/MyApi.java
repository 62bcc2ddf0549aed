/* Part of the stand-in backend (see StubServer): the endpoints of this area. */
package stub;

final class MyApi {
    private MyApi() {
    }

    static void register(StubServer server) {
    }
}
