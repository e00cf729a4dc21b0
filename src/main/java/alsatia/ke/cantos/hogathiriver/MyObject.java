package alsatia.ke.cantos.hogathiriver;

/**
 * One suggestion read from the notes table: a series, sermon, preacher or venue value.
 */
public class MyObject {

    public String objectName;

    public MyObject(String objectName) {
        this.objectName = objectName;
    }
}
