package alsatia.ke.cantos.hogathiriver;

/**
 * A scheduled alert. name is the alert category ("groups" or "area"), phone the receiver
 * ("12(YOUTH)" for a group, the area name otherwise), date the text of the time it goes out.
 * The id is the MessagesDB row id.
 */
public class TextMessage {
    private long id;
    private String name;
    private String phone;
    private String message;
    private String date;

    public TextMessage(String name, String phone, String message, String date) {
        this.name = name;
        this.phone = phone;
        this.message = message;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}
