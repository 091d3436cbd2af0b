/*
 * Checks ShowAllPortStatus end to end against a real TCP server: the class hooks write the port
 * table to a temporary file and launch stubs/Switch.java as a separate Java process on port 4001.
 * Each test builds the applet through applet(), then paints it onto a Mockito Graphics mock and
 * splits the drawn strings into the legend and one group of seven per port. Switch rereads the
 * table on every request, so a test changes what the switch reports by rewriting the file, and
 * resetTable puts it back before the next test. Tests that call start stop the applet in a finally
 * block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.Mockito.mock;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Graphics;
import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.Mockito;
import org.mockito.invocation.Invocation;

/**
 * Drives the applet as a host does, against the stand-in switch started as the README starts it, and
 * reads what paint draws from a mock Graphics. Each column is [name, link, speed, flow, duplex, MDI, load].
 */
@SuppressWarnings("removal")
public class ShowAllPortStatusTest
{
    /**
     * Rows are read by Switch as name, link, speed, MDI, flow, load. M9, whose link is 3, is never
     * among the drawn mega columns even though AllMegaPortNums is 9. The loads 100, 101 and -1 on
     * M3, M4 and M5 test the edges of the 0 to 100 range.
     */
    static final String TABLE = String.join("\n",
        "# mega ports", "M1 1 0 0 0 0", "M2 1 1 1 1 42", "M3 1 2 2 0 100", "M4 1 3 0 1 101",
        "M5 1 4 1 0 -1", "M6 1 5 0 1 5", "M7 0 5 1 1 9", "M8 2 2 1 1 0", "M9 3 0 0 0 0",
        "# giga ports", "G1 1 4 0 1 12", "G2 1 5 1 0 88", "# trunk port", "T1 1 3 1 1 55", "");
    static final String[] NAMES = {"M1", "M2", "M3", "M4", "M5", "M6", "M7", "M8", "M9", "G1", "G2", "T1"};
    /**
     * The type-5 test draws exactly these 14 legend strings, and columns() skips that many before
     * grouping ports.
     */
    static final int LEGEND = 14;

    static Path table;
    static Process theSwitch;

    @BeforeClass
    public static void startTheSwitch() throws Exception
    {
        table = Files.createTempFile("ports", ".txt");
        Files.writeString(table, TABLE);
        startSwitch();
    }

    @AfterClass
    public static void stopTheSwitch() throws Exception
    {
        stopSwitch();
        Files.delete(table);
    }

    @Before
    public void resetTable() throws Exception
    {
        // liveRefreshShowsLoadsThenTableChangesUntilStopped rewrites G1's row. Without this reset,
        // later tests would see G1 off with a 30 load.
        Files.writeString(table, TABLE);
    }

    @Test
    public void portStatusTableDrawsTheGroupThatTypePicks() throws Exception
    {
        // Type picks the group: 2 is mega, 3 is giga, 4 is trunk. These applets are never started,
        // so every load reads 0%.
        List<List<String>> mega = columns(applet(2, "http://localhost/"));
        assertEquals(List.of("M1", "M2", "M3", "M4", "M5", "M6", "M7", "M8"), names(mega));
        assertEquals(List.of(List.of("G1", "On", "1G", "On", "Half", "MDI", "0%"),
            List.of("G2", "On", "1G", "Off", "Full", "MDIX", "0%")), columns(applet(3, "http://localhost/")));
        assertEquals(List.of("T1"), names(columns(applet(4, "http://localhost/"))));
        // A code base that names the web server's port still reaches the switch on 4001.
        assertEquals(names(mega), names(columns(applet(2, "http://localhost:8080/"))));
    }

