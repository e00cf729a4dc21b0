package alsatia.ke.cantos.hogathiriver;

/**
 * A payment option from payments.php. The image is the logo's file name under paycompanies/.
 */
public class Pay {

    private String name;
    private String desc;
    private String image;

    public Pay(String name, String desc, String image) {
        this.name = name;
        this.desc = desc;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }
}
