/*
 * Fluent builder: each setter stores its value and returns the same builder so calls chain, and
 * build checks all four fields before creating the TextMessage.
 */
package alsatia.ke.cantos.hogathiriver;

/**
 * Collects the fields of a TextMessage. build refuses a message with a missing or empty field.
 */
public class TextMessageBuilder {
    private String name;
    private String phone;
    private String message;
    private String date;

    public TextMessageBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public TextMessageBuilder setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public TextMessageBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public TextMessageBuilder setDate(String date) {
        this.date = date;
        return this;
    }

    public TextMessage build() throws IncompleteTextMessageException {
        // A value made only of whitespace counts as empty, so setName("  ") makes build throw just
        // as null does.
        if (isEmpty(name) || isEmpty(phone) || isEmpty(message) || isEmpty(date)) {
            throw new IncompleteTextMessageException("A text message needs a name, a phone, a message and a date.");
        }
        // The id is not set here; it stays 0 until setId is called on the message.
        return new TextMessage(name, phone, message, date);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}
