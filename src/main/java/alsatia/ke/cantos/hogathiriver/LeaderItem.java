/*
 * Holds one leader's details as plain strings, set one field at a time after the server's data is
 * parsed and read back for display.
 */
package alsatia.ke.cantos.hogathiriver;

/**
 * One church leader: name, position, description, contact and photo file name, each as the
 * server sends it.
 */
public class LeaderItem {
    private String leader;
    private String position;
    private String description;
    private String contact;
    /**
     * A photo file name rather than a full address, so whatever shows it must build the URL
     * itself.
     */
    private String image;

    public String getLeader() {
        return leader;
    }

    public void setLeader(String leader) {
        this.leader = leader;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
