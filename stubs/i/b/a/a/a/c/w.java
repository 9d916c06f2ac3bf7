// Stand-in for the Dailymotion player library (not served here): an event of PlayerWebView,
// under the name DailymotionVideoActivity uses.
package i.b.a.a.a.c;

public abstract class w {
}
