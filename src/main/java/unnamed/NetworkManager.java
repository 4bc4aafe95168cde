package unnamed;

/**
 * Sends a RequestProtocol to the server's dosql.aspx, with the wait page up, and hands the reply to
 * the scene that sent it: listener.onMessage(code, this), where getParsedResponse() is the reply, or
 * null when the request failed. The back key on the wait page cancels the request.
 */
public final class NetworkManager implements EventListener, DataListener {
    private static NetworkManager instance;
    private EventListener listener;
    private RequestProtocol request;
    private HttpClient client;
    private ResponseProtocol response;
    private String log;

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public final ResponseProtocol getParsedResponse() {
        return response;
    }

    public final void sendRequest(EventListener sender, RequestProtocol r) {
        listener = sender;
        request = r;
        if (log != null) {
            request.putContext("log", log);
            log = null;
        }
        ScreenManager.getInstance(null, null).showPage(6144, -1, Strings.get(43), this);
        TaskRunner.enqueue(this);
    }

    /**
     * The balance request of the home page, with the given log attached.
     */
    public final void queryBalanceWithLog(String text) {
        log = text;
        HomeScene.requestBalance();
        log = null;
    }

    public final void onMessage(int what, Object source) {
        if (source == TaskRunner.INSTANCE) {
            if (what == 0) {
                client = new RequestBuilder().create();
                RequestBuilder builder = client.createBuilder();
                builder.setPath("dosql.aspx");
                builder.setHost(Constants.setting("ndipcall.server", "server.example"));
                builder.setParams("request", Base64Codec.encode(request.toJson()));
                builder.setListener(this);
                client.request();
            } else if (client != null) {
                client.cancel();
            }
        } else if ((what & 2) == 2 && client != null) {
            // The back key of the wait page.
            client.cancel();
        }
    }

    public final void onState(int status) {
    }

    public final void onData(int code, byte[] data) {
        // A cancelled request has no reply: the wait page is already gone.
        if (code == 8) {
            return;
        }
        response = code == 1 ? new ResponseProtocol(Utf8Codec.decode(data)) : null;
        listener.onMessage(code, this);
    }
}
