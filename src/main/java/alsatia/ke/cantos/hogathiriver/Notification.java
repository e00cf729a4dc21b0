package alsatia.ke.cantos.hogathiriver;

/**
 * One stored church alert: its message, the time it was received and the time it was seen
 * ("NOT YET" while unread).
 */
public class Notification {
    private String message;
    private String time;
    private String stime;

    public Notification() {
    }

    public Notification(String message, String time, String stime) {
        this.message = message;
        this.time = time;
        this.stime = stime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSTime() {
        return stime;
    }

    public void setSTime(String stime) {
        this.stime = stime;
    }
}
