package alsatia.ke.cantos.hogathiriver;

/**
 * One row of a menu list: an icon, a title and a short description.
 */
public class AdmItem {
    private int image;
    private String title;
    private String desc;

    public AdmItem(int image, String title, String desc) {
        this.image = image;
        this.title = title;
        this.desc = desc;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
