// Stand-in for the RSS converter library (not served here): one article of an RSS 2.0 feed,
// under the minified names the app calls (a() image, b() link, c() title).
package n.a.a;

public class c {
    private final String title;
    private final String link;
    private final String image;

    public c(String title, String link, String image) {
        this.title = title;
        this.link = link;
        this.image = image;
    }

    /** The article's picture URL, or null. */
    public String a() {
        return image;
    }

    /** The article's link. */
    public String b() {
        return link;
    }

    /** The article's title. */
    public String c() {
        return title;
    }
}