    @Test
    public void liveRefreshShowsLoadsThenTableChangesUntilStopped() throws Exception
    {
        ShowAllPortStatus applet = applet(3, "http://localhost/");
        applet.start();
        try
        {
            waitFor(applet, c -> c.get(0).get(6).equals("12%") && c.get(1).get(6).equals("88%"), 5);
            // G1's link drops to 0 and its load becomes 30. The next wait allows 15 s because the
            // change only shows after a later poll.
            Files.writeString(table, TABLE.replace("G1 1 4 0 1 12", "G1 0 4 0 1 30"));
            waitFor(applet, c -> c.get(0).equals(List.of("G1", "Off", "---", "---", "---", "---", "30%")), 15);
            // Stopped and started again within one poll period, as on a reload: the old thread ends
            // after its sleep and the new one goes on polling.
            Thread old = applet.theStatus;
            applet.stop();
            applet.start();
            // Only the new thread can bring 30% back here, because the load is already 30%.
            waitFor(applet, c -> c.get(0).get(6).equals("30%"), 5);
            old.join(12000);
            assertFalse(old.isAlive());
        }
        finally
        {
            Thread poller = applet.theStatus;
            applet.stop();
            poller.join(12000);
            assertFalse(poller.isAlive());
        }
    }

    @Test
    public void ipv6CodeBaseReachesTheSwitch() throws Exception
    {
        assertEquals(List.of(List.of("T1", "On", "100", "On", "Full", "MDIX", "0%")),
            columns(applet(4, "http://[::1]/")));
    }

    @Test
    public void failureShowsDashesUntilTheSwitchAnswersAgain() throws Exception
    {
        // With nothing on 4001, init can get no answer, so every row below each name shows dashes.
        // The finally block restarts the switch so that later tests and stopTheSwitch still find a
        // process.
        stopSwitch();
        ShowAllPortStatus applet;
        try
        {
            applet = applet(3, "http://localhost/");
            List<String> dashes = List.of("---", "---", "---", "---", "---", "---");
            for (List<String> column : columns(applet))
                assertEquals(dashes, column.subList(1, 7));
        }
        finally
        {
            startSwitch();
        }
        applet.start();
        try
        {
            // 88% comes from G2's row, so the shown value is proof that a poll after restart
            // reached the new process.
            waitFor(applet, c -> c.get(1).equals(List.of("G2", "On", "1G", "Off", "Full", "MDIX", "88%")), 5);
        }
        finally
        {
            applet.stop();
        }
    }

    @Test
    public void decodesEachRowAndHidesRowsUnderALinkNotOn() throws Exception
    {
        List<List<String>> mega = columns(applet(2, "http://localhost/"));
        assertEquals(List.of(
            List.of("M1", "On", "10", "Off", "Half", "MDI", "0%"),
            List.of("M2", "On", "10", "On", "Full", "MDIX", "0%"),
            List.of("M3", "On", "100", "Off", "Half", "---", "0%"),
            List.of("M4", "On", "100", "On", "Full", "MDI", "0%"),
            List.of("M5", "On", "1G", "Off", "Half", "MDIX", "0%"),
            List.of("M6", "On", "1G", "On", "Full", "MDI", "0%"),
            List.of("M7", "Off", "---", "---", "---", "---", "0%"),
            List.of("M8", "Dsb", "---", "---", "---", "---", "0%")), mega);
    }

    @Test
    public void loadOutsideZeroToHundredShowsDashesInTheLoadRowAlone() throws Exception
    {
        ShowAllPortStatus applet = applet(2, "http://localhost/");
        applet.start();
        try
        {
            waitFor(applet, c -> c.get(1).get(6).equals("42%"), 5);
            List<List<String>> mega = columns(applet);
            // A load of 100 is shown as 100%, while 101 (M4) and -1 (M5) show dashes in the load
            // row only. M7's link is off, yet its load of 9 still shows.
            assertEquals(List.of("M3", "On", "100", "Off", "Half", "---", "100%"), mega.get(2));
            assertEquals(List.of("M4", "On", "100", "On", "Full", "MDI", "---"), mega.get(3));
            assertEquals(List.of("M5", "On", "1G", "Off", "Half", "MDIX", "---"), mega.get(4));
            assertEquals(List.of("M7", "Off", "---", "---", "---", "---", "9%"), mega.get(6));
        }
        finally
        {
            applet.stop();
        }
    }

    @Test
    public void otherTypeDrawsTheLegendAlone() throws Exception
    {
        assertEquals(List.of("Link", "SPD", "F.C.", "DPX", "MDI/X", "Load",
            "SPD=Speed", "F.C.=Flow", "DPX=Duplex", "Dsb=Disabled",
            "10G=10 GigaBit", "1G=1G", "100=100M", "10=10M"), drawn(applet(5, "http://localhost/")));
    }

