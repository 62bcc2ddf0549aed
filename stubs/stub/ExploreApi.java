/* Part of the stand-in backend (see StubServer): the endpoints of this area. */
package stub;

final class ExploreApi {
    private ExploreApi() {
    }

    static void register(StubServer server) {
    }
}
