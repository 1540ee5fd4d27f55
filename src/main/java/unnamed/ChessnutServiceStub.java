/*
 * Holds constants only; DESCRIPTOR is the interface token string of the service interface.
 */
package unnamed;

/**
 * Constants of the Chessnut EVO service interface (AIDL stub side).
 */
public final class ChessnutServiceStub {
    public static final String DESCRIPTOR = "com.chessnutech.chessnutevo.ChessnutServiceInterface";
    public static final int marker = 0;
}
