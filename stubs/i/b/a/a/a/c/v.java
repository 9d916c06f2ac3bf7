// Stand-in for the Dailymotion player library (not served here): the player is ready to play,
// under the name DailymotionVideoActivity uses.
package i.b.a.a.a.c;

public class v extends w {
}
