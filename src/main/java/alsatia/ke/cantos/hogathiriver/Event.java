/*
 * Holds one event's fields as plain strings, filled through setters after the server's JSON is
 * parsed and read back by EventAdapter for display.
 */
package alsatia.ke.cantos.hogathiriver;

/**
 * One church event or program as the server lists it. Eventss stores tfrom and tto as dd-MM-yyyy
 * text; Programs stores them as sent.
 */
public class Event {
    private String name;
    private String desc;
    private String venue;
    private String time;
    /**
     * Start date. EventAdapter shows it as the From part of its date line.
     */
    private String tfrom;
    private String tto;
    /**
     * Poster file name in the church's profilepics folder. EventAdapter calls equals on it, so it
     * must be non-null whenever the event is shown; empty text or the text null hides the poster.
     */
    private String image;
    private String id;
    private String attending;
    private String ddate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTfrom() {
        return tfrom;
    }

    public void setTfrom(String tfrom) {
        this.tfrom = tfrom;
    }

    public String getTto() {
        return tto;
    }

    public void setTto(String tto) {
        this.tto = tto;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAttending(String attending) {
        this.attending = attending;
    }

    public void setDdate(String ddate) {
        this.ddate = ddate;
    }
}
