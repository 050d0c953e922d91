import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The text box: word-wrapped text shown a page at a time. */
public class TextBox {

    private static final int MARGIN = 4;
    private static int boxX;
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static int textColour = 0xFFFFFF;
    private static int outlineColour = -1;
    private static int fillColour = -1;
    private static Image icon;
    private static String title;
    private static String[] lines = new String[0];
    private static int page;

    /** Word-wraps text to width, also breaking at \n. */
    public static String[] wrap(String text, int width, Font font) {
        Vector wrapped = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            wrapParagraph(text.substring(start, end), width, font, wrapped);
            start = end + 1;
        }
        String[] result = new String[wrapped.size()];
        wrapped.copyInto(result);
        return result;
    }

    /** Wraps one paragraph at spaces; a word wider than the width is cut where it must be. */
    private static void wrapParagraph(String text, int width, Font font, Vector wrapped) {
        if (text.length() == 0) {
            wrapped.addElement("");
            return;
        }
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastBreak = -1;
            while (end < text.length() && font.substringWidth(text, start, end - start + 1) <= width) {
                if (text.charAt(end) == ' ') {
                    lastBreak = end;
                }
                end++;
            }
            if (end < text.length()) {
                if (lastBreak > start) {
                    end = lastBreak;
                } else if (end == start) {
                    end++;
                }
            }
            wrapped.addElement(text.substring(start, end).trim());
            start = end;
            while (start < text.length() && text.charAt(start) == ' ') {
                start++;
            }
        }
    }

    /** Empties the box. */
    public static void clear() {
        lines = new String[0];
        page = 0;
        icon = null;
        title = null;
    }

    /** Places the box; colours: text, then -1 or an outline, -1 or a fill. */
    public static void place(int x, int y, int w, int h, int align, int fontId, int[] colours) {
        boxX = x;
        boxY = y;
        boxW = w;
        boxH = h;
        font = Font.getFont(Font.FACE_MONOSPACE, fontId == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
        textColour = 0xFFFFFF;
        outlineColour = -1;
        fillColour = -1;
        if (colours != null) {
            textColour = colours[0];
            outlineColour = colours[1];
            fillColour = colours[2];
        }
    }

    /** Places the box with an icon and a title above the text (null colours: white text, no outline or fill). */
    public static void place(Image image, String heading, int fontId, int x, int y, int w, int h, int[] colours) {
        place(x, y, w, h, 0, fontId, colours);
        icon = image;
        title = heading;
    }

    /** Sets the text, wrapped to the box. */
    public static void setText(String text) {
        lines = wrap(text, boxW - 2 * MARGIN, font);
        page = 0;
    }

    /** Lines shown on one page. */
    private static int pageLines() {
        int top = title != null && title.length() > 0 || icon != null ? font.getHeight() + MARGIN : 0;
        return Math.max(1, (boxH - 2 * MARGIN - top) / font.getHeight());
    }

    /** Moves the page shown by pages (0 only clamps). */
    public static void turnPage(int pages) {
        int last = Math.max(0, (lines.length - 1) / pageLines());
        page = Math.max(0, Math.min(last, page + pages));
    }

    /** True when the last page is shown. */
    public static boolean onLastPage() {
        return (page + 1) * pageLines() >= lines.length;
    }

    /** Draws the shown page, with a mark when more pages follow. */
    public static void paint(Graphics graphics) {
        graphics.setClip(boxX, boxY, boxW, boxH);
        if (fillColour != -1) {
            graphics.setColor(fillColour);
            graphics.fillRect(boxX, boxY, boxW, boxH);
        }
        if (outlineColour != -1) {
            graphics.setColor(outlineColour);
            graphics.drawRect(boxX, boxY, boxW - 1, boxH - 1);
        }
        graphics.setFont(font);
        graphics.setColor(textColour);
        int y = boxY + MARGIN;
        if (icon != null) {
            graphics.drawImage(icon, boxX + MARGIN, y, Graphics.TOP | Graphics.LEFT);
        }
        if (title != null && title.length() > 0 || icon != null) {
            if (title != null) {
                graphics.drawString(title, boxX + (boxW >> 1), y, Graphics.TOP | Graphics.HCENTER);
            }
            y += font.getHeight() + MARGIN;
        }
        int perPage = pageLines();
        for (int line = page * perPage; line < lines.length && line < (page + 1) * perPage; line++) {
            graphics.drawString(lines[line], boxX + (boxW >> 1), y, Graphics.TOP | Graphics.HCENTER);
            y += font.getHeight();
        }
        if (!onLastPage()) {
            int x = boxX + boxW - MARGIN - 6;
            int bottom = boxY + boxH - MARGIN;
            graphics.fillTriangle(x, bottom - 4, x + 6, bottom - 4, x + 3, bottom);
        }
    }
}
