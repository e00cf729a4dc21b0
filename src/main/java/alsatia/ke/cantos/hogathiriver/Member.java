/*
 * Plain string holder for one member's record. Each getter returns exactly what the matching
 * setter last stored; nothing is parsed, trimmed or checked, so every field keeps the text form it
 * arrived in.
 */
package alsatia.ke.cantos.hogathiriver;

/**
 * One church member as the member lists show it. A value never set stays "", so the adapters can
 * print and lower-case it without a null check.
 */
public class Member {
    /**
     * The "" default holds only until a setter runs. A setter given null stores null, so the
     * no-null-check promise covers only fields that were never set or were set from non-null
     * values.
     */
    private String mail = "";
    private String fName = "";
    private String lName = "";
    private String high = "";
    private String image = "";
    /**
     * active and lastAccesstime stay as text. Nothing here turns them into a flag or a time, so
     * any comparison or parsing is left to the code that reads them.
     */
    private String active = "";
    private String lastAccesstime = "";
    private String module = "";

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getFName() {
        return fName;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public String getLName() {
        return lName;
    }

    public void setLName(String lName) {
        this.lName = lName;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getLastAccesstime() {
        return lastAccesstime;
    }

    public void setLastAccesstime(String lastAccesstime) {
        this.lastAccesstime = lastAccesstime;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }
}
