package unnamed;

/**
 * Receives the progress and the result of an HttpClient request.
 * States: 0 opened, 10/11 sending started/ended, 20/21 receiving started/ended, 1 closed.
 * Data codes: 1 success with the reply body, 2 failure, 4 network access refused, 8 cancelled.
 */
public interface DataListener {
    void onState(int status);

    void onData(int code, byte[] data);
}
