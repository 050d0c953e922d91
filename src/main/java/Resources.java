import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/** Resources: images, the strings file and string formatting. */
public class Resources {

    /** The lines of the strings file, by id. */
    private static String[] strings;

    /** Image /id.png, or null when there is none. */
    public static Image image(int id) {
        try {
            return Image.createImage(new StringBuffer().append("/").append(id).append(".png").toString());
        } catch (Exception ex) {
            return null;
        }
    }

    /** String id: line id of the UTF-8 strings file, where the two characters \n stand for a line break. */
    public static String string(int id) {
        if (strings == null) {
            strings = readLines("/strings.txt");
        }
        return id < strings.length ? strings[id] : "";
    }

    /** String id with %0 to %8 replaced by args (args may be null). */
    public static String format(int id, String[] args) {
        String text = string(id);
        StringBuffer out = new StringBuffer();
        for (int index = 0; index < text.length(); index++) {
            char ch = text.charAt(index);
            if (ch == '%' && index + 1 < text.length() && args != null) {
                int arg = text.charAt(index + 1) - '0';
                if (arg >= 0 && arg <= 8 && arg < args.length) {
                    if (args[arg] != null) {
                        out.append(args[arg]);
                    }
                    index++;
                    continue;
                }
            }
            out.append(ch);
        }
        return out.toString();
    }

    /** Frees memory between loading steps. */
    public static void freeMemory() {
        System.gc();
    }

    /** Reads a UTF-8 resource as lines, turning each \n into a line break. */
    private static String[] readLines(String name) {
        Vector lines = new Vector();
        try {
            InputStream in = Resources.class.getResourceAsStream(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int read;
            while ((read = in.read()) != -1) {
                bytes.write(read);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start <= text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end);
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                StringBuffer unescaped = new StringBuffer();
                for (int index = 0; index < line.length(); index++) {
                    if (line.charAt(index) == '\\' && index + 1 < line.length() && line.charAt(index + 1) == 'n') {
                        unescaped.append('\n');
                        index++;
                    } else {
                        unescaped.append(line.charAt(index));
                    }
                }
                lines.addElement(unescaped.toString());
                start = end + 1;
            }
        } catch (Exception ex) {
            // Missing strings read as empty.
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
