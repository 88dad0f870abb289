/*
 * Shares three bold system fonts, small, medium and large, with implementing classes.
 */
import javax.microedition.lcdui.Font;

public interface GameFonts {
    Font smallFont = Font.getFont(0, 1, 8);
    Font mediumFont = Font.getFont(0, 1, 0);
    Font largeFont = Font.getFont(0, 1, 16);
}
