package app.model;

/**
 * A rewarded-video item: the title holds the main video URL, the image URL its backup copy, and
 * the link the page a click opens.
 */
public class Banner {
    private final String title;
    private final String imageUrl;
    private final String link;

    /**
     * All three values are stored as passed; nothing here checks them for null or empty.
     */
    public Banner(String title, String imageUrl, String link) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
