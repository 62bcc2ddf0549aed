/* Part of the stand-in backend (see StubServer): the app's reply encryption, the reverse of AESUtil.decrypt. */
package stub;

public final class Protocol {
    private Protocol() {
    }

    public static String encrypt(String json) {
        throw new UnsupportedOperationException("not written yet");
    }
}
