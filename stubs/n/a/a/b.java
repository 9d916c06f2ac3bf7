// Stand-in for the RSS converter library (not served here): an RSS 2.0 feed, a() its articles.
package n.a.a;

import java.util.List;

public class b {
    private final List<c> items;

    public b(List<c> items) {
        this.items = items;
    }

    public List<c> a() {
        return items;
    }
}
