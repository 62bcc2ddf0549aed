/* Part of the stand-in backend (see StubServer): the endpoints of this area. */
package stub;

final class SearchApi {
    private SearchApi() {
    }

    static void register(StubServer server) {
    }
}
