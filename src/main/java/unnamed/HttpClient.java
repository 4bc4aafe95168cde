/*
 * Sends params as a form POST to path on host and reports each step and the result to listener.
 * Each entry of hosts is one attempt, tried in order. Trying stops when an attempt gets HTTP 200,
 * when a SecurityException occurs, or when cancel() has been called.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts its parameters to http://host/path and reports each step and the reply to its
 * DataListener. Through a WAP gateway the request goes to the gateway, with the host in the
 * X-Online-Host header; when one gateway fails the next is tried. request() blocks, so it runs on
 * TaskRunner's thread; cancel() may come from any thread.
 */
public final class HttpClient {
    String path = "";
    String host = "";
    final StringBuffer params = new StringBuffer();
    DataListener listener;
    String[] hosts = {""};
    private volatile boolean cancelled;
    private HttpConnection connection;

    HttpClient() {
    }

    public final RequestBuilder createBuilder() {
        return new RequestBuilder(this);
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final void cancel() {
        cancelled = true;
        // Copied to a local because close() on the request thread may set the field to null
        // meanwhile.
        HttpConnection c = connection;
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // 忽略关闭异常。
            }
        }
    }

    public final void request() {
        // Encoded once, so every attempt sends the same bytes.
        byte[] body = Utf8Codec.encode(params.toString());
        for (int i = 0; i < hosts.length && !cancelled; i++) {
            if (i > 0) {
                listener.onState(101);
            }
            OutputStream out = null;
            try {
                String url = (hosts[i].length() == 0 ? "http://" + host : hosts[i]) + "/" + path;
                connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                listener.onState(0);
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                if (hosts[i].length() > 0) {
                    connection.setRequestProperty("X-Online-Host", host);
                }
                listener.onState(10);
                out = connection.openOutputStream();
                out.write(body);
                out.close();
                listener.onState(11);
                if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                    listener.onState(20);
                    byte[] data = new ResourceLoader().readStream(connection.openInputStream());
                    listener.onState(21);
                    close(out);
                    listener.onData(1, data);
                    return;
                }
                Logger.log(0, url + " " + connection.getResponseCode(), null, 0);
            } catch (SecurityException e) {
                close(out);
                listener.onData(4, null);
                return;
            } catch (Exception e) {
                Logger.log(-1, host, e, 0);
            }
            close(out);
        }
        listener.onData(cancelled ? 8 : 2, null);
    }

    private void close(OutputStream out) {
        SmsSender.closeQuietly(out);
        // State 1 is reported only when a connection was open. The field is then cleared, so a
        // second call only closes out again.
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                // 忽略关闭异常。
            }
            connection = null;
            listener.onState(1);
        }
    }
}
