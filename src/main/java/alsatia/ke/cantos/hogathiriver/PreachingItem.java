/*
 * Plain holder for one preaching whose fields are filled through setters and read back through
 * getters, with no checks, so null text or negative counts are stored as given.
 */
package alsatia.ke.cantos.hogathiriver;

/**
 * One preaching from preachings.php, with its counts of streams, downloads and likes.
 */
public class PreachingItem {

    private String title;
    private String preacher;
    private int id;
    /**
     * Kept as the text it arrived as; PreachingsAdapter puts it on the row without parsing or
     * formatting it.
     */
    private String pdate;
    /**
     * Counts stay 0 until set, and PreachingsAdapter appends a word to each, so 3 streams shows as
     * "3 Streams".
     */
    private int streams;
    private int downloads;
    private int likes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreacher() {
        return preacher;
    }

    public void setPreacher(String preacher) {
        this.preacher = preacher;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPdate() {
        return pdate;
    }

    public void setPdate(String pdate) {
        this.pdate = pdate;
    }

    public int getStreams() {
        return streams;
    }

    public void setStreams(int streams) {
        this.streams = streams;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }
}
