// Example host: does an applet viewer's part for the applet and no more. It reads the first <applet>
// tag of PAGE and its <param> tags, hands the applet a stub whose code base is CODEBASE, and shows it.
// Run: java -cp target/classes example/AppletHost.java PAGE CODEBASE
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletHost
{
    public static void main(String[] args) throws Exception
    {
        String page = Files.readString(Path.of(args[0]));
        URL codeBase = new URL(args[1]);
        Matcher tag = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet>").matcher(page);
        if (!tag.find())
            throw new IllegalArgumentException("No <applet> tag in " + args[0]);
        String attributes = tag.group(1);
        Map<String, String> params = new HashMap<>();
        Matcher param = Pattern.compile("(?is)<param\\s+name\\s*=\\s*\"([^\"]*)\"\\s+value\\s*=\\s*\"([^\"]*)\"")
            .matcher(tag.group(2));
        while (param.find())
            params.put(param.group(1).toLowerCase(), param.group(2));

        String code = attribute(attributes, "code").replaceFirst("\\.class$", "");
        Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(new AppletStub()
        {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter(String name) { return params.get(name.toLowerCase()); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        Dimension size = new Dimension(Integer.parseInt(attribute(attributes, "width")),
            Integer.parseInt(attribute(attributes, "height")));
        applet.setSize(size);
        applet.setPreferredSize(size);
        // init runs before the window shows, so that no paint comes before the parameters are read.
        applet.init();

        Frame frame = new Frame(code);
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        frame.setVisible(true);
        applet.start();
    }

    static String attribute(String attributes, String name)
    {
        Matcher m = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*\"?([^\"\\s>]+)").matcher(attributes);
        if (!m.find())
            throw new IllegalArgumentException("No " + name + " in the <applet> tag");
        return m.group(1);
    }
}
