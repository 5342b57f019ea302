/*
 * Stand-in for the UI inspection overlay library that the developer options switch on and off
 * (the code names it by its shrunk name g.a.a.a_2). The real library floats an inspection menu over
 * the app's screens; this stand-in only keeps whether the menu is shown and at which height, so
 * that the developer options' switch runs.
 */
package g.a.a;

public class a_2 {

    private static boolean shown;
    private static int menuY;

    /** Shows the floating menu, its top y pixels from the top of the screen. */
    public static void b(int y) {
        shown = true;
        menuY = y;
    }

    /** Takes the floating menu away. */
    public static void a() {
        shown = false;
    }
}
