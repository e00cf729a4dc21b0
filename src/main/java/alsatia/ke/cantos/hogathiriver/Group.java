/*
 * Holds one group's fields for the Groups list and GroupAdapter, with members and chatId as ints
 * and the rest as text.
 */
package alsatia.ke.cantos.hogathiriver;

/**
 * One church group as listed from groups.php. Text fields start empty so that the adapter's
 * checks never meet a null.
 */
public class Group {
    /**
     * Filled from g_id with getString, so an entry without it is skipped entirely by Groups.
     */
    private String id = "";
    private String name = "";
    /**
     * Filled with optInt, so an absent members value leaves 0.
     */
    private int members;
    private String time = "";
    private String verse = "";
    private String description = "";
    /**
     * Filled with optString, which gives empty text rather than null when image is absent.
     */
    private String image = "";
    /**
     * Filled with optInt from chat_id, so an absent value leaves 0.
     */
    private int chatId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMembers() {
        return members;
    }

    public void setMembers(int members) {
        this.members = members;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVerse() {
        return verse;
    }

    public void setVerse(String verse) {
        this.verse = verse;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }
}
