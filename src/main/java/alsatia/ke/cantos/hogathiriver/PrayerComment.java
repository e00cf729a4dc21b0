/*
 * Holds one comment's time, author, text and image as strings, each "" until its setter runs.
 * Unlike Prayer it has no id or email, so nothing here ties a comment to the request it answers.
 */
package alsatia.ke.cantos.hogathiriver;

/**
 * One comment on a prayer request as listed from prayercomments.php.
 */
public class PrayerComment {
    private String time = "";
    private String user = "";
    private String testimony = "";
    private String image = "";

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
}
