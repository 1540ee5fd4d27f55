package unnamed;

import java.io.IOException;

/**
 * Receives the outcome of a call: an IOException or a response.
 */
public interface Callback {
    void onFailure(Copyable call, IOException e);

    void onResponse(Copyable call, Response response);
}
