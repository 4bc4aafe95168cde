package unnamed;

/**
 * Sets up an HttpClient: a builder without a client creates one, and the builders that a client
 * hands out all write into that client.
 */
public final class RequestBuilder {
    private final HttpClient client;

    public RequestBuilder() {
        this(null);
    }

    RequestBuilder(HttpClient client) {
        this.client = client;
    }

    public final HttpClient create() {
        return new HttpClient();
    }

    public final void setPath(String path) {
        client.path = path;
    }

    // The server's host, with its port if it has one.
    public final void setHost(String host) {
        client.host = host;
    }

    public final void setParams(String name, String value) {
        if (client.params.length() > 0) {
            client.params.append('&');
        }
        client.params.append(name).append('=');
        byte[] b = Utf8Codec.encode(value);
        for (int i = 0; i < b.length; i++) {
            char c = (char) (b[i] & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                client.params.append(c);
            } else {
                client.params.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
    }

    public final void setListener(DataListener listener) {
        client.listener = listener;
    }

    /**
     * The gateways to try in turn, each an address such as "http://10.0.0.172:80"; "" goes to the
     * host directly.
     */
    public final void setHosts(String[] hosts) {
        client.hosts = hosts;
    }
}
