/*
 * Plain holder for one prayer request as parsed from the server's JSON. Every field is a string
 * that starts as "" and holds whatever text its setter was given.
 */
package alsatia.ke.cantos.hogathiriver;

/**
 * One prayer request as listed from prayers.php.
 */
public class Prayer {
    /**
     * id is kept as the server's text rather than a number, so it is compared and passed on as a
     * string.
     */
    private String id = "";
    private String title = "";
    private String time = "";
    private String user = "";
    private String testimony = "";
    private String image = "";
    /**
     * email and image are stored exactly as received. This class neither checks them nor builds
     * anything, such as a URL, from them.
     */
    private String email = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getTestimony() {
        return testimony;
    }

    public void setTestimony(String testimony) {
        this.testimony = testimony;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
