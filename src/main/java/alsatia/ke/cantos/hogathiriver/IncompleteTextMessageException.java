package alsatia.ke.cantos.hogathiriver;

/**
 * Thrown by TextMessageBuilder.build when a field of the message has not been given.
 */
public class IncompleteTextMessageException extends Exception {
    public IncompleteTextMessageException(String message) {
        super(message);
    }
}
