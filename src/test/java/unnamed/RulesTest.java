/*
 * Tests rules beneath the pages by calling the app's classes directly, with the local server
 * running and a fresh app before each test. It covers the call log's size limit across a save and
 * restart, reading a stream that returns short pieces, when a reply's tip version replaces the
 * stored tip, and how HttpClient moves on to the next host when a connection fails, checked
 * through the order of its listener calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The rules under the jobs: how many calls are kept, how a file is read, when a server tip replaces the stored one, gateway failover. */
public class RulesTest {
    @Before
    public void start() throws Exception {
        Phone.server();
        Phone.startFresh();
    }

    @Test
    public void callLogKeepsTheNewestTwentyCalls() throws Exception {
        // 25 calls, the i-th ending in 1000+i and timed at minute 10+i, so the last one is 1025 at
        // minute 35.
        for (int i = 1; i <= 25; i++) {
            CallLog.getInstance().record("0200000" + (1000 + i), "2026-12-01 10:" + (10 + i));
        }
        CallLog.getInstance().save();
        Phone.restart();
        String[][] calls = CallLog.getInstance().getRecords();
        // Only 20 are kept after the restart, newest first: index 0 is call 25 and index 19 is
        // call 6, so calls 1 to 5 are dropped.
        assertEquals(20, calls.length);
        assertEquals("02000001025", calls[0][0]);
        assertEquals("2026-12-01 10:35", calls[0][1]);
        assertEquals("02000001006", calls[19][0]);
    }

    @Test
    public void aFileIsReadToItsEndWhenItComesInShortPieces() {
        byte[] file = new byte[1500];
        file[1499] = 7;
        // Each read returns at most 100 bytes, so the 1500 bytes take 15 reads; the 7 in the last
        // byte shows the read went to the end.
        byte[] read = new ResourceLoader().readStream(new ByteArrayInputStream(file) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 100));
            }
        });
        assertEquals(1500, read.length);
        assertEquals(7, read[1499]);
    }

    @Test
    public void aTipReplacesTheStoredOneOnlyWithANewVersion() throws Exception {
        // A reply whose version is 7 stores its msg as the tip.
        new ResponseProtocol("{\"ctx\":{\"err\":0,\"mver\":7,\"msg\":\"第七版\"},\"resp\":{\"t\":\"balance\"}}");
        assertEquals("第七版", TipConfig.getInstance().getValue(TipConfig.TIP_MESSAGE));
        // A second reply with the same version 7 leaves the stored tip unchanged, while its error
        // code and reason are still read.
        ResponseProtocol reply = new ResponseProtocol("{\"ctx\":{\"err\":3,\"reason\":\"不行\",\"mver\":7,\"msg\":\"又一个\"},\"resp\":{\"t\":\"charge\"}}");
        assertEquals("第七版", TipConfig.getInstance().getValue(TipConfig.TIP_MESSAGE));
        assertEquals("3", reply.getValue(ResponseProtocol.ERROCODE));
        assertEquals("不行", reply.getValue(ResponseProtocol.ERROR_MESSAGE));
        Phone.restart();
        assertEquals("7", TipConfig.getInstance().getValue(TipConfig.TIP_VERSION));
        // A reply that is not JSON gives an empty error code.
        assertEquals("", new ResponseProtocol("<html>").getValue(ResponseProtocol.ERROCODE));
    }

    @Test
    public void aRequestGoesThroughTheNextGatewayWhenOneFails() throws Exception {
        final Vector states = new Vector();
        final byte[][] reply = new byte[1][];
        int dead;
        // The port is closed by the time the request runs, so the first host refuses the
        // connection.
        try (ServerSocket closed = new ServerSocket(0)) {
            dead = closed.getLocalPort();
        }
        HttpClient client = new RequestBuilder().create();
        RequestBuilder builder = client.createBuilder();
        builder.setPath("dosql.aspx");
        builder.setHost("server.example");
        RequestProtocol request = new RequestProtocol("register");
        // The caller value carries the dead port, and the server echoes it back as the user
        // address, which ties the reply to this request.
        request.putString("caller", "号码" + dead);
        builder.setParams("request", Base64Codec.encode(request.toJson()));
        // The dead host comes first and the live server second.
        builder.setHosts(new String[] {"http://127.0.0.1:" + dead, "http://" + System.getProperty("ndipcall.server")});
        builder.setListener(new DataListener() {
            public void onState(int status) {
                states.addElement(Integer.valueOf(status));
            }

            public void onData(int code, byte[] data) {
                // Data codes are negated so that they stay apart from state codes in the same
                // list.
                states.addElement(Integer.valueOf(-code));
                reply[0] = data;
            }
        });
        client.request();
        // The first host ends after 0, 10, 1 and 101. The second starts again with 0 and 10, goes
        // on to 11, 20, 21 and 1, and its data arrives with code 1, recorded as -1.
        assertEquals("[0, 10, 1, 101, 0, 10, 11, 20, 21, 1, -1]", states.toString());
        assertNotNull(reply[0]);
        assertEquals("号码" + dead, new ResponseProtocol(Utf8Codec.decode(reply[0])).getValue(ResponseProtocol.USER_ADDRESS));
    }
}