    static ShowAllPortStatus applet(int type, String codeBase) throws Exception
    {
        // Map.of takes at most ten pairs, so the three speed labels are added separately. The
        // HashMap copy is what makes that putAll possible. Keys are matched exactly, with no case
        // folding.
        Map<String, String> params = new HashMap<>(Map.of("Type", String.valueOf(type),
            "AllMegaPortNums", "9", "AllGigaPortNums", "2", "AllTrunkPortNums", "1",
            "Label_Link", "Link", "Label_Load", "Load", "Label_Speed", "Speed",
            "Label_FDXFlowCtrl", "Flow", "Label_Duplex", "Duplex", "Label_Disable", "Disabled"));
        params.putAll(Map.of("Label_1Gigabit", "1G", "Label_100Megabit", "100M", "Label_10Megabit", "10M"));
        // PortName0 to PortName11 name the twelve table rows in file order.
        for (int i = 0; i < NAMES.length; i++)
            params.put("PortName" + i, NAMES[i]);
        URL url = new URL(codeBase);
        ShowAllPortStatus applet = new ShowAllPortStatus();
        applet.setStub(new AppletStub()
        {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return url; }
            public URL getCodeBase() { return url; }
            // Any parameter not set above reads as null.
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        applet.setSize(600, 300);
        applet.init();
        return applet;
    }

    /** Every string that paint draws, trimmed, in the order drawn. */
    static List<String> drawn(ShowAllPortStatus applet)
    {
        // The mock records every call, so paint's drawString calls can be read back in order
        // afterwards.
        Graphics g = mock(Graphics.class);
        applet.paint(g);
        List<String> strings = new ArrayList<>();
        for (Invocation call : Mockito.mockingDetails(g).getInvocations())
            if (call.getMethod().getName().equals("drawString"))
                strings.add(((String) call.getArgument(0)).trim());
        return strings;
    }

    /** The port columns: after the legend, each column draws its name and six rows. */
    static List<List<String>> columns(ShowAllPortStatus applet)
    {
        List<String> strings = drawn(applet);
        List<List<String>> columns = new ArrayList<>();
        // Expects the strings after the legend to come in whole groups of seven, or subList
        // throws. For example, two giga ports draw 14 + 14 = 28 strings, giving columns at indexes
        // 14 and 21.
        for (int i = LEGEND; i < strings.size(); i += 7)
            columns.add(strings.subList(i, i + 7));
        return columns;
    }

    static List<String> names(List<List<String>> columns)
    {
        List<String> names = new ArrayList<>();
        for (List<String> column : columns)
            names.add(column.get(0));
        return names;
    }

    static void waitFor(ShowAllPortStatus applet, Predicate<List<List<String>>> shown, int seconds)
        throws InterruptedException
    {
        // The deadline uses long arithmetic: 5 seconds gives an end 5000 ms ahead.
        long end = System.currentTimeMillis() + seconds * 1000L;
        List<List<String>> columns = columns(applet);
        // Repaints every 200 ms until the predicate holds. On timeout it fails with the last
        // columns seen.
        while (!shown.test(columns))
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Not shown within " + seconds + " s: " + columns);
            Thread.sleep(200);
            columns = columns(applet);
        }
    }

    static void startSwitch() throws Exception
    {
        // Runs Switch in source-file mode on the same JDK, with all of its output in
        // target/switch.log.
        theSwitch = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Switch.java",
            table.toString()).redirectErrorStream(true).redirectOutput(new File("target/switch.log")).start();
        // The process needs time to compile and bind. Up to 150 probes 200 ms apart give it about
        // 30 s, and the first connection that succeeds returns. Each probe closes at once, which
        // ends that connection's serve loop.
        for (int i = 0; i < 150; i++)
        {
            try (Socket probe = new Socket("localhost", 4001))
            {
                return;
            }
            catch (java.io.IOException notYet)
            {
                Thread.sleep(200);
            }
        }
        throw new AssertionError("The stand-in switch did not start");
    }

    static void stopSwitch() throws Exception
    {
        theSwitch.destroy();
        // Waiting for the exit keeps a following startSwitch from probing or binding while the old
        // process still holds port 4001.
        theSwitch.waitFor();
    }
}
