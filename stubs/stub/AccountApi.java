/* Part of the stand-in backend (see StubServer): the endpoints of this area. */
package stub;

final class AccountApi {
    private AccountApi() {
    }

    static void register(StubServer server) {
    }
}
