// Stand-in for the Dailymotion player library (not served here): the position or length
// changed, under the name DailymotionVideoActivity uses.
package i.b.a.a.a.c;

public class g0 extends w {
}
